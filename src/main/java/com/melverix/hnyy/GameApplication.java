package com.melverix.hnyy;

import android.app.Application;
import android.content.Context;

import com.galrodex.dodsdk.DodSDKApi;

/**
 * Starts what the Dod SDK needs before any Activity: the device-id library, Qiyu customer service
 * and the XH ad attribution.
 */
public class GameApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        DodSDKApi.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DodSDKApi.QiYuInit(this);
        DodSDKApi.initXHApplication(this);
    }
}
