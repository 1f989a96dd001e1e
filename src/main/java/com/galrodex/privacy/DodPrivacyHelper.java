package com.galrodex.privacy;

import android.app.Activity;

import com.galrodex.privacy.impl.PrivacyImpl;

/**
 * Entry point of the privacy plug-in: asks the user (or remembers the answer) through PrivacyImpl.
 */
public class DodPrivacyHelper {

    private static DodPrivacyHelper instance;

    public static DodPrivacyHelper getInstance() {
        if (instance == null) {
            instance = new DodPrivacyHelper();
        }
        return instance;
    }

    public void Init(Activity activity, DodPrivacyCallback callback) {
        IDodPrivacy privacy = new PrivacyImpl();
        privacy.Init(activity, callback);
    }
}
