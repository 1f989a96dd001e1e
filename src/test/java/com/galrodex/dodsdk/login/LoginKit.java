package com.galrodex.dodsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.callback.DodInitCallback;
import com.galrodex.dodsdk.callback.DodLoginCallback;
import com.galrodex.dodsdk.callback.DodPayCallback;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodGuestMobileBindFragment;
import com.galrodex.dodsdk.view.fragment.DodLoginActiveFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileCodeFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileReSetPasswordFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileRegisterFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileVerifyPwdFragment;
import com.galrodex.dodsdk.view.fragment.DodSYLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodXieyiFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Drives the Dod login screens the way a player does: the game calls DodSDKApi.init and login, the
 * activities the SDK starts are brought up, fields are typed into and buttons tapped. The stand-in
 * server (stubs/server) answers the API and tells the SMS code it "sent".
 */
final class LoginKit {
    private static final SecureRandom RND = new SecureRandom();
    /** The singleton screens, dropped so that each test starts as a new process would. */
    private static final Class<?>[] SINGLETONS = {DodMobileLoginFragment.class, DodSYLoginFragment.class,
            DodMobileVerifyPwdFragment.class, DodMobileRegisterFragment.class, DodMobileReSetPasswordFragment.class,
            DodGuestMobileBindFragment.class, DodLoginActiveFragment.class, DodMobileCodeFragment.class,
            DodXieyiFragment.class, DodAccountCenterFragment.class};

    final Object customParams = new Object();
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private Activity game;
    private boolean configChanged;
    private final Map<String, String> smsSeen = new HashMap<>();

    // what the game was told
    String loginUin;
    String loginToken;
    Object loginParams;
    Object cancelParams;

    private final DodLoginCallback loginCallback = new DodLoginCallback() {
        @Override
        public void onLoginSuccess(DodSDKUser user, Object params) {
            loginUin = user.getUin();
            loginToken = user.getToken();
            loginParams = params;
        }

        @Override
        public void onLoginCancell(Object params) {
            cancelParams = params;
        }

        @Override
        public void onLogout(Object params) {
        }
    };

