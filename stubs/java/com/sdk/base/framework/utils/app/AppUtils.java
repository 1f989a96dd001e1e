// Stand-in for ShanYan's base library (com.sdk.base.framework.utils.app.AppUtils): the package of the context that
// OneKeyLoginManager.init kept, or null before init.
package com.sdk.base.framework.utils.app;

import android.content.Context;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;

public final class AppUtils {
    private AppUtils() {
    }

    public static String getPackageName() {
        Context context = OneKeyLoginManager.getInstance().getContext();
        return context == null ? null : context.getPackageName();
    }
}
