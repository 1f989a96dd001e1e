// Stand-in for the WindMill ad SDK reward result com.windmill.sdk.reward.WMRewardInfo (see WMRewardAd).
package com.windmill.sdk.reward;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class WMRewardInfo {

    private final boolean reward;
    private final String userId;
    private final Map<String, Object> options;

    public WMRewardInfo(boolean reward, String userId, Map<String, Object> options) {
        this.reward = reward;
        this.userId = userId;
        this.options = options;
    }

    @Override
    public String toString() {
        try {
            JSONObject json = new JSONObject().put("isReward", reward).put("userId", userId == null ? "" : userId);
            if (options != null) {
                json.put("options", new JSONObject(options));
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
