/*
 * Pay outcome with an info string; FenriDor maps them to 10 and 11.
 */
package com.galrodex.dodsdk.callback;

public interface DodPayCallback {
    void onPaySuccess(String info);

    void onPayCancel(String info);
}
