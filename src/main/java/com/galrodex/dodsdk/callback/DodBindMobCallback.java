package com.galrodex.dodsdk.callback;

public interface DodBindMobCallback {
    void onBingMobSuccess(String number);

    void onBindMobFailure(String err);
}
