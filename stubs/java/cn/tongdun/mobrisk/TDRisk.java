// Stand-in for the TongDun risk-device SDK (cn.tongdun.mobrisk.TDRisk), written from the project's calls.
// initWithOptions computes, from this device and the partner code, app key and country, the token getBlackBox returns:
// "td1" + hex SHA-256 of "<ANDROID_ID>|<partnerCode>|<appKey>|<country>". Failures are reported to the error listener.
package cn.tongdun.mobrisk;

import android.app.Application;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class TDRisk {
    public static final String COUNTRY_CN = "cn";

    private static final int ERROR_NOT_INITIALIZED = 1;
    private static final int ERROR_BAD_OPTIONS = 2;

    private static TDErrorCodeCallback errorListener;
    private static String blackBox = "";

    private TDRisk() {
    }

    public static void setOnErrorCodeListener(TDErrorCodeCallback callback) {
        errorListener = callback;
    }

    public static synchronized void initWithOptions(Application application, Builder builder) {
        if (application == null || builder == null || isEmpty(builder.partnerCode) || isEmpty(builder.appKey)) {
            reportError(ERROR_BAD_OPTIONS, "partner code and app key are required");
            return;
        }
        String androidId = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
        blackBox = "td1" + sha256((androidId == null ? "" : androidId) + "|" + builder.partnerCode + "|" + builder.appKey
                + "|" + builder.country);
    }

    /** Hands the black box to the callback, or reports an error when init has not succeeded. */
    public static void getBlackBox(TDRiskCallback callback) {
        String box = getBlackBox();
        if (box.isEmpty()) {
            reportError(ERROR_NOT_INITIALIZED, "initWithOptions has not succeeded");
        } else if (callback != null) {
            callback.onEvent(box);
        }
    }

    /** The black box, or "" before a successful init. */
    public static synchronized String getBlackBox() {
        return blackBox;
    }

    private static void reportError(int code, String msg) {
        TDErrorCodeCallback listener = errorListener;
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static final class Builder {
        private String partnerCode;
        private String appKey;
        private String country = COUNTRY_CN;

        public Builder partnerCode(String partnerCode) {
            this.partnerCode = partnerCode;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder country(String country) {
            this.country = country;
            return this;
        }
    }
}
