/*
 * Run by the pay report with the server's amount, or with the parsed order amount if the reply is
 * null.
 */
package xh.ad.callback;

/**
 * @SdkFunction : 投放控制支付回调处理
 */
public interface XHPayControlCallBack {

    void report(double amount);

}
