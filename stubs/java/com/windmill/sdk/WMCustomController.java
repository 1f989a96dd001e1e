// Stand-in for the WindMill ad SDK privacy switches com.windmill.sdk.WMCustomController (see WindMillAd).
package com.windmill.sdk;

public abstract class WMCustomController {

    public boolean isCanUseAppList() {
        return true;
    }
}
