package com.galrodex.dodsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.widget.Toast;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.callback.DodInitCallback;
import com.galrodex.dodsdk.callback.DodLoginCallback;
import com.galrodex.dodsdk.callback.DodPayCallback;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.util.ToastUtil;
import com.galrodex.dodsdk.view.fragment.*;
import com.galrodex.juhe.sdk.FenriDor;
import com.galrodex.juhe.sdk.plugin.JuHeUser;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays the game's and the player's part for the Dod SDK: DodSDKApi.init in a new process with what the SDK
 * tells the game kept here, the activities the SDK starts brought up, fields typed into and views tapped by
 * their id names. The stand-in server (stubs/server) answers the API, makes accounts beforehand and tells
 * the SMS code it "sent".
 */
public class DodTestKit implements DodInitCallback, DodLoginCallback, DodPayCallback {
    /**
     * Random phone and ID tails give each run fresh accounts on the shared server.
     */
    private static final SecureRandom RND = new SecureRandom();
    /** Classes whose static singletons, contexts and flags outlive a test; cleared as a new process would be. */
    private static final Class<?>[] STATICS = {DodUserManager.class, DodCache.class, ToastUtil.class,
            FenriDor.class, JuHeUser.class, DodMobileLoginFragment.class, DodSYLoginFragment.class,
            DodMobileVerifyPwdFragment.class, DodMobileRegisterFragment.class,
            DodMobileReSetPasswordFragment.class, DodGuestMobileBindFragment.class, DodLoginActiveFragment.class,
            DodMobileCodeFragment.class, DodXieyiFragment.class, DodAccountCenterFragment.class,
            DodMobileUnbindFragment.class, DodMobileChangeFragment.class, DodAccountRealNameAgainFragment.class};

    /**
     * Every activity brought up, closed in reverse order by closeActivities.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * Last code read per phone, so smsCode waits for a newer one instead of returning an old code
     * again.
     */
    private final Map<String, String> smsSeen = new HashMap<>();
    /**
     * Set by serverConfig, so close resets the server config only when it was changed.
     */
    private boolean configChanged;
    public Activity game;

    // what the game was told
    public volatile String loginUin;
    public volatile String loginToken;
    public volatile Object loginParams;
    public volatile Object cancelParams;
    public volatile int logouts;
    public volatile String paySuccess;
    public volatile String payCancel;

    /** A fresh install: this ANDROID_ID, the SIM reporting lineNumber (null: none), no saved login; the game inits the SDK. */
    public void start(String androidId, String lineNumber) throws Exception {
        // ANDROID_ID must be set before startGame, because init derives the device id from it.
        androidId(androidId);
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setLine1Number(lineNumber);
        startGame();
        // Cleared only after startGame, because resetStatics inside it nulls DodCache's static
        // preferences and contexts.
        DodCache.getInstance().getDodSharedPreferences().edit().clear().commit();
    }

    /** A new process: the SDK's statics and the one-key flag as the code first sets them; the game inits the SDK. */
    public void startGame() throws Exception {
        DodSDKApi.freeAll();
        resetStatics();
        DodCoreConfig.FlashLoginInit = true;
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        controllers.add(c);
        game = c.get();
        // The kit passes itself as all three callbacks, so what the game is told lands in the
        // public fields.
        DodSDKApi.init(game, "4749", true, this, this, this);
    }

