package com.galrodex.privacy;

/**
 * The user's answer to the privacy agreement.
 */
public interface DodPrivacyCallback {

    void agree();

    void cancel();
}
