/*
 * Drives MassLoader against a local HttpServer with two paths. /list.json returns a small JSON
 * body and records its Range header. /big.bin answers the requested byte range of a 45000-byte
 * array with status 206 and a Content-Range header. Tests either poll with await, or replace the
 * AsyncTask executor with a queue. With the queue, each task runs on the test thread in order,
 * with the main looper idled after it. That lets a test change the returned LoaderInfo before any
 * request is sent and check each request in order.
 */
package data.version.loader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import xh.XHTestSupport;

/** MassLoader and Loader against a server on 127.0.0.1 that answers Range requests. */
@RunWith(RobolectricTestRunner.class)
public class LoaderTest {

    private HttpServer server;
    /**
     * Filled with i*7 cut to a byte, so a block placed at the wrong offset changes the bytes
     * compared.
     */
    private final byte[] body = new byte[45000];
    /**
     * Both lists are synchronized because server handler threads append while the test thread
     * reads.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<>());
    private final List<String> cacheControl = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 7);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list.json", ex -> {
            ranges.add(ex.getRequestHeaders().getFirst("Range"));
            byte[] b = "{\"a.png\":\"2\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(b); }
        });
        server.createContext("/big.bin", ex -> {
            String range = ex.getRequestHeaders().getFirst("Range");
            ranges.add(range);
            cacheControl.add(ex.getRequestHeaders().getFirst("Cache-control"));
            // Parses "bytes=from-to" and expects every request here to carry a Range header.
            String[] ab = range.substring("bytes=".length()).split("-");
            int from = Integer.parseInt(ab[0]);
            // Clips the end to the last index: bytes=40000-59999 is served as 40000..44999, which
            // is 5000 bytes.
            int to = Math.min(Integer.parseInt(ab[1]), body.length - 1);
            byte[] part = Arrays.copyOfRange(body, from, to + 1);
            ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            ex.sendResponseHeaders(206, part.length);
            try (OutputStream os = ex.getResponseBody()) { os.write(part); }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    /** Queues the loaders' AsyncTasks, so the test runs them with runTasks. */
    private void queueTasks() {
        // From here each submitted AsyncTask is only added to tasks, and nothing runs until
        // runTasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
    }

    private void runTasks() {
        // Loops until empty, so tasks queued by a running task also run. Idling after each task
        // delivers results posted to the main thread before the next task starts.
        while (!tasks.isEmpty()) {
            tasks.poll().run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Records each loaded string and ignores progress.
     */
    private static MassLoaderCallback<String, Integer> into(List<Object> got) {
        return new MassLoaderCallback<String, Integer>() {
            public void onLoaded(String s) { got.add(s); }
            public void onProgressUpdate(Integer p) { }
        };
    }

    @Test
    public void jsonLoadDeliversTheBodyAsString() throws Exception {
        List<Object> got = new ArrayList<>();
        MassLoader.load(MassLoader.JSON, url("/list.json"), into(got));
        XHTestSupport.await(10000, () -> !got.isEmpty());
        assertEquals(Collections.singletonList("{\"a.png\":\"2\"}"), got);
        // A single null entry means one request was made, and it had no Range header.
        assertEquals(Collections.singletonList((String) null), ranges); // one plain GET
    }

    @Test
    public void byteLoadWithSizeGoesOutIn20000ByteRanges() {
        // queue the AsyncTasks so size can be set on the returned info before the first request
        queueTasks();
        List<byte[]> chunks = new ArrayList<>();
        LoaderInfo info = MassLoader.load(MassLoader.BYTEARRAY, url("/big.bin"),
                new MassLoaderCallback<LoaderInfo, Integer>() {
                    public void onLoaded(LoaderInfo i) { chunks.add(i.buf); }
                    public void onProgressUpdate(Integer p) { }
                });
        // Size can only be set at this point because the tasks are queued. With 45000 the loader
        // asks for three 20000-byte ranges, and the server clips the last one.
        info.size = body.length;
        runTasks();

        assertEquals(Arrays.asList("bytes=0-19999", "bytes=20000-39999", "bytes=40000-59999"), ranges);
        assertEquals(Arrays.asList("no-cache", "no-cache", "no-cache"), cacheControl);
        // the callback runs once, after the last block, with the whole file
        assertEquals(1, chunks.size());
        assertArrayEquals(body, chunks.get(0));
        // bytesLoaded counts the clipped total, 20000 + 20000 + 5000.
        assertEquals(45000, info.bytesLoaded);
        assertEquals(true, info.completeFlag);
    }

    @Test
    public void secondUrlWhileTheFirstIsPendingLoadsToo() {
        queueTasks();
        List<Object> got = new ArrayList<>();
        MassLoaderCallback<String, Integer> callback = into(got);
        // two urls that the pending map lists in load order, so restarting "any" pending entry restarts the first
        List<String> urls = new ArrayList<>();
        // Tries query suffixes until the first url falls in buckets 0..14 and the second in a
        // strictly higher bucket. A 16-bucket HashMap then iterates the first before the second.
        for (int i = 0; urls.size() < 2; i++) {
            String u = url("/list.json?" + i);
            if (urls.isEmpty() ? bucket(u) < 15 : bucket(u) > bucket(urls.get(0))) urls.add(u);
        }
        MassLoader.load(MassLoader.JSON, urls.get(0), callback);
        MassLoader.load(MassLoader.JSON, urls.get(1), callback);
        runTasks();
        assertEquals(2, got.size());
        // the second url loaded too, so it is no longer pending
        assertEquals(urls.get(1), MassLoader.load(MassLoader.JSON, urls.get(1), callback).url);
    }

    /**
     * Applies the spread HashMap uses on hash codes, masked for 16 buckets. For example,
     * 0x00010003 xor 0x1 gives 0x00010002, and & 15 gives bucket 2.
     */
    private static int bucket(String key) {
        int h = key.hashCode();
        return (h ^ (h >>> 16)) & 15;
    }

    @Test
    public void failedJsonLoadReachesNoCallbackAndFreesTheUrl() {
        // Built before the server stops, so the port is known but the request cannot be answered.
        String dead = "http://127.0.0.1:" + server.getAddress().getPort() + "/list.json";
        server.stop(0);
        queueTasks();
        List<Object> got = new ArrayList<>();
        MassLoaderCallback<String, Integer> callback = into(got);
        MassLoader.load(MassLoader.JSON, dead, callback);
        runTasks();
        assertEquals(Collections.emptyList(), got);
        // the failed url is no longer pending, so it can be asked for again
        assertEquals(dead, MassLoader.load(MassLoader.JSON, dead, callback).url);
    }
}
