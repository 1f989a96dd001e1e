// Stand-in for the ShanYan one-key sign-in SDK (com.chuanglan.shanyan_sdk): receives whether the auth screen opened.
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {
    void getOpenLoginAuthStatus(int code, String result);
}
