/*
 * Starts the ad SDK when the process starts by handing this Application to the XHADMethod
 * singleton.
 */
package xh.ad.module;

import android.app.Application;

import xh.ad.XHADMethod;

public class TestApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        XHADMethod.getInstance().applicationInit(this);
    }
}
