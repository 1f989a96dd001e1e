// Stand-in for the WindMill (Sigmob ToBid) ad SDK entry point com.windmill.sdk.WindMillAd; written for the calls in
// com.fenridor.ad.impl.SigmobImp. Keeps only the app id (the switches and start options are accepted and not used);
// the ad classes load only once it is started.
package com.windmill.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class WindMillAd {

    private static final WindMillAd INSTANCE = new WindMillAd();

    private String appId;
    private final Map<String, Double> prices = new HashMap<>();

    public static WindMillAd sharedAds() {
        return INSTANCE;
    }

    public void setAdult(boolean adult) {
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
    }

    public void setDebugEnable(boolean debug) {
    }

    /** Keeps the app id; an empty id or a null context leaves the SDK unstarted. */
    public boolean startWithAppId(Context context, String appId, WMAdConfig config) {
        if (context == null || TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    /**
     * Stand-in only (a test's call): the eCPM the network bids for a placement's next loads; 0 while unset, as the
     * stand-in runs no auction of its own.
     */
    public void setPlacementPrice(String placementId, double eCPM) {
        prices.put(placementId, eCPM);
    }

    /** The eCPM of an ad loaded for the placement (used by the ad classes). */
    public double getPlacementPrice(String placementId) {
        Double price = prices.get(placementId);
        return price == null ? 0 : price;
    }

    /** The app id given to startWithAppId, or null while the SDK is not started (used by the ad classes). */
    public String getAppId() {
        return appId;
    }
}
