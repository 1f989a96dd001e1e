// Stand-in for the ShanYan one-key sign-in SDK (com.chuanglan.shanyan_sdk): receives the answer to the line-number check.
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
