/*
 * Tests the WebViewClient that GameUi installs. Once a page finishes, it evaluates the game's
 * script, and for GET requests to files in VersionCompare's table it answers from a downloaded
 * copy. A local HttpServer returns a list.json that puts res/a.png at version 2, and for any other
 * path it returns the current content and records the path in hits, so the tests can count real
 * downloads. Each test starts GameUi as a returning player who already agreed to privacy, then
 * calls shouldInterceptRequest on its client directly through get.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.DodTestKit;
import com.melverix.hnyy.GameTools;
import com.melverix.hnyy.GameUi;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import data.version.Global;
import data.version.VersionCompare;
import xh.XHTestSupport;

/** GameUi's WebView client: managed resources from a local copy or a versioned download. */
@RunWith(RobolectricTestRunner.class)
public class VersionWebClientTest {

    /**
     * Read before GameUi starts, so the default handler can be put back after the activity
     * installs its own.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    private ActivityController<GameUi> controller;
    private GameUi game;
    private WebView web;
    private WebViewClient client;
    private HttpServer server;
    private String root;
    /**
     * Written by the test thread and read on the server's handler thread, hence volatile. Changing
     * it shows whether a later answer came from the server or from the local copy.
     */
    private volatile String content = "v1";
    /**
     * Synchronized because server threads add to it while the test thread reads it.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; root uses the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        root = "http://127.0.0.1:" + server.getAddress().getPort() + "/game/";
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Requests for list.json are answered but never counted in hits.
            byte[] b = (path.endsWith("list.json")
                    ? "{\"root\":\"" + root + "\",\"files\":{\"res/a.png\":\"2\"}}"
                    : content).getBytes(StandardCharsets.UTF_8);
            if (!path.endsWith("list.json")) hits.add(path);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(b); }
        });
        server.start();

        // a returning user: GameUi sets up its WebView at once
        Application app = RuntimeEnvironment.getApplication();
        DodTestKit.androidId("5e2f0c7a9b1d3468");
        app.getSharedPreferences("isPrivacy", 0).edit().putString("isAgreement", "yes").commit();
        controller = Robolectric.buildActivity(GameUi.class).setup();
        Thread.setDefaultUncaughtExceptionHandler(handler); // Bugly's handler would end the JVM
        // Idled so work GameUi posted during startup has run before its WebView and client are
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        game = controller.get();
        web = game.findViewById(DodTestKit.id("root_web_view"));
        client = shadowOf(web).getWebViewClient();
    }

    @After
    public void tearDown() throws Exception {
        // Drives the activity through the rest of its lifecycle so the next test builds a new
        // GameUi.
        controller.pause().stop().destroy();
        DodSDKApi.freeAll();
        server.stop(0);
    }

    @Test
    public void managedResourceIsDownloadedOnceThenServedLocally() throws Exception {
        assertTrue(client instanceof VersionWebClient);
        assertSame(game, Global.main);
        client.onPageFinished(web, root);
        // Finishing a page is expected to evaluate exactly the script that gameJsStr returns.
        assertEquals(GameTools.gameJsStr(), shadowOf(web).getLastEvaluatedJavascript());

        VersionCompare.load("{\"root\":\"" + root + "\",\"files\":{\"res/a.png\":\"1\"}}");
        // The first request for the listed file downloads it; the ?t=1 query still maps to
        // res/a.png.
        assertEquals("v1", body(get(root + "res/a.png?t=1", "GET")));
        content = "changed on the server";
        assertEquals("v1", body(get(root + "res/a.png", "GET")));
        // The second answer is still "v1" and only one download was recorded, so it was served
        // locally.
        assertEquals(Collections.singletonList("/game/res/a.png"), hits);
    }

    @Test
    public void newerVersionInTheDownloadedListFetchesAgain() throws Exception {
        // Besides the file table, this names a list url; the test waits until getVersion for
        // res/a.png is non-empty, then expects a new download returning "v2", for two hits in all.
        VersionCompare.load("{\"root\":\"" + root + "\",\"list\":\"" + root + "list.json\","
                + "\"files\":{\"res/a.png\":\"1\"}}");
        assertEquals("v1", body(get(root + "res/a.png", "GET")));
        content = "v2";
        // the list named by "list" comes through MassLoader and gives res/a.png version 2
        XHTestSupport.await(10000, () -> !VersionCompare.getVersion("res/a.png").isEmpty());
        assertEquals("v2", body(get(root + "res/a.png", "GET")));
        assertEquals(2, hits.size());
    }

    @Test
    public void scriptsPostsUnmanagedPathsAndInterceptOffGoToTheWebView() {
        // Each null means the request is left to the WebView. This covers main.js although it is
        // listed, a POST, a file missing from the table, and any request once isIntercept is
        // false. No request reaches the server.
        VersionCompare.load("{\"root\":\"" + root + "\",\"files\":{\"res/a.png\":\"1\",\"main.js\":\"1\"}}");
        assertNull(get(root + "main.js", "GET"));
        assertNull(get(root + "res/a.png", "POST"));
        assertNull(get(root + "res/other.png", "GET"));
        game.isIntercept = false;
        assertNull(get(root + "res/a.png", "GET"));
        assertEquals(Collections.emptyList(), hits);
    }

    private WebResourceResponse get(String url, String method) {
        // Only the url and method carry data; the other request fields are fixed to false or
        // empty.
        return client.shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    /**
     * Reads the whole stream in blocks of up to 1024 bytes and decodes it as UTF-8; r must not be
     * null.
     */
    private static String body(WebResourceResponse r) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = r.getData()) {
            byte[] b = new byte[1024];
            for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }
}
