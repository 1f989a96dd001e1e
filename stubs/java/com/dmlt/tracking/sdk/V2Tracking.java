// Stand-in for the ad-tracking client com.dmlt.tracking.sdk.V2Tracking; written for the calls in
// com.galrodex.dodsdk.DodSDKApi and com.galrodex.dodsdk.webapi.WebApiImpl. init keeps its values; DMAdBaseParam
// returns them as a JSON object ("{}" before init).
package com.dmlt.tracking.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class V2Tracking {

    private static final V2Tracking INSTANCE = new V2Tracking();

    private Context context;
    private String appKey;
    private String aid;
    private String channel;
    private String preChannel;
    private String subChannel;
    private boolean debug;
    private boolean initialized;

    public static V2Tracking getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appKey, String aid, String channel, String preChannel,
                                  String subChannel, boolean debug) {
        this.context = context == null ? null : context.getApplicationContext();
        this.appKey = appKey;
        this.aid = aid;
        this.channel = channel;
        this.preChannel = preChannel;
        this.subChannel = subChannel;
        this.debug = debug;
        this.initialized = true;
    }

    /**
     * @param withPackage also adds the host package name and the debug flag
     */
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
            if (withPackage) {
                json.put("package_name", context == null ? "" : context.getPackageName());
                json.put("debug", debug);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
