package com.galrodex.dodsdk.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.ShanYanAuthActivity;
import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.callback.DodBindMobCallback;
import com.galrodex.dodsdk.callback.DodInitCallback;
import com.galrodex.dodsdk.callback.DodLoginCallback;
import com.galrodex.dodsdk.callback.DodPayCallback;
import com.galrodex.dodsdk.callback.DodRealNameCallback;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameAgainFragment;
import com.galrodex.dodsdk.view.fragment.DodGuestMobileBindFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileChangeFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileCodeFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileUnbindFragment;
import com.galrodex.dodsdk.view.fragment.DodSYLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodXieyiFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the game's and the player's part for the Dod account screens: DodSDKApi calls, the
 * activities the SDK starts brought up, fields typed into and buttons tapped. The stand-in server
 * (stubs/server) answers the API and tells the SMS code it "sent".
 */
final class AccountKit {
    private static final SecureRandom RND = new SecureRandom();
    /** Classes whose static singletons, contexts and flags outlive a test; cleared as a new process would be. */
    private static final Class<?>[] STATICS = {DodUserManager.class, DodCache.class, ToastUtil.class,
            DodMobileLoginFragment.class, DodSYLoginFragment.class, DodGuestMobileBindFragment.class,
            DodMobileCodeFragment.class, DodXieyiFragment.class, DodAccountCenterFragment.class,
            DodMobileUnbindFragment.class, DodMobileChangeFragment.class, DodAccountRealNameAgainFragment.class};

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private boolean configChanged;
    Activity game;

    // what the game was told
    volatile String loginUin;
    volatile String loginToken;
    volatile int logouts;
    volatile String boundPhone;
    volatile String realNameOk;
    volatile String realNameFailed;

    /** A fresh install with the SIM reporting lineNumber (null: none); waits for the server's config. */
    void start(String lineNumber) throws Exception {
        resetStatics();
        DodSDKUser.setSetTime(false);
        DodCoreConfig.FlashLoginInit = true;
        DodCoreConfig.Url = "";
        DodCoreConfig.not_adult_service_interval_min = -1;
        Application app = RuntimeEnvironment.getApplication();
        // a device has an ANDROID_ID; the SDK's device id is made from it
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e7a");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(lineNumber);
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
        }, new DodLoginCallback() {
            @Override
            public void onLoginSuccess(DodSDKUser user, Object params) {
                loginToken = user.getToken();
                loginUin = user.getUin();
            }

            @Override
            public void onLoginCancell(Object params) {
            }

            @Override
            public void onLogout(Object params) {
                logouts++;
            }
        }, new DodPayCallback() {
            @Override
            public void onPaySuccess(String info) {
            }

            @Override
            public void onPayCancel(String info) {
            }
        });
        DodSDKApi.setBindMobListen(new DodBindMobCallback() {
            @Override
            public void onBingMobSuccess(String number) {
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
        DodCache.getInstance().getDodSharedPreferences().edit().clear().commit();
        pump(() -> !DodCoreConfig.Url.isEmpty() && DodCoreConfig.not_adult_service_interval_min >= 0,
                "login_config and fcm_config");
    }

    /** Clears what a process would start without, also for the tests that come after. */
    private static void resetStatics() throws IllegalAccessException {
        for (Class<?> c : STATICS) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) || Modifier.isFinal(m)) {
                    continue;
                }
                f.setAccessible(true);
                Class<?> t = f.getType();
                if (t == c || Context.class.isAssignableFrom(t) || SharedPreferences.class.isAssignableFrom(t)
                        || t == Toast.class) {
                    f.set(null, null);
                } else if (f.getName().equals("isAccountCenterPush")) {
                    f.set(null, false);
                }
            }
        }
    }

    /** The game asks for a login; the SDK's one-key page signs in with the SIM's number (no SMS). */
    DodLoginActivity oneKeyLogin() throws Exception {
        DodSDKApi.login(game, null);
        DodLoginActivity login = follow(DodLoginActivity.class);
        ShanYanAuthActivity auth = follow(ShanYanAuthActivity.class);
        View root = auth.getWindow().getDecorView();
        tap(root.findViewWithTag("shanyan_privacy"));
        tap(root.findViewWithTag("shanyan_login"));
        return login;
    }

    void awaitLogin() throws Exception {
        pump(() -> loginUin != null, "DodLoginCallback.onLoginSuccess");
    }

    /** Changes the stand-in server's config (query form), put back after the test. */
    void serverConfig(String query) {
        configChanged = true;
        assertNotNull(get("stub/config?" + query));
    }

    void close() throws Exception {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).close();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        DodSDKApi.freeAll();
        DodCache.getInstance().getActivityRef().clear();
        resetStatics();
        if (configChanged) {
            get("stub/config?reset=1");
        }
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
        View v = screen.getView().findViewById(ResourceUtils.getId(screen.getActivity(), idName));
        assertNotNull(idName + " in " + screen.getClass().getSimpleName(), v);
        return v;
    }

    static String text(Fragment screen, String idName) {
        return ((TextView) view(screen, idName)).getText().toString();
    }

    /** A string of the app's resources, by name as the SDK looks it up. */
    static String string(String name, Object... args) {
        Context c = RuntimeEnvironment.getApplication();
        return c.getString(ResourceUtils.getStringId(c, name), args);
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

    void agree(Fragment screen) {
        CheckBox box = (CheckBox) view(screen, "dod_agreement_check_box");
        if (!box.isChecked()) {
            tap(box);
        }
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds; the network calls run on the SDK's worker thread. */
    void pump(BooleanSupplier done, String what) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(15);
        }
        fail("timed out waiting for " + what);
    }

    /** The last code the stand-in server sent to this phone, waiting for one. */
    String smsCode(String phone) throws Exception {
        final String[] code = new String[1];
        pump(() -> (code[0] = get("stub/sms?mobile=" + phone)) != null, "SMS code for " + phone);
        return code[0].trim();
    }

    /** The server's view of a session: its login reply for the token. */
    static JSONObject session(String token) {
        try {
            return new JSONObject(get("login/check_login.php?token=" + token));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** A phone account made on the server beforehand, as on another device: its login reply. */
    JSONObject accountOnServer(String phone) throws Exception {
        get("login/login_mobile_send_sms_captcha.php?mobile=" + phone);
        return new JSONObject(get("login/login_verify_code.php?mobile=" + phone + "&verify_code=" + smsCode(phone)));
    }

    /** Such an account, verified with this ID card number; its token. */
    String verifiedOnServer(String phone, String idCard) throws Exception {
        String token = accountOnServer(phone).getString("token");
        JSONObject r = new JSONObject(get("login/login_verify_real_name.php?token=" + token + "&real_name="
                + URLEncoder.encode("张小明", "UTF-8") + "&id_card_str=" + idCard));
        assertEquals(r.toString(), 0, r.getInt("ret"));
        return token;
    }

    static String newPhone() {
        return "139" + String.format("%08d", RND.nextInt(100_000_000));
    }

    /** An 18-digit ID card number of someone born on that day, with its GB 11643 check digit. */
    static String idCard(LocalDate birth) {
        String s = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%03d", RND.nextInt(1000));
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        return s + "10X98765432".charAt(sum % 11);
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
