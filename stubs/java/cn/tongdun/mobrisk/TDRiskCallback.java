// Stand-in for the TongDun risk-device SDK (cn.tongdun.mobrisk): the callback that receives the black box.
package cn.tongdun.mobrisk;

public interface TDRiskCallback {
    void onEvent(String blackBox);
}
