package com.galrodex.dodsdk.account;

import android.app.Fragment;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.ShanYanAuthActivity;
import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.DodTestKit;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.callback.DodBindMobCallback;
import com.galrodex.dodsdk.callback.DodRealNameCallback;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the game's and the player's part for the Dod account screens: DodSDKApi calls, the
 * activities the SDK starts brought up, fields typed into and buttons tapped. The stand-in server
 * (stubs/server) answers the API and tells the SMS code it "sent".
 */
final class AccountKit extends DodTestKit {
    // what the game was told besides the login
    volatile String boundPhone;
    volatile String realNameOk;
    volatile String realNameFailed;

    /** A fresh install with the SIM reporting lineNumber (null: none); waits for the server's config. */
    void start(String lineNumber) throws Exception {
        // These static fields keep their values from earlier tests, so they are cleared here. The
        // wait below then only ends once this start's login_config and fcm_config have set them
        // again.
        DodCoreConfig.CaptchaUrl = "";
        DodCoreConfig.not_adult_service_interval_min = -1;
        start("5e1f0a2b3c4d5e7a", lineNumber);
        // The callbacks are registered before any login and only record what the game is told. A
        // failed bind is ignored, so tests wait on boundPhone instead.
        DodSDKApi.setBindMobListen(new DodBindMobCallback() {
            @Override
            public void onBindMobSuccess(String number) {
                boundPhone = number;
            }

            @Override
            public void onBindMobFailure(String err) {
            }
        });
        DodSDKApi.setRealNameListen(new DodRealNameCallback() {
            @Override
            public void onRealNameSuccess(String info) {
                realNameOk = info;
            }

            @Override
            public void onRealNameFailure(String info) {
                realNameFailed = info;
            }
        });
        // Both conditions must hold. CaptchaUrl alone can turn non-empty while the minimum
        // interval is still -1.
        pump(() -> !DodCoreConfig.CaptchaUrl.isEmpty() && DodCoreConfig.not_adult_service_interval_min >= 0,
                "login_config and fcm_config");
    }

    /** The game asks for a login; the SDK's one-key page signs in with the SIM's number (no SMS). */
    DodLoginActivity oneKeyLogin() throws Exception {
        // The custom params are null here, unlike in LoginKit, so nothing checks them on this
        // path.
        DodSDKApi.login(game, null);
        // DodLoginActivity starts first and opens the one-key page, so they are followed in that
        // order.
        DodLoginActivity login = follow(DodLoginActivity.class);
        ShanYanAuthActivity auth = follow(ShanYanAuthActivity.class);
        View root = auth.getWindow().getDecorView();
        // The privacy box is ticked before the login button is tapped.
        tap(root.findViewWithTag("shanyan_privacy"));
        tap(root.findViewWithTag("shanyan_login"));
        // The login activity is returned rather than the one-key page, because tips after sign-in,
        // such as pending deletion, appear as its fragments.
        return login;
    }

    static String text(Fragment screen, String idName) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) view(screen, idName)).getText().toString();
    }

    /** A string of the app's resources, by name as the SDK looks it up. */
    static String string(String name, Object... args) {
        Context c = RuntimeEnvironment.getApplication();
        // The name goes through ResourceUtils as the SDK's own lookup does, and args fill the
        // string's format, e.g. a count of minutes.
        return c.getString(ResourceUtils.getStringId(c, name), args);
    }
}
