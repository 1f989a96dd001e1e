// Stand-in for the WindMill ad SDK rewarded-ad request com.windmill.sdk.reward.WMRewardAdRequest (see WMRewardAd); its
// parts are in com.windmill.sdk.WMBaseAdRequest.
package com.windmill.sdk.reward;

import com.windmill.sdk.WMBaseAdRequest;

import java.util.Map;

public class WMRewardAdRequest extends WMBaseAdRequest {

    public WMRewardAdRequest(String placementId, String userId, Map<String, Object> options) {
        super(placementId, userId, options);
    }
}
