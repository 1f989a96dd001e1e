/*
 * Runs the ad SDK's reporting jobs, either called through XHADMethod or started by tapping
 * XHMainActivity's buttons, against the ad server. It checks what the server stored and what the
 * SDK wrote to its files. Each test starts with freshInit, which clears the singletons earlier
 * tests left and reruns applicationInit. It then stores the log's current length in mark, so
 * reports only sees items added during this test. Reports arrive asynchronously, so lookups poll
 * through await, which idles the main looper between tries.
 */
package xh.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static xh.XHTestSupport.adLog;
import static xh.XHTestSupport.adReports;
import static xh.XHTestSupport.await;
import static xh.XHTestSupport.file;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import xh.XHTestSupport;
import xh.ad.bean.XHRegisterInfo;
import xh.ad.module.TestApplication;
import xh.ad.module.XHMainActivity;
import xh.jh.base.bean.XHBean;
import xh.jh.base.http.XHHttpCallback;
import xh.jh.base.http.XHHttpClient;
import xh.jh.base.info.XHPayInfo;

/** The SDK's jobs through XHADMethod and the demo screen's buttons, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class XHADMethodTest {

    private Application app;
    private int mark;
    /**
     * nanoTime gives each test its own user id, since the server log keeps every test's items.
     */
    private final String uid = "u" + System.nanoTime();

    @Before
    public void setUp() throws Exception {
        app = XHTestSupport.freshInit();
        // Log items before this index belong to earlier tests.
        mark = adLog().length();
    }

    private static XHMainActivity startDemo() {
        XHMainActivity a = Robolectric.buildActivity(XHMainActivity.class).setup().get();
        // Advances the looper clock three seconds so delayed startup work, such as the activation
        // report, is posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return a;
    }

    /** Taps the demo button showing text (its android:onClick). */
    private static void click(View v, String text) {
        // Walks the whole view tree and clicks every TextView whose text matches, not only the
        // first.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click(((ViewGroup) v).getChildAt(i), text);
        }
    }

    private static void click(XHMainActivity a, String text) {
        click(a.getWindow().getDecorView(), text);
        // Idled so the click handler's posted work runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in stores a report only once its sign checks out. */
    private List<JSONObject> reports(String path, int n) throws Exception {
        return await(10000, () -> {
            // Returning null keeps await polling. After 10 seconds await returns the last result,
            // which may be null, and the caller's get(0) then fails.
            List<JSONObject> r = adReports(mark, path);
            return r.size() >= n ? r : null;
        });
    }

    @Test
    public void applicationInitLoadsConfigAndLogsInit() throws Exception {
        // no channel block in the apk: the package id comes from ad_data and there is no plan data
        assertEquals("10001", XHBean.package_id);
        // With no channel block, plan_data is expected to be empty.
        assertEquals("", XHBean.plan_data);
        assertEquals("88", XHBean.game_id);
        assertEquals("xh", XHBean.channel_package);
        assertTrue(file("log.dat").contains("\"event\":\"init\""));
    }

    @Test
    public void demoStartReportsActivationOncePerInstall() throws Exception {
        startDemo();
        JSONObject act = reports("/api/report/act", 1).get(0);
        // ad_data is trimmed before comparing.
        assertEquals("{\"package_id\":\"10001\",\"game_id\":\"88\"}", act.getString("ad_data").trim());
        assertEquals("xh", act.getString("channel_package"));
        assertTrue(file("log.dat").contains("handle_report_act"));

        startDemo();
        Thread.sleep(500);
        // After a second start and half a second of waiting, there is still only one activation
        // report since mark.
        assertEquals(1, adReports(mark, "/api/report/act").size());
    }

    @Test
    public void loginReportReplyReachesCallback() throws Exception {
        AtomicInteger reported = new AtomicInteger();
        XHADMethod.getInstance().login(app, uid, reported::incrementAndGet);
        // an earlier test's Dod login may report its own user here too: look for this one's
        assertEquals(Boolean.TRUE, await(10000, () -> adReports(mark, "/api/report/login").stream()
                .anyMatch(r -> uid.equals(r.optString("user_id"))) ? true : null));
        // a user the server has no registration for: sfsb_reg 1 asks for a register report
        assertEquals(1, (int) await(5000, () -> reported.get() == 1 ? 1 : null));
        assertTrue(file("log.dat").contains("handle_report_login"));
    }

    @Test
    public void registerIsReportedOncePerSecond() throws Exception {
        while (System.currentTimeMillis() % 1000 > 500) Thread.sleep(20);
        AtomicInteger reported = new AtomicInteger();
        XHRegisterInfo info = new XHRegisterInfo();
        info.setUserId(uid);
        XHADMethod.getInstance().register(app, info, reported::incrementAndGet);
        XHADMethod.getInstance().register(app, info, reported::incrementAndGet);

        assertEquals(uid, reports("/api/report/reg", 1).get(0).getString("user_id"));
        await(5000, () -> reported.get() == 1);
        // Waits half a second after the callback, so a second report, if one were sent, has time
        // to be stored.
        Thread.sleep(500);
        assertEquals(1, adReports(mark, "/api/report/reg").size());
        assertEquals(1, reported.get());
    }

    @Test
    public void payReportSendsTheOrderAndServerAmountReachesCallback() throws Exception {
        List<Double> amounts = Collections.synchronizedList(new ArrayList<>());
        XHPayInfo pay = new XHPayInfo();
        pay.setUserId(uid);
        pay.setTradeNo("t" + uid);
        pay.setAmount("6");
        pay.setGoodsName("龙途币");
        pay.setRoleLevel("12");
        XHADMethod.getInstance().pay(pay, "alipay", amounts::add);

        JSONObject sent = reports("/api/report/pay", 1).get(0);
        assertEquals("t" + uid, sent.getString("trade_no"));
        assertEquals("龙途币", sent.getString("goods_name"));
        await(5000, () -> !amounts.isEmpty());
        // The callback gets 6.0, a double, for the amount "6" that was sent.
        assertEquals(Collections.singletonList(6.0), amounts);
        assertTrue(file("log.dat").contains("handle_report_pay"));
    }

    @Test
    public void createRoleButtonSendsRoleCreateReport() throws Exception {
        click(startDemo(), "Create role");
        JSONObject role = reports("/api/report/role_create", 1).get(0);
        // These role and server ids are set by the demo's button, not by the test.
        assertEquals("00271", role.getString("role_id"));
        assertEquals("122", role.getString("server_id"));
        assertTrue(file("log.dat").contains("handle_report_create_role"));
    }

    @Test
    public void gameAdMasterButtonSendsAdInfo() throws Exception {
        click(startDemo(), "Game ad master");
        assertEquals("{\"test\":\"test\"}", reports("/api/report/ad_master", 1).get(0).getString("ad_info"));
    }

    @Test
    public void localRequestButtonIsAcceptedByTheServer() throws Exception {
        // the url's query (type=1) is not part of the signed form
        click(startDemo(), "Local request");
        // One stored item means the server accepted the signed form.
        assertEquals(1, reports("/api/test/index", 1).size());
    }

    @Test
    public void packageNameButtonToastsSdkCfgPkgName() {
        click(startDemo(), "Package name");
        // The toast shows the package name read from the SDK config.
        assertEquals("com.melverix.hnyy", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportFailedOfflineIsStoredAndResentOnNextStart() throws Exception {
        // network down: every connection goes through a proxy that refuses to tunnel
        ServerSocket down = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Answers each accepted connection with a 503 and closes it, until down is closed. As the
        // HTTP proxy for every uri, it makes each request fail, HTTPS tunnels included.
        Thread refuser = new Thread(() -> {
            while (!down.isClosed()) {
                try (Socket s = down.accept()) {
                    s.getOutputStream().write("HTTP/1.1 503 Down\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // closed
                }
            }
        });
        // A daemon thread, so it never keeps the JVM running.
        refuser.setDaemon(true);
        refuser.start();
        // Saved so the finally block can restore it, letting later tests reach the network even if
        // this part fails.
        ProxySelector real = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, down.getLocalSocketAddress()));
            }
            public void connectFailed(URI uri, SocketAddress sa, IOException e) { }
        });
        try {
            XHRegisterInfo info = new XHRegisterInfo();
            info.setUserId(uid);
            XHADMethod.getInstance().register(app, info, () -> { });
            // The failed report is expected in error.txt, found by this test's uid.
            await(10000, () -> file("error.txt").contains(uid));
        } finally {
            ProxySelector.setDefault(real);
            down.close();
        }
        // Nothing reached the server while the proxy refused every connection.
        assertEquals(0, adReports(mark, "/api/report/reg").size());

        XHTestSupport.freshInit(); // the next start's resend timer fires at once
        JSONObject resent = reports("/api/report/reg", 1).get(0);
        // The resent report comes back with opt set to "location".
        assertEquals("location", resent.getString("opt"));
        assertEquals(uid, resent.getString("user_id"));
        // Polls until error.txt holds an empty data array, meaning the stored report was taken out
        // after it was resent.
        assertEquals("{\"data\":[]}", await(10000, () -> file("error.txt").equals("{\"data\":[]}") ? file("error.txt") : null));
    }

    @Test
    public void unknownHostAsksHttpDnsThenFailsAfterItsTries() throws Exception {
        List<String> errors = Collections.synchronizedList(new ArrayList<>());
        // With two tries, the test expects exactly one error callback within 15 seconds. Its code
        // must be -1 and its message must mention UnknownHostException.
        new XHHttpClient<String>().setCount(2).setUrl("https://no-such-host.example/api/report/act")
                .setCallback(new XHHttpCallback<String>() {
                    public void success(String data) { errors.add("success"); }
                    public void error(int code, String msg) { errors.add(code + " " + msg); }
                }).post(new HashMap<>(), String.class);
        await(15000, () -> !errors.isEmpty());
        assertEquals(1, errors.size());
        assertTrue(errors.get(0), errors.get(0).startsWith("-1 ") && errors.get(0).contains("UnknownHostException"));
        // HTTP-DNS knows no address either, so the request never switched to an IP url
        assertFalse(file("log.dat").contains("ali_dns"));
    }
}
