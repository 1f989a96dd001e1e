// Stand-in for the WindMill ad SDK error value com.windmill.sdk.WindMillError (see WindMillAd).
package com.windmill.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class WindMillError {

    public static final int ERROR_NOT_STARTED = 600001;
    public static final int ERROR_PLACEMENT_EMPTY = 600002;
    public static final int ERROR_NOT_READY = 600003;

    private final int errorCode;
    private final String message;

    public WindMillError(int errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }

    @Override
    public String toString() {
        try {
            return new JSONObject().put("errorCode", errorCode).put("message", message).toString();
        } catch (JSONException e) {
            return errorCode + ":" + message;
        }
    }
}
