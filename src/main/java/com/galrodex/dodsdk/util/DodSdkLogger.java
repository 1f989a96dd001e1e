/*
 * Wraps android.util.Log with a static switch. i, d and e print only while ENABLE_DEBUG is true,
 * while w always prints. The switch starts false and is set either directly or from the app
 * manifest's meta-data.
 */
package com.galrodex.dodsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class DodSdkLogger {
    public static final String Tag = "DodSDK";
    private static boolean ENABLE_DEBUG = false;


    public static void i(String tag, String msg) {
        if (ENABLE_DEBUG) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (ENABLE_DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ENABLE_DEBUG) {
            Log.e(tag, msg);
        }
    }


    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }


    public static void setDebugOpen(boolean isOpen) {
        ENABLE_DEBUG = isOpen;
    }
    /**
     * 从应用 meta-data 读取 DodSdk-Debug 开关
     *
     */
    public static void setDebugOpen(Context mContext) {
        // If metaData is absent, the call throws a NullPointerException, which is caught and
        // leaves the switch unchanged. A missing DodSdk-Debug key reads as false.
        if(mContext == null ){return ;}
        try {
            boolean isDebug = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getBoolean("DodSdk-Debug");
            Log.d("DodSDK","dodSdk-debug:"+isDebug);
            ENABLE_DEBUG = isDebug;
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