    /** A device has an ANDROID_ID (Robolectric leaves it unset); the SDK's device id is made from it. */
    public static void androidId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Clears what a process would start without, also for the tests that come after. */
    public static void resetStatics() throws IllegalAccessException {
        for (Class<?> c : STATICS) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                // Final and instance fields are skipped.
                if (!Modifier.isStatic(m) || Modifier.isFinal(m)) {
                    continue;
                }
                f.setAccessible(true);
                Class<?> t = f.getType();
                // Nulls fields of the class's own type (singletons) and any Context,
                // SharedPreferences or Toast. isAccountCenterPush is set back to false. All other
                // statics keep their values.
                if (t == c || Context.class.isAssignableFrom(t) || SharedPreferences.class.isAssignableFrom(t)
                        || t == Toast.class) {
                    f.set(null, null);
                } else if (f.getName().equals("isAccountCenterPush")) {
                    f.set(null, false);
                }
            }
        }
    }

    @Override
    public void onInitSuccess() {
    }

    @Override
    public void onInitFailure(String msg) {
        fail("init failed: " + msg);
    }

    @Override
    public void onLoginSuccess(DodSDKUser user, Object params) {
        loginToken = user.getToken();
        loginParams = params;
        // Set last: awaitLogin waits on loginUin, so once it is seen, token and params are already
        // in place.
        loginUin = user.getUin();
    }

    @Override
    public void onLoginCancel(Object params) {
        cancelParams = params;
    }

    @Override
    public void onLogout(Object params) {
        logouts++;
    }

    @Override
    public void onPaySuccess(String info) {
        paySuccess = info;
    }

    @Override
    public void onPayCancel(String info) {
        payCancel = info;
    }

    public void awaitLogin() throws Exception {
        pump(() -> loginUin != null, "DodLoginCallback.onLoginSuccess");
    }

    /** Changes the stand-in server's config (query form), put back after the test. */
    public void serverConfig(String query) {
        // Marked before the request, so close still resets the config even when the assert below
        // fails.
        configChanged = true;
        assertNotNull(get("stub/config?" + query));
    }

    public void close() throws Exception {
        // Activities close before freeAll and resetStatics, while the SDK's statics still hold
        // their contexts.
        closeActivities();
        DodSDKApi.freeAll();
        resetStatics();
        if (configChanged) {
            get("stub/config?reset=1");
        }
    }

    public void closeActivities() {
        // Newest first. A failing close is only printed, so the rest still close.
        for (int i = controllers.size() - 1; i >= 0; i--) {
            try {
                controllers.get(i).close();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        controllers.clear();
        // Drops start intents still queued, so the next test's started() cannot match them.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Waits until the app starts an activity of this class and brings it up. */
    public <T extends Activity> T follow(Class<T> cls) throws Exception {
        return follow(cls, started(cls.getName()));
    }

    public <T extends Activity> T follow(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** Waits until an activity of this class name is started; its intent. */
    public Intent started(String className) throws Exception {
        final Intent[] found = new Intent[1];
        pump(() -> {
            Intent i;
            // Drains started intents until one matches. Non-matching intents are consumed and lost
            // to later calls.
            while (found[0] == null
                    && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, "start of " + className);
        return found[0];
    }

    /** The next activity the app started, or null; not brought up. */
    public static String nextStarted() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Waits until the screen of this class is shown in the activity. */
    public <F extends Fragment> F screen(Activity activity, Class<F> cls) throws Exception {
        pump(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(cls.getName());
            // Found by the tag equal to the class name; it must also be visible, not just added.
            return f != null && f.isVisible();
        }, cls.getSimpleName() + " shown");
        return cls.cast(activity.getFragmentManager().findFragmentByTag(cls.getName()));
    }

    public static int id(String name) {
        return ResourceUtils.getId(RuntimeEnvironment.getApplication(), name);
    }

    public static <V extends View> V view(View root, String idName) {
        V v = root.findViewById(id(idName));
        assertNotNull(idName, v);
        return v;
    }

    public static <V extends View> V view(Activity a, String idName) {
        return view(a.getWindow().getDecorView(), idName);
    }

    public static <V extends View> V view(Fragment screen, String idName) {
        return view(screen.getView(), idName);
    }

    public void type(Fragment screen, String idName, String text) {
        ((EditText) view(screen, idName)).setText(text);
        idle();
    }

    public void tap(Fragment screen, String idName) {
        tap(view(screen, idName));
    }

    public void tap(Activity a, String idName) {
        tap(view(a, idName));
    }

    public void tap(View v) {
        // performClick runs the listener even on a disabled view, so this keeps taps to what a
        // player could press.
        assertTrue("tapped view is enabled", v.isEnabled());
        v.performClick();
        idle();
    }

    public void agree(Fragment screen) {
        CheckBox box = view(screen, "dod_agreement_check_box");
        // A tap toggles the box, so tap only when it is unchecked.
        if (!box.isChecked()) {
            tap(box);
        }
    }

    /** Types the phone, asks for a code, types the code the server sent, agrees and logs in. */
    public void smsLogin(Fragment screen, String phone) throws Exception {
        type(screen, "dod_mobile_edt", phone);
        tap(screen, "dod_mobile_get_verify_code_tv");
        type(screen, "dod_mobile_verify_code_edt", smsCode(phone));
        agree(screen);
        tap(screen, "dod_login_btn");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds; the network calls run on the SDK's worker thread. */
    public void pump(BooleanSupplier done, String what) throws Exception {
        // Up to 2000 turns with a 15 ms sleep each: at least 30 s before failing, with the last
        // toast in the message.
        for (int i = 0; i < 2000; i++) {
            pumpOnce();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(15);
        }
        fail("timed out waiting for " + what + " (last toast: " + ShadowToast.getTextOfLatestToast() + ")");
    }

    /** One turn of pump: the main looper runs what is due. */
    public void pumpOnce() {
        idle();
    }

    /** The code the stand-in server sent to this phone since the last one read here, waiting for it. */
    public String smsCode(String phone) throws Exception {
        final String[] code = new String[1];
        // null (a 404) means no code yet. A code equal to the last one read is old, so keep
        // waiting.
        pump(() -> (code[0] = get("stub/sms?mobile=" + phone)) != null && !code[0].equals(smsSeen.get(phone)),
                "SMS code for " + phone);
        smsSeen.put(phone, code[0]);
        return code[0].trim();
    }

    /** The server's view of a session: its login reply for the token. */
    public static JSONObject session(String token) {
        try {
            return new JSONObject(get("login/check_login.php?token=" + token));
        } catch (org.json.JSONException e) {
            // Rethrown unchecked so callers need not declare JSONException.
            throw new AssertionError(e);
        }
    }

    /** An account made on the server beforehand, as if registered on another device; the server's reply. */
    public JSONObject registerOnServer(String phone, String password) throws Exception {
        get("login/login_bind_mobile_send_sms_captcha.php?mobile=" + phone);
        // The code comes from the send request just above; smsCode waits for it.
        JSONObject r = new JSONObject(get("login/login_reg_mobile_account.php?mobile=" + phone
                + "&passwd=" + password + "&verify_code=" + smsCode(phone)));
        assertEquals(r.toString(), 0, r.getInt("ret"));
        // that device also passed the captcha, so this phone may ask for a new code at once
        get("login/login_verify_captcha.php?randstr=r&ticket=reg" + phone + "&mobile=" + phone);
        return r;
    }

    /** Such an account, verified with a real name and this ID card number; its token. */
    public String verifiedOnServer(String phone, String idCard) throws Exception {
        String token = registerOnServer(phone, "secret123").getString("token");
        JSONObject r = new JSONObject(get("login/login_verify_real_name.php?token=" + token
                + "&real_name=%E5%BC%A0%E4%B8%89&id_card_str=" + idCard));
        assertEquals(r.toString(), 0, r.getInt("ret"));
        return token;
    }

    public static String newPhone() {
        // "139" plus eight zero-padded digits gives 11 digits. For example, nextInt 42 gives
        // 13900000042.
        return "139" + String.format("%08d", RND.nextInt(100_000_000));
    }

    /** An 18-digit ID card number of someone born on that day, with its GB 11643 check digit. */
    public static String idCard(LocalDate birth) {
        // 6 + 8 (yyyyMMdd) + 3 = 17 digits, one for each weight below.
        String s = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%03d", RND.nextInt(1000));
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * w[i];
        }
        // sum % 11 indexes the table. For example, remainder 0 gives '1' and remainder 2 gives
        // 'X'.
        return s + "10X98765432".charAt(sum % 11);
    }

    /** GET on the Dod API host (the stand-in server); the body, or null for a 404. */
    public static String get(String pathAndQuery) {
        // Relative to DodCoreConfig.URL, sent with no Referer.
        return get(DodCoreConfig.URL + pathAndQuery, null);
    }

    /** GET on the stand-in server (as a WebView does when referer is set); the body, or null for a 404. */
    public static String get(String url, String referer) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // 3 s to connect, 5 s to read. Any IOException, timeouts included, becomes an
            // AssertionError naming the URL.
            c.setConnectTimeout(3000);
            c.setReadTimeout(5000);
            if (referer != null) {
                c.setRequestProperty("Referer", referer);
            }
            // A 404 means "nothing yet", for example no SMS. Any other status but 200 fails the
            // test.
            if (c.getResponseCode() == 404) {
                return null;
            }
            assertEquals(url, 200, c.getResponseCode());
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new AssertionError("stand-in server: " + url, e);
        }
    }
}
