// Stand-in for the TongDun risk-device SDK (cn.tongdun.mobrisk): the callback that receives error codes.
package cn.tongdun.mobrisk;

public interface TDErrorCodeCallback {
    void onResult(int code, String msg);
}
