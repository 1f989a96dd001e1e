package com.galrodex.dodsdk.api;

/**
 * The pay screen's listener. errTag is the name of the string resource describing the failure.
 */
public interface DodPayEventListener {
    /**
     * Any ending without payment; errTag is a resource name, not display text.
     */
    void onPayCancel(String errTag, String info);

    void onPaySuccess(String info);
}
