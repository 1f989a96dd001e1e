// Stand-in for the ShanYan carrier one-key sign-in SDK (com.chuanglan.shanyan_sdk.OneKeyLoginManager), written from
// the project's calls. The device's line number (TelephonyManager.getLine1Number) plays the carrier's part.
// Codes: init and getPhoneInfo answer 1022 on success, FAILED (1023) otherwise; the auth screen reports 1000 to the
// OpenLoginAuthListener when it opens; the login tap answers 1000 with {"token":"<token>"}; Back answers 1011.
//
// Token format (read by the stand-in server in stubs/server to get the phone number):
//   token = "SY1." + Base64url-without-padding(UTF-8 bytes of "<lineNumber>|<appId>")
// i.e. strip "SY1.", Base64url-decode, split at the first '|': the part before it is the line number exactly as
// TelephonyManager.getLine1Number gave it, the part after it is the appId given to init.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import java.nio.charset.StandardCharsets;

public final class OneKeyLoginManager {
    static final int OK = 1022;
    static final int FAILED = 1023;
    static final int AUTH_OK = 1000;
    static final int CANCELLED = 1011;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();

    private Context context;
    private String appId;
    private ShanYanUIConfig portraitConfig;
    private ShanYanUIConfig landscapeConfig;
    // The pending auth request, read by ShanYanAuthActivity.
    OpenLoginAuthListener openListener;
    OneKeyLoginListener loginListener;
    boolean finishAfterLogin;
    String lineNumber;

    private OneKeyLoginManager() {
    }

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    /** The context kept by init, or null before init. */
    private synchronized Context getContext() {
        return context;
    }

    public void init(Context context, String appId, InitListener listener) {
        int code;
        String result;
        synchronized (this) {
            if (context == null || TextUtils.isEmpty(appId)) {
                code = FAILED;
                result = "context and appId are required";
            } else {
                this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
                this.appId = appId;
                code = OK;
                result = "init ok";
            }
        }
        if (listener != null) {
            listener.getInitStatus(code, result);
        }
    }

    /** 1022 when the device reports a line number, else FAILED. */
    public void getPhoneInfo(GetPhoneInfoListener listener) {
        String number = readLineNumber();
        if (listener != null) {
            listener.getPhoneInfoStatus(number != null ? OK : FAILED,
                    number != null ? "phone info ok" : failureReason());
        }
    }

    public synchronized void setAuthThemeConfig(ShanYanUIConfig portrait, ShanYanUIConfig landscape) {
        portraitConfig = portrait;
        landscapeConfig = landscape;
    }

    /**
     * Opens the auth screen for the device's line number. The screen reports to openListener when it opens;
     * finishAfterLogin closes it after a successful login tap. Without a line number openListener gets FAILED.
     */
    public void openLoginAuth(boolean finishAfterLogin, OpenLoginAuthListener openListener,
                              OneKeyLoginListener loginListener) {
        String number = readLineNumber();
        Context start;
        synchronized (this) {
            start = context;
            if (number != null) {
                this.lineNumber = number;
                this.finishAfterLogin = finishAfterLogin;
                this.openListener = openListener;
                this.loginListener = loginListener;
            }
        }
        if (number == null) {
            if (openListener != null) {
                openListener.getOpenLoginAuthStatus(FAILED, failureReason());
            }
            return;
        }
        Intent intent = new Intent(start, ShanYanAuthActivity.class);
        if (!(start instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        start.startActivity(intent);
    }

    synchronized ShanYanUIConfig config(boolean landscape) {
        ShanYanUIConfig chosen = landscape && landscapeConfig != null ? landscapeConfig : portraitConfig;
        return chosen != null ? chosen : new ShanYanUIConfig.Builder().build();
    }

    synchronized String token(String number) {
        byte[] raw = (number + "|" + appId).getBytes(StandardCharsets.UTF_8);
        return "SY1." + Base64.encodeToString(raw, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private String failureReason() {
        return getContext() == null ? "init has not succeeded" : "the device reports no line number";
    }

    /** The line number the device reports, or null before init, without one, or without the permission. */
    private String readLineNumber() {
        Context c = getContext();
        if (c == null) {
            return null;
        }
        try {
            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return TextUtils.isEmpty(number) ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }
}
