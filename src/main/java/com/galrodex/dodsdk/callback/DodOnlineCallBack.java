/*
 * A single notification, onUpdate, that passes no data at all.
 */
package com.galrodex.dodsdk.callback;

public interface DodOnlineCallBack {
    void onUpdate();
}
