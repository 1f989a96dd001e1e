/*
 * Real-name outcome, success or failure, each carrying an info string.
 */
package com.galrodex.dodsdk.callback;

public interface DodRealNameCallback {
    void onRealNameSuccess(String info);

    void onRealNameFailure(String info);
}
