/*
 * Starts a local HTTP server that records each request body as a decoded key/value map, then
 * drives XHHttpClient posts and XHHttpError's resend pass against it. The path "/" always answers
 * 500 with no body, so a post there fails. The path "/ok" records the request, then holds its
 * answer until answerOk is released (at most 10 s) and replies 200 with code 0. Results are
 * checked by counting recorded requests and by polling error.txt and errorlog.dat through
 * XHTestSupport.await and file. setUp resets the client state and stops the resend timer, so
 * resends happen only when a test calls tick().
 */
package xh.jh.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static xh.XHTestSupport.await;
import static xh.XHTestSupport.file;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import xh.XHTestSupport;
import xh.ad.module.TestApplication;
import xh.jh.base.bean.XHBean;
import xh.jh.base.bean.XHHttpLogBean;
import xh.jh.base.utils.XHMD5;

/** The rules under every report: the retry count with the same sign, and the end of a stored request's resends. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class XHHttpRulesTest {

    private HttpServer server;
    /**
     * The server's handler threads add to this list while the test thread reads it, hence the
     * synchronized wrapper.
     */
    private final List<Map<String, String>> got = Collections.synchronizedList(new ArrayList<>());
    /**
     * A test can hold a "/ok" request in flight, and so see the state during a resend, until it
     * counts this down.
     */
    private final CountDownLatch answerOk = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        XHTestSupport.freshInit();
        XHTestSupport.stopResendTimer();
        // Port 0 lets the system pick a free port; the tests read it back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // HttpServer sends a request to the context with the longest matching prefix, so "/ok"
        // goes to the handler below and every other path, such as /api/report/reg, comes here. The
        // length -1 sends headers with no body.
        server.createContext("/", ex -> {
            byte[] in = ex.getRequestBody().readAllBytes();
            got.add(parse(new String(in, StandardCharsets.UTF_8)));
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.createContext("/ok", ex -> {
            got.add(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            try {
                // The timeout means a test that never releases the latch still gets its answer
                // after 10 s.
                answerOk.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // answer now
            }
            byte[] out = "{\"code\":0,\"data\":\"\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Each pair must contain '='; only the value is URL-decoded, so
     * "user_id=7%26x%3D1%2B2+%E4%B8%AD" gives user_id → "7&x=1+2 中".
     */
    private static Map<String, String> parse(String body) {
        Map<String, String> m = new TreeMap<>();
        for (String kv : body.split("&")) {
            int i = kv.indexOf('=');
            m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Posts one failing stored request (1 try) and waits for it in error.txt. */
    private void storeOne(int count, List<Integer> errors) throws Exception {
        // The value holds '&', '=', '+', a space and a non-ASCII character, to show that encoding
        // and signing survive them. setCount sets how many tries the post makes before the
        // callback's error runs.
        HashMap<String, Object> map = new HashMap<>();
        map.put("user_id", "7&x=1+2 中");
        new XHHttpClient<String>().setCount(count).setLocalSubmit(true)
                .setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/api/report/reg")
                .setCallback(new XHHttpCallback<String>() {
                    public void success(String data) { errors.add(0); }
                    public void error(int code, String msg) { errors.add(code); }
                }).post(map, String.class);
        await(10000, () -> file("error.txt").contains("user_id"));
    }

    private JSONArray stored() throws Exception {
        return new JSONObject(file("error.txt")).getJSONArray("data");
    }

    /**
     * Calls XHHttpError's private checkLog through reflection, as one resend pass over the stored
     * requests.
     */
    private void tick() throws Exception {
        Method checkLog = XHHttpError.class.getDeclaredMethod("checkLog");
        checkLog.setAccessible(true);
        checkLog.invoke(XHHttpError.getInstance());
    }

    @Test
    public void failedPostIsRetriedWithTheSameSignThenStored() throws Exception {
        List<Integer> errors = Collections.synchronizedList(new ArrayList<>());
        // With a count of 2, both tries reach "/" and fail, so two requests are recorded before
        // the entry is stored.
        storeOne(2, errors);

        assertEquals(2, got.size());
        Map<String, String> first = got.get(0);
        // Equal maps show that the retry resent the same fields and the same sign rather than
        // signing again.
        assertEquals(first, got.get(1));
        // The copy widens the map to Map<String, Object>, the type md5 takes.
        Map<String, Object> unsigned = new HashMap<>(first);
        assertEquals(XHMD5.md5(unsigned, XHBean.appKey), first.get("sign"));
        assertEquals("10001", first.get("package_id"));
        assertEquals("7&x=1+2 中", first.get("user_id"));
        // The callback's error runs once, after the last try, with code -1 rather than the
        // server's 500.
        assertEquals(Collections.singletonList(-1), errors);
        JSONObject entry = stored().getJSONObject(0);
        assertEquals(0, entry.getInt("count"));
        assertEquals(first.get("sign"), entry.getJSONObject("postData").getString("sign"));
    }

    @Test
    public void storedRequestIsDroppedOnItsFourthFailedResend() throws Exception {
        storeOne(1, new ArrayList<>());
        // storeOne recorded one request, so after resend i there are 1 + i. The stored count
        // climbs 1, 2, 3, and the fourth failure removes the entry.
        for (int i = 1; i <= 4; i++) {
            tick();
            final int n = i;
            await(10000, () -> n < 4 ? stored().getJSONObject(0).getInt("count") == n : stored().length() == 0);
            assertEquals(1 + i, got.size());
            assertEquals("location", got.get(i).get("opt"));
        }
        assertEquals(0, stored().length());
        // each failed resend goes to the error log store
        assertEquals(4, file("errorlog.dat").trim().split("\n").length);
    }

    @Test
    public void postWithoutCallbackIsSentOnce() throws Exception {
        // The latch is released first, so "/ok" answers at once. No callback is set, so even with
        // a count of 2 only one request should arrive.
        answerOk.countDown();
        new XHHttpClient<String>().setCount(2)
                .setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/ok").post(new HashMap<>(), String.class);
        await(10000, () -> got.size() == 1);
        Thread.sleep(2000); // a repeat would wait 1500 ms
        assertEquals(1, got.size());
    }

    @Test
    public void entrySavedWhileAResendRunsIsKept() throws Exception {
        String ok = "http://127.0.0.1:" + server.getAddress().getPort() + "/ok";
        XHHttpError.getInstance().saveData(new XHHttpLogBean.PostData(ok, new HashMap<>(), "1", 0));
        tick();
        await(10000, () -> got.size() == 1);
        XHHttpError.getInstance().saveData(new XHHttpLogBean.PostData("http://later", new HashMap<>(), "2", 0));
        answerOk.countDown();
        assertTrue(await(10000, () -> stored().length() == 1 && stored().getJSONObject(0).getString("url").equals("http://later")));
    }
}
