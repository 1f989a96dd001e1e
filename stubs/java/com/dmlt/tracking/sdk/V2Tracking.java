// Stand-in for the ad-tracking client com.dmlt.tracking.sdk.V2Tracking; written for the calls in
// com.galrodex.dodsdk.DodSDKApi and com.galrodex.dodsdk.webapi.WebApiImpl. init keeps its values; DMAdBaseParam
// returns them as a JSON object ("{}" before init).
package com.dmlt.tracking.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class V2Tracking {

    private static final V2Tracking INSTANCE = new V2Tracking();

    private String appKey;
    private String aid;
    private String channel;
    private String preChannel;
    private String subChannel;
    private boolean initialized;

    public static V2Tracking getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appKey, String aid, String channel, String preChannel,
                                  String subChannel, boolean debug) {
        this.appKey = appKey;
        this.aid = aid;
        this.channel = channel;
        this.preChannel = preChannel;
        this.subChannel = subChannel;
        this.initialized = true;
    }

    /** The init values; withPackage is false at the only caller, so nothing more is added. */
    public synchronized String DMAdBaseParam(boolean withPackage) {
        JSONObject json = new JSONObject();
        if (!initialized) {
            return json.toString();
        }
        try {
            json.put("app_key", nz(appKey));
            json.put("aid", nz(aid));
            json.put("channel", nz(channel));
            json.put("pre_channel", nz(preChannel));
            json.put("sub_channel", nz(subChannel));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
