package xh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.galrodex.dodsdk.DodTestKit;

import org.robolectric.RuntimeEnvironment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

import xh.ad.XHADMethod;
import xh.jh.base.http.XHHttpError;
import xh.jh.base.tj.JHAliErrorTj;
import xh.jh.base.tj.JHAliTj;

/** Shared steps of the xh tests: a fresh SDK per test, polling, the local files the SDK writes. */
public final class XHTestSupport {

    /** Drops the SDK singletons a former test left (Robolectric keeps static state) and runs applicationInit. */
    public static Application freshInit() throws Exception {
        // Must come before dropSingletons: the running Timer hangs off the current XHHttpError
        // instance, which is reachable only until mInstance is cleared.
        stopResendTimer();
        dropSingletons();
        Application app = RuntimeEnvironment.getApplication();
        XHADMethod.getInstance().applicationInit(app);
        return app;
    }

    /** Drops the SDK singletons a former test set up (Robolectric keeps static state). */
    public static void dropSingletons() throws Exception {
        // Each class must declare a static field mInstance, or getDeclaredField throws
        // NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{XHADMethod.class, JHAliTj.class, JHAliErrorTj.class, XHHttpError.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Cancels the resend Timer that XHHttpError.init started, so a test can run its ticks itself. */
    public static void stopResendTimer() throws Exception {
        Field timer = XHHttpError.class.getDeclaredField("timer");
        timer.setAccessible(true);
        Timer t = (Timer) timer.get(XHHttpError.getInstance());
        // The field is null when no timer was started.
        if (t != null) t.cancel();
    }

    /** Polls cond (idling the main looper) for up to ms; returns its last value. */
    public static <T> T await(long ms, Callable<T> cond) throws Exception {
        // The deadline is wall-clock time, independent of the main looper's idled clock.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            try {
                T v = cond.call();
                // A value counts as reached when it is non-null and not Boolean.FALSE. An
                // exception from cond counts as not yet.
                if (ok(v)) return v;
            } catch (Exception e) {
                // not there yet
            }
            // The pause lets other threads progress, and idling runs what they posted to the main
            // looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the deadline, cond runs once more. Its value is returned as is, even null or
        // false, and an exception from it is thrown.
        return cond.call();
    }

    private static boolean ok(Object v) {
        return v != null && !Boolean.FALSE.equals(v);
    }

    /** What the stand-in ad server stored (each item: the sent params plus "path"), oldest first. */
    public static JSONArray adLog() throws Exception {
        return new JSONArray(DodTestKit.get("https://ad-server.example/stub/log?kind=ad", null));
    }

    /** The ad server's items for path stored after the first mark items. */
    public static List<JSONObject> adReports(int mark, String path) throws Exception {
        JSONArray all = adLog();
        List<JSONObject> out = new ArrayList<>();
        // Items before mark are skipped: with mark 3 and 5 items, only indices 3 and 4 are
        // checked.
        for (int i = mark; i < all.length(); i++) {
            // getString throws JSONException for an item without "path".
            if (path.equals(all.getJSONObject(i).getString("path"))) out.add(all.getJSONObject(i));
        }
        return out;
    }

    /** Text of a file in the app's files dir ("" when missing): error.txt, log.dat, errorlog.dat. */
    public static String file(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        // A missing file gives "", so callers can use contains with no null check.
        return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
    }
}
