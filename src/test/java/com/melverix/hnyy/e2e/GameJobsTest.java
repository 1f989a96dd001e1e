/*
 * Drives the game through GameKit from its launcher, calling the Dod SDK and the page's JavaScript
 * bridge (JsModule) as the page would. Most tests begin from kit.loggedIn and then send bridge
 * messages or pay and upload calls. The first test instead walks through the privacy dialog and
 * SMS login to check the game page URL and its accountData. Effects on the server are read back
 * through the kit: the session behind the token, and the ad server's reports, polled with pump
 * until they appear. tearDown closes the kit only when a test has made one.
 */
package com.melverix.hnyy.e2e;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.galrodex.dodsdk.util.ConstantsRoleInfo;
import com.galrodex.dodsdk.view.activity.DodAccountActivity;
import com.galrodex.dodsdk.view.activity.DodCustomerActivity;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.view.activity.DodPayActivity;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileLoginFragment;
import com.melverix.hnyy.GameTools;
import com.melverix.hnyy.GameUi;
import com.melverix.hnyy.JsModule;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.concurrent.TimeUnit;

/** The game's jobs from its launcher to the game page and back, the page played through `android`. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    private GameKit kit;

    @After
    public void tearDown() throws Exception {
        if (kit != null) {
            kit.close();
        }
    }

    @Test
    public void loginFromTheGameOpensTheGamePage() throws Exception {
        kit = new GameKit();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        // The active network is given Wi-Fi capabilities before launch; the page URL's accountData
        // reports this as phoneNet 1.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        kit.launch();
        Dialog privacy = ShadowDialog.getLatestDialog();
        kit.tap(privacy.getWindow().findViewById(GameKit.id("tv_agree")));
        kit.tap(privacy.getWindow().findViewById(GameKit.id("tv_agree")));   // the permission notice
        // The login screen opens 1.5 s after init, as GameUiPrivacyTest also shows.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        // the player signs in with a code sent to the phone
        Fragment sms = kit.screen(kit.follow(DodLoginActivity.class), DodMobileLoginFragment.class);
        String phone = GameKit.newPhone();
        kit.smsLogin(sms, phone);
        // The page URL is loaded only once the SMS login has finished, so the test waits for it
        // instead of reading it at once.
        kit.pump(() -> shadowOf(kit.web()).getLastLoadedUrl() != null, "the game page");

        Uri url = Uri.parse(shadowOf(kit.web()).getLastLoadedUrl());
        // Compared without the query, since the query carries per-run values that are checked one
        // by one below.
        assertEquals("https://h5sdk.example/enter/play/damengsyan/4749", url.buildUpon().clearQuery().toString());
        // The token in the URL is looked up on the server. Its session must belong to the phone
        // that just signed in, and appid must carry the session's uin.
        JSONObject session = GameKit.session(url.getQueryParameter("token"));
        assertEquals(phone, session.getString("mobile"));
        assertEquals(session.getString("uin"), url.getQueryParameter("appid"));
        JSONObject account = new JSONObject(url.getQueryParameter("accountData"));
        assertEquals(1, account.getInt("phoneNet"));
        assertEquals(Build.MODEL, account.getString("phoneType"));
        assertEquals(Build.VERSION.RELEASE, account.getString("phoneVersion"));
        assertEquals("5e2f0c7a9b1d34e2", account.getString("phoneDeviceId"));
        assertEquals(1, account.getInt("channelId"));
        assertEquals("dod", account.getString("channelName"));
        assertNotNull(kit.page());
        assertEquals(View.VISIBLE, kit.web().getVisibility());
        assertEquals(View.VISIBLE, kit.bg().getVisibility());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The background picture shows together with the page and is hidden within the next 2 s.
        assertEquals(View.GONE, kit.bg().getVisibility());
    }

    @Test
    public void pagePaysThroughTheDodPayScreen() throws Exception {
        kit = new GameKit();
        GameUi game = kit.loggedIn();
        String order = "g" + System.nanoTime();
        // A g2460 message before pay gives the coming order its goods id.
        kit.page().sendMessage("{\"identify\":\"g2460\",\"data\":{\"orderData\":{\"goods_id\":\"1001\"}}}");
        kit.page().pay("60 gems", "6", order, "r1", "Hero", "3", "12");
        // pay stores the order id on the game at once; the pay screen starts only after the looper
        // has run for a while.
        assertEquals(order, GameTools.getOrder(game));

        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        DodPayActivity pay = kit.follow(DodPayActivity.class);
        assertEquals(order, pay.getIntent().getStringExtra("app_order_id"));
        assertEquals("60 gems", ((TextView) GameKit.view(pay, "dod_payment_productName")).getText().toString());
        assertEquals("6", ((TextView) GameKit.view(pay, "dod_payment_price")).getText().toString());
    }

    @Test
    public void pageReportsTheRole() throws Exception {
        kit = new GameKit();
        kit.loggedIn();
        JsModule page = kit.page();
        String role = "r" + System.nanoTime();
        // An upload with type 1 creates the role: it sets the role id, server and enter-game flag,
        // and sends one role_create report.
        page.upload("1", "1", role, "Hero", "3", "1");
        assertEquals(role, ConstantsRoleInfo.RoleId);
        assertEquals("3", ConstantsRoleInfo.AreaID);
        assertTrue(ConstantsRoleInfo.IsEnterGame);
        kit.pump(() -> reports("/api/report/role_create", "role_id", role) == 1, "XH role_create report");

        // Types 2 and 0 both set the level and each sends a role_upgrade report, hence the count
        // of 2 below. A last argument of 0 clears the enter-game flag.
        page.upload("2", "7", role, "Hero", "3", "0");
        assertEquals("7", ConstantsRoleInfo.RoleLevel);
        assertFalse(ConstantsRoleInfo.IsEnterGame);
        page.upload("0", "8", role, "Hero", "3", "0");
        assertEquals("8", ConstantsRoleInfo.RoleLevel);
        kit.pump(() -> reports("/api/report/role_upgrade", "role_id", role) == 2, "XH role_upgrade reports");

        // a server id that is no number throws out of the bridge call; nothing is reported
        assertThrows(NumberFormatException.class, () -> page.upload("2", "9", role, "Hero", "s3", "0"));
        // The level stays 8 because the throw comes before the new level is stored.
        assertEquals("8", ConstantsRoleInfo.RoleLevel);
    }

    @Test
    public void pageMessagesOpenServiceAndSwitchAccount() throws Exception {
        kit = new GameKit();
        kit.loggedIn();
        JsModule page = kit.page();
        String url = shadowOf(kit.web()).getLastLoadedUrl();
        page.sendMessage("{\"roleId\":\"r1\"}");
        // A message without identify and one that is not valid JSON are both ignored: no activity
        // starts and the page is not reloaded.
        page.sendMessage("{\"identify\":");
        kit.idle();
        assertNull(GameKit.nextStarted());
        assertEquals(url, shadowOf(kit.web()).getLastLoadedUrl());

        page.sendMessage("{\"identify\":\"showKeFuView\"}");
        assertEquals(DodCustomerActivity.class.getName(), GameKit.nextStarted());

        // the player has played a while (the Dod SDK ignores a second login within 2 s)
        Thread.sleep(2000);
        page.sendMessage("{\"identify\":\"switchAccount\"}");
        DodAccountActivity center = kit.follow(DodAccountActivity.class);
        // Switching account from the account centre shows the background again before the login
        // screen opens.
        kit.tap(kit.screen(center, DodAccountCenterFragment.class), "dod_switch_account_rl");
        assertEquals(View.VISIBLE, kit.bg().getVisibility());
        kit.follow(DodLoginActivity.class);
    }

    @Test
    public void paidOrderIsReportedToTheAdServer() throws Exception {
        kit = new GameKit();
        kit.loggedIn();
        JsModule page = kit.page();
        String role = "r" + System.nanoTime();
        page.upload("1", "5", role, "Hero", "3", "0");
        page.sendMessage("{\"identify\":\"g2460\",\"data\":{\"orderData\":{\"goods_id\":\"1001\"}}}");
        // A second g2460 message replaces the first: the pay report below carries 1002.
        page.sendMessage("{\"identify\":\"g2460\",\"data\":{\"orderData\":{\"goods_id\":\"1002\"}}}");
        String order = "g" + System.nanoTime();
        // The role and server passed to pay are the ones the pay report must carry.
        page.pay("60 gems", "6", order, role, "Hero", "3", "5");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        DodPayActivity pay = kit.follow(DodPayActivity.class);

        // WeChat H5: the pay screen's WebView opens the server's order page, the player pays in WeChat
        kit.tap(pay, "dod_payment_bt_wx");
        java.lang.reflect.Field f = DodPayActivity.class.getDeclaredField("m_webView");
        f.setAccessible(true);
        // Fetching the H5 order URL makes the order on the server. stub/pay then marks it paid and
        // returns the Dod order id, which the report uses as its trade_no.
        GameKit.get(shadowOf((android.webkit.WebView) f.get(pay)).getLastLoadedUrl(), GameKit.API);
        String dodOrder = new JSONObject(GameKit.get("stub/pay?app_order_id=" + order)).getString("order_id");

        // The report is polled until exactly one has arrived for this order.
        kit.pump(() -> reports("/api/report/pay", "trade_no", dodOrder) == 1, "XH pay report");
        JSONObject report = kit.adReports("/api/report/pay", "trade_no", dodOrder).get(0);
        assertEquals("6", report.getString("amount"));
        assertEquals("1002", report.getString("goods_id"));
        assertEquals(role, report.getString("role_id"));
        assertEquals("3", report.getString("server_id"));
    }

    @Test
    public void backKeyMovesTheGameToTheBack() throws Exception {
        kit = new GameKit();
        GameUi game = kit.launch();
        // Back is consumed: the task moves to the back, and the game keeps running instead of
        // finishing.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(game).isTaskMovedToBack());
        assertFalse(game.isFinishing());
    }

    private int reports(String path, String key, String value) {
        // Turns the checked exceptions of adReports into an AssertionError, so the count can be
        // used inside the conditions given to pump.
        try {
            return kit.adReports(path, key, value).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
