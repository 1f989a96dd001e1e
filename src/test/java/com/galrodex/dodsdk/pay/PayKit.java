package com.galrodex.dodsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.api.DodSDKUser;
import com.galrodex.dodsdk.callback.DodInitCallback;
import com.galrodex.dodsdk.callback.DodLoginCallback;
import com.galrodex.dodsdk.callback.DodPayCallback;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A game with a logged-in player who pays: DodSDKApi.init and login (quick login with the token of an
 * account made and verified on the stand-in server), then DodSDKApi.pay with the JSON a game sends.
 * (The login tests' LoginKit is package-private and keeps no pay result, so it is not reused here.)
 */
final class PayKit {
    private static final SecureRandom RND = new SecureRandom();
    final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    final String appOrderId = "g" + System.nanoTime();
    Activity game;
    volatile boolean loggedIn;
    // what the game was told
    volatile String paySuccess;
    volatile String payCancel;

    /** Starts the game and logs in a new player of this age, verified with a real name. */
    void startLoggedIn(int age) throws Exception {
        DodCoreConfig.HiddenAliPay = false;
        DodCoreConfig.HiddenWxPay = false;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e1f0a2b3c4d5e70");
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
                loggedIn = true;
            }

            @Override
            public void onLoginCancell(Object params) {
            }

            @Override
            public void onLogout(Object params) {
            }
        }, new DodPayCallback() {
            @Override
            public void onPaySuccess(String info) {
                paySuccess = info;
            }

            @Override
            public void onPayCancel(String info) {
                payCancel = info;
            }
        });
        String token = newVerifiedAccount(age);
        DodCache.getInstance().getDodSharedPreferences().edit().clear().putString("token", token).commit();
        DodSDKApi.login(game, null);
        follow(DodLoginActivity.class);
        pump(() -> loggedIn, "DodLoginCallback.onLoginSuccess");
    }

    /** The game asks to pay, as in its own order: product 1001 "60 gems" for 6 yuan. */
    JSONObject order(String price) throws Exception {
        return new JSONObject().put("product_id", "1001").put("app_order_id", appOrderId).put("price", price)
                .put("product_name", "60 gems").put("product_number", "1").put("extra_info", "server 1");
    }

    /** Waits until the app starts an activity of this class and brings it up. */
    <T extends Activity> T follow(Class<T> cls) throws Exception {
        return follow(cls, started(cls.getName()));
    }

    <T extends Activity> T follow(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(c);
        idle();
        return c.get();
    }

    /** Waits until an activity of this class name is started; its intent. */
    Intent started(String className) throws Exception {
        final Intent[] found = new Intent[1];
        pump(() -> {
            Intent i;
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

    static <V extends View> V view(Activity a, String idName) {
        return view(a.getWindow().getDecorView(), idName);
    }

    static <V extends View> V view(View root, String idName) {
        V v = root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
        assertNotNull(idName, v);
        return v;
    }

    void tap(Activity a, String idName) {
        view(a, idName).performClick();
        idle();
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
    }

    /** The order's state on the server: ret 0 paid, 1 unpaid, 2 no such order. */
    int orderState() throws Exception {
        return new JSONObject(get("charge/check_order_success.php?app_order_id=" + appOrderId)).getInt("ret");
    }

    /** A phone account registered on the server and verified with an ID card of this age; its token. */
    private static String newVerifiedAccount(int age) throws Exception {
        String phone = "139" + String.format("%08d", RND.nextInt(100_000_000));
        get("login/login_bind_mobile_send_sms_captcha.php?mobile=" + phone);
        String code = get("stub/sms?mobile=" + phone).trim();
        JSONObject r = new JSONObject(get("login/login_reg_mobile_account.php?mobile=" + phone
                + "&passwd=secret123&verify_code=" + code));
        assertEquals(r.toString(), 0, r.getInt("ret"));
        String token = r.getString("token");
        String born = LocalDate.now().minusYears(age).minusDays(1).toString().replace("-", "");
        String id = "110101" + born + "123";
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        id += "10X98765432".charAt(sum % 11);
        r = new JSONObject(get("login/login_verify_real_name.php?token=" + token + "&account_name=" + phone
                + "&real_name=%E5%BC%A0%E4%B8%89&id_card_str=" + id));
        assertEquals(r.toString(), 0, r.getInt("ret"));
        return token;
    }

    /** GET on the Dod API host (the stand-in server); the body, or null for a 404. */
    static String get(String pathAndQuery) throws Exception {
        return get(new URL(DodCoreConfig.URL + pathAndQuery), null);
    }

    static String get(URL url, String referer) throws Exception {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(5000);
        if (referer != null) {
            c.setRequestProperty("Referer", referer);
        }
        if (c.getResponseCode() == 404) {
            return null;
        }
        assertEquals(url.toString(), 200, c.getResponseCode());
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
