package com.galrodex.dodsdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;

/**
 * Shows a result code to the user as a toast. Negative codes are the client's own (the -2x..-5x
 * ones are success notices of the screens), positive ones come from the server with their info.
 * Callers may be on the engine thread, so the toast is always shown from the main looper.
 */
public class DodSdkErrorDefine {
    /**
     * Built on the main looper at class load, so posts work from any thread.
     */
    private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static void notifyFailedMsg(Context context, int code) {
        notifyFailedMsg(context, "", code);
    }

    /**
     * msg is shown when it is not empty, otherwise the text of the code.
     */
    public static void notifyFailedMsg(final Context context, String msg, int code) {
        // Without a context the message is dropped; nothing is shown.
        if (context == null) {
            return;
        }
        // The text is resolved on the caller's thread; only the toast itself waits for the main
        // looper.
        final String text = TextUtils.isEmpty(msg) ? getCodeText(context, code) : msg;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.getInstance(context).showToast(text);
            }
        });
    }

    private static String getCodeText(Context context, int code) {
        String name;
        switch (code) {
            // Success notices use this same toast path as the errors.
            case -20:
                name = "dod_error_code_sent";
                break;
            case -40:
                name = "dod_error_mobile_bound";
                break;
            case -50:
                name = "dod_error_realname_ok";
                break;
            case -51:
                name = "dod_error_mobile_changed";
                break;
            case -52:
                name = "dod_error_pwd_set";
                break;
            case -2:
                name = "dod_error_bad_url";
                break;
            case -3:
                name = "dod_login_server_response_data_error";
                break;
            case -4:
                name = "dod_error_no_ret";
                break;
            case -404:
                name = "dod_error_timeout";
                break;
            case -9999:
                name = "dod_error_network";
                break;
            case 37:
                name = "dod_error_mobile_is_account";
                break;
            case 45:
                name = "dod_error_realname_pending";
                break;
            case 47:
                name = "dod_error_realname_query";
                break;
            case 50:
                name = "dod_error_captcha";
                break;
            // Any code not listed, server or client, falls back to the generic text.
            default:
                name = "dod_error_unknown";
                break;
        }
        // The code is the format argument, so a text with %d shows it, e.g. code 999 shows 999.
        return context.getResources().getString(ResourceUtils.getStringId(context, name), code);
    }
}
