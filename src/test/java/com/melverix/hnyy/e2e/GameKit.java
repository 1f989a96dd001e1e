package com.melverix.hnyy.e2e;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.galrodex.dodsdk.DodTestKit;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.melverix.hnyy.GameUi;
import com.melverix.hnyy.JsModule;
import com.melverix.hnyy.SplashUi;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import xh.XHTestSupport;

/**
 * Plays the game from its launcher: the splash, GameUi, the Dod screens it opens (brought up as the
 * system would) and the game page, whose script is played by calls on the `android` object GameUi
 * registers. The stand-in server (stubs/server) answers the Dod API, the game server and the ad server.
 */
final class GameKit extends DodTestKit {
    static final String API = "http://apiv2.sdk.example/";
    /**
     * Saved before launch so the default handler can be put back after Bugly replaces it; both
     * launch and close restore it.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    GameKit() throws Exception {
        resetStatics();
        androidId("5e2f0c7a9b1d34e2");
    }

    /** The launcher: the splash, which starts GameUi one second later. */
    GameUi launch() throws Exception {
        follow(SplashUi.class, null);
        // Advances the clock past the splash's one-second delay, so GameUi has been started by the
        // time it is followed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        game = follow(GameUi.class);
        // Bugly (started by GameUi) would end the test JVM on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
        return (GameUi) game;
    }

    /** A returning player (privacy agreed, a saved Dod login of a verified adult): the game page is up. */
    GameUi loggedIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("isPrivacy", 0).edit()
                .putString("isAgreement", "yes").commit();
        launch();
        // The birth date is thirty years back, so the id card is that of an adult.
        String token = verifiedOnServer(newPhone(), idCard(LocalDate.now().minusYears(30)));
        // The Dod preferences are cleared first, so the token is the only saved entry.
        DodCache.getInstance().getDodSharedPreferences().edit().clear().putString("token", token).commit();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        follow(DodLoginActivity.class);
        // Waits until the WebView has loaded any URL, then gives the main looper two more seconds
        // for what that load posts.
        pump(() -> shadowOf(web()).getLastLoadedUrl() != null, "the game page");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return (GameUi) game;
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

    /** Runs the main looper with its clock going with real time; network calls run on worker threads. */
    @Override
    public void pumpOnce() {
        // Each pump advances the main looper by 15 ms.
        ShadowLooper.idleMainLooper(15, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() throws Exception {
        super.close();
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    /** The ad server's reports to this path whose field key has this value (the log holds every test's). */
    List<JSONObject> adReports(String path, String key, String value) throws Exception {
        List<JSONObject> found = XHTestSupport.adReports(0, path);
        // optString reads a missing key as "", so a report without the key matches only an empty
        // value.
        found.removeIf(r -> !value.equals(r.optString(key)));
        return found;
    }
}
