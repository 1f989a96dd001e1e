// Stand-in for the ShanYan one-key sign-in SDK (com.chuanglan.shanyan_sdk): receives what the user did on the auth screen.
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {
    void getOneKeyLoginStatus(int code, String result);
}
