package com.melverix.hnyy.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.view.fragment.*;
import com.galrodex.juhe.sdk.FenriDor;
import com.galrodex.juhe.sdk.plugin.JuHeUser;
import com.melverix.hnyy.GameUi;
import com.melverix.hnyy.JsModule;
import com.melverix.hnyy.SplashUi;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Plays the game from its launcher: the splash, GameUi, the Dod screens it opens (brought up as the
 * system would) and the game page, whose script is played by calls on the `android` object GameUi
 * registers. The stand-in server (stubs/server) answers the Dod API, the game server and the ad server.
 */
final class GameKit {
    static final String API = "http://apiv2.sdk.example/";
    private static final SecureRandom RND = new SecureRandom();
    /** Singletons that keep an old Activity or context; dropped so each test starts as a new process. */
    private static final Class<?>[] STATICS = {DodUserManager.class, DodCache.class, ToastUtil.class,
            FenriDor.class, JuHeUser.class, DodMobileLoginFragment.class, DodSYLoginFragment.class,
            DodQuickLoginFragment.class, DodMobileVerifyPwdFragment.class, DodMobileRegisterFragment.class,
            DodGuestMobileBindFragment.class, DodLoginActiveFragment.class, DodMobileCodeFragment.class,
            DodXieyiFragment.class, DodAccountCenterFragment.class, DodMobileUnbindFragment.class,
            DodMobileChangeFragment.class, DodAccountRealNameAgainFragment.class};

    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    GameUi game;

    GameKit() throws Exception {
        for (Class<?> c : STATICS) {
            for (Field f : c.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && (t == c
                        || Context.class.isAssignableFrom(t) || SharedPreferences.class.isAssignableFrom(t))) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e2f0c7a9b1d34e2");
    }

    /** The launcher: the splash, which starts GameUi one second later. */
    GameUi launch() throws Exception {
        ActivityController<SplashUi> splash = Robolectric.buildActivity(SplashUi.class).setup();
        controllers.add(splash);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        game = follow(GameUi.class);
        // Bugly (started by GameUi) would end the test JVM on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
        return game;
    }

    /** A returning player (privacy agreed, a saved Dod login of a verified adult): the game page is up. */
    GameUi loggedIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("isPrivacy", 0).edit()
                .putString("isAgreement", "yes").commit();
        launch();
        DodCache.getInstance().getDodSharedPreferences().edit().clear().putString("token", newAdult()).commit();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        follow(DodLoginActivity.class);
        pump(() -> shadowOf(web()).getLastLoadedUrl() != null, "the game page");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return game;
    }

    WebView web() {
        return game.findViewById(id("root_web_view"));
    }

    View bg() {
        return game.findViewById(id("gameBg"));
    }

    /** The object the page's script calls as `android`. */
    JsModule page() {
        return (JsModule) shadowOf(web()).getJavascriptInterface("android");
    }

    static int id(String name) {
        Context c = RuntimeEnvironment.getApplication();
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    static <V extends View> V view(Activity a, String idName) {
        V v = a.getWindow().getDecorView().findViewById(id(idName));
        assertNotNull(idName, v);
        return v;
    }

    static View view(Fragment screen, String idName) {
        View v = screen.getView().findViewById(id(idName));
        assertNotNull(idName, v);
        return v;
    }

    void tap(View v) {
        v.performClick();
        idle();
    }

    /** The next activity the app started, or null; not brought up. */
    static String nextStarted() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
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

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going with real time, until done holds; network calls run on worker threads. */
    void pump(BooleanSupplier done, String what) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper(15, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(15);
        }
        fail("timed out waiting for " + what);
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
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** The ad server's reports to this path whose field key has this value (the log holds every test's). */
    List<JSONObject> adReports(String path, String key, String value) throws Exception {
        JSONArray all = new JSONArray(get(API + "stub/log?kind=ad"));
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.optString("path").equals(path) && value.equals(r.optString(key))) {
                found.add(r);
            }
        }
        return found;
    }

    static String newPhone() {
        return "139" + String.format("%08d", RND.nextInt(100_000_000));
    }

    /** A phone account registered on the server and verified with an adult's ID card; its token. */
    static String newAdult() throws Exception {
        String phone = newPhone();
        get(API + "login/login_bind_mobile_send_sms_captcha.php?mobile=" + phone);
        String code = get(API + "stub/sms?mobile=" + phone).trim();
        JSONObject r = new JSONObject(get(API + "login/login_reg_mobile_account.php?mobile=" + phone
                + "&passwd=secret123&verify_code=" + code));
        assertEquals(r.toString(), 0, r.getInt("ret"));
        String token = r.getString("token");
        String id = "110101" + LocalDate.now().minusYears(30).toString().replace("-", "") + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        id += "10X98765432".charAt(sum % 11);
        r = new JSONObject(get(API + "login/login_verify_real_name.php?token=" + token + "&account_name=" + phone
                + "&real_name=%E5%BC%A0%E4%B8%89&id_card_str=" + id));
        assertEquals(r.toString(), 0, r.getInt("ret"));
        return token;
    }

    static String get(String url) throws Exception {
        return get(url, null);
    }

    /** GET on the stand-in server (as a WebView does when referer is set); the body, or null for a 404. */
    static String get(String url, String referer) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        if (referer != null) {
            c.setRequestProperty("Referer", referer);
        }
        if (c.getResponseCode() == 404) {
            return null;
        }
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
