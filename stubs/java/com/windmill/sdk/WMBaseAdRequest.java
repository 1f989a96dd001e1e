// Shared part of the WindMill ad SDK stand-ins WMRewardAdRequest and WMInterstitialAdRequest (a stand-in helper, not
// a class of the SDK): the placement, user and options an ad is asked for.
package com.windmill.sdk;

import java.util.Map;

public class WMBaseAdRequest {

    private final String placementId;
    private final String userId;
    private final Map<String, Object> options;

    public WMBaseAdRequest(String placementId, String userId, Map<String, Object> options) {
        this.placementId = placementId;
        this.userId = userId;
        this.options = options;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, Object> getOptions() {
        return options;
    }
}
