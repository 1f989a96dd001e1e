// Stand-in for the WindMill ad SDK ad description com.windmill.sdk.models.AdInfo (see com.windmill.sdk.WindMillAd).
// toString is a JSON object: SigmobImp hands it to XHADLifeCycle.onGameAdMaster, which parses it as JSON.
package com.windmill.sdk.models;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo {

    private final String placementId;
    private final String adType;
    private final String appId;
    private final String userId;
    private final String loadId;
    private final double eCPM;

    /**
     * @param eCPM price of the loaded ad; the stand-in network runs no auction, so its ads are priced as WindMillAd.setPlacementPrice says (0 while unset).
     */
    public AdInfo(String placementId, String adType, String appId, String userId, String loadId, double eCPM) {
        this.placementId = placementId;
        this.adType = adType;
        this.appId = appId;
        this.userId = userId;
        this.loadId = loadId;
        this.eCPM = eCPM;
    }

    public String getPlacementId() {
        return placementId;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject()
                    .put("placementId", placementId)
                    .put("adType", adType)
                    .put("appId", appId)
                    .put("userId", userId == null ? "" : userId)
                    .put("loadId", loadId)
                    .put("eCPM", String.valueOf(eCPM))
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
