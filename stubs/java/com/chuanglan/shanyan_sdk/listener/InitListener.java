// Stand-in for the ShanYan one-key sign-in SDK (com.chuanglan.shanyan_sdk): receives the answer to init.
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
