/*
 * Receives the new unread message count as a plain int value.
 */
package com.galrodex.dodsdk.callback;

public interface DodUnreadCountChangeCallback {
    void setUnReadMessage(int count);
}
