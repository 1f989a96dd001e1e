/*
 * Init outcome; FenriDor turns these two calls into result codes 1 and 2.
 */
package com.galrodex.dodsdk.callback;

public interface DodInitCallback {
    void onInitSuccess();

    void onInitFailure(String msg);
}
