package com.galrodex.privacy;

import android.app.Activity;

public interface IDodPrivacy {

    void Init(Activity activity, DodPrivacyCallback callback);
}
