/*
 * Run by the login and register reports when the server reply is null or flagged nonzero.
 */
package xh.ad.callback;

/**
 * @SdkFunction : 投放控制回调页
 */
public interface XHControlCallBack {

    void report();
}
