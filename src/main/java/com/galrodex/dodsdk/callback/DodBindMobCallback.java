/*
 * Mobile binding outcome: the number on success, error text on failure.
 */
package com.galrodex.dodsdk.callback;

public interface DodBindMobCallback {
    void onBindMobSuccess(String number);

    void onBindMobFailure(String err);
}