    /** A fresh install: no saved login, and the SIM reports lineNumber (null: none). */
    void start(String lineNumber) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a real device always has one; Robolectric leaves it unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e6f");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(lineNumber);
        startGame();
        DodCache.getInstance().getDodSharedPreferences().edit().clear().commit();
    }

    /** The app is closed and started again; what it saved stays. */
    void restart() throws Exception {
        closeActivities();
        loginUin = loginToken = null;
        loginParams = null;
        startGame();
    }

    /** A new process: no login manager yet, the screens' singletons and the one-key flag as the code first sets
     * them; the game inits the SDK. */
    private void startGame() throws Exception {
        DodSDKApi.freeAll();
        for (Class<?> c : SINGLETONS) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        DodCoreConfig.FlashLoginInit = true;
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        controllers.add(c);
        game = c.get();
        DodSDKApi.init(game, "4749", true, new DodInitCallback() {
            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onInitFailure(String msg) {
                fail("init failed: " + msg);
            }
        }, loginCallback, new DodPayCallback() {
            @Override
            public void onPaySuccess(String info) {
            }

            @Override
            public void onPayCancel(String info) {
            }
        });
    }

    /** The game asks for a login; returns the login screen the SDK opens. */
    DodLoginActivity login() throws Exception {
        DodSDKApi.login(game, customParams);
        return follow(DodLoginActivity.class);
    }

    /** Changes the stand-in server's config (query form), put back after the test. */
    void serverConfig(String query) throws Exception {
        configChanged = true;
        assertNotNull(get("stub/config?" + query));
    }

    void close() throws Exception {
        closeActivities();
        DodSDKApi.freeAll();
        DodCache.getInstance().getActivityRef().clear();
        if (configChanged) {
            get("stub/config?reset=1");
        }
    }

    private void closeActivities() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            controllers.get(i).close();
        }
        controllers.clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Waits until the app starts an activity of this class and brings it up. */
    <T extends Activity> T follow(Class<T> cls) throws Exception {
        final Intent[] found = new Intent[1];
        pump(() -> {
            Intent i;
            while (found[0] == null
                    && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, "start of " + cls.getSimpleName());
        ActivityController<T> c = Robolectric.buildActivity(cls, found[0]).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** Waits until the screen of this class is shown in the activity. */
    <F extends Fragment> F screen(Activity activity, Class<F> cls) throws Exception {
        pump(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(cls.getName());
            return f != null && f.isVisible();
        }, cls.getSimpleName() + " shown");
        return cls.cast(activity.getFragmentManager().findFragmentByTag(cls.getName()));
    }

    static View view(Fragment screen, String idName) {
        Context c = screen.getActivity();
        int id = c.getResources().getIdentifier(idName, "id", c.getPackageName());
        View v = screen.getView().findViewById(id);
        assertNotNull(idName + " in " + screen.getClass().getSimpleName(), v);
        return v;
    }

    void type(Fragment screen, String idName, String text) {
        ((EditText) view(screen, idName)).setText(text);
        idle();
    }

    void tap(Fragment screen, String idName) {
        tap(view(screen, idName));
    }

    void tap(View v) {
        assertTrue("tapped view is enabled", v.isEnabled());
        v.performClick();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds; the network calls run on the SDK's worker thread. */
    void pump(BooleanSupplier done, String what) throws Exception {
        for (int i = 0; i < 2000; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(15);
        }
        fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /** Types the phone, asks for a code, types the code the server sent, agrees and logs in. */
    void smsLogin(Fragment screen, String phone) throws Exception {
        type(screen, "dod_mobile_edt", phone);
        tap(screen, "dod_mobile_get_verify_code_tv");
        type(screen, "dod_mobile_verify_code_edt", smsCode(phone));
        agree(screen);
        tap(screen, "dod_login_btn");
    }

    void agree(Fragment screen) {
        View box = view(screen, "dod_agreement_check_box");
        if (!((CheckBox) box).isChecked()) {
            tap(box);
        }
    }

    /** The code the stand-in server sent to this phone since the last one read here, waiting for it. */
    String smsCode(String phone) throws Exception {
        final String[] code = new String[1];
        pump(() -> (code[0] = get("stub/sms?mobile=" + phone)) != null && !code[0].equals(smsSeen.get(phone)),
                "SMS code for " + phone);
        smsSeen.put(phone, code[0]);
        return code[0].trim();
    }

    /** Waits for DodLoginCallback.onLoginSuccess and checks its uin and token with the server. */
    String assertLoggedIn(String phone) throws Exception {
        pump(() -> loginUin != null, "DodLoginCallback.onLoginSuccess");
        assertSame(customParams, loginParams);
        JSONObject session = new JSONObject(get("login/check_login.php?token=" + loginToken));
        assertEquals(session.toString(), 0, session.getInt("ret"));
        assertEquals(session.getString("uin"), loginUin);
        assertEquals(phone, session.getString("mobile"));
        return loginUin;
    }

    /** An account made on the server beforehand, as if registered on another device; returns its uin. */
    String registerOnServer(String phone, String password) throws Exception {
        get("login/login_bind_mobile_send_sms_captcha.php?mobile=" + phone);
        JSONObject r = new JSONObject(get("login/login_reg_mobile_account.php?mobile=" + phone
                + "&passwd=" + password + "&verify_code=" + smsCode(phone)));
        assertEquals(r.toString(), 0, r.getInt("ret"));
        // that device also passed the captcha, so this phone may ask for a new code at once
        get("login/login_verify_captcha.php?randstr=r&ticket=reg" + phone + "&mobile=" + phone);
        return r.getString("uin");
    }

    static String newPhone() {
        return "139" + String.format("%08d", RND.nextInt(100_000_000));
    }

    /** GET on the Dod API host (the stand-in server); the body, or null for a 404. */
    static String get(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(DodCoreConfig.URL + pathAndQuery).openConnection();
            c.setConnectTimeout(3000);
            c.setReadTimeout(5000);
            if (c.getResponseCode() == 404) {
                return null;
            }
            assertEquals(pathAndQuery, 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) {
                    out.write(b, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError("stand-in server: " + pathAndQuery, e);
        }
    }
}
