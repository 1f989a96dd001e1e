// Stand-in for the WindMill ad SDK interstitial request com.windmill.sdk.interstitial.WMInterstitialAdRequest
// (see WMInterstitialAd); its parts are in com.windmill.sdk.WMBaseAdRequest.
package com.windmill.sdk.interstitial;

import com.windmill.sdk.WMBaseAdRequest;

import java.util.Map;

public class WMInterstitialAdRequest extends WMBaseAdRequest {

    public WMInterstitialAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
