/*
 * Runs GameUi from a fresh start and checks its privacy dialog: the agreement page, the permission
 * notice, the answer stored in the isPrivacy preferences, and what follows it. Agreeing twice
 * stores yes, logs the init success under the game's log tag and then starts DodLoginActivity.
 * Declining twice stores no and calls System.exit(0), which ExitTrap catches. A stored yes skips
 * the dialog. Every test goes through start, which builds the activity, puts back the saved
 * uncaught-exception handler and idles; tearDown destroys the activity and calls
 * DodSDKApi.freeAll.
 */
package com.melverix.hnyy;

import static com.galrodex.dodsdk.DodTestKit.androidId;
import static com.galrodex.dodsdk.DodTestKit.id;
import static com.galrodex.dodsdk.DodTestKit.idle;
import static com.galrodex.dodsdk.DodTestKit.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.security.Permission;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

/** GameUi's start: the privacy plug-in, then the juhe layer's init and the Dod login. */
@RunWith(RobolectricTestRunner.class)
public class GameUiPrivacyTest {

    private ActivityController<GameUi> controller;
    /**
     * Captured when the test instance is built, before GameUi runs, so start can put it back after
     * GameUi has replaced it.
     */
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() {
        androidId("5e2f0c7a9b1d3468");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // The controller is set only once start has run, so a test that failed earlier skips
            // this. pause, stop and destroy run in the order a real activity ends, before the SDK
            // is freed.
            controller.pause().stop().destroy();
        }
        DodSDKApi.freeAll();
    }

    @Test
    public void firstStartAgreeThroughPermissionNoticeInitsAndOpensDodLogin() {
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("用户协议与隐私政策", text(dialog, "tv_title"));

        // PrivacyConfig.json has HavePermission: agreeing first shows the permission notice.
        click(dialog, "tv_agree");
        assertTrue(dialog.isShowing());
        assertEquals("权限使用说明", text(dialog, "tv_title"));
        // Nothing is stored after the first agree; the answer is written only once the permission
        // notice is agreed too.
        assertNull(privacyPrefs().getString("isAgreement", null));

        click(dialog, "tv_agree");
        assertFalse(dialog.isShowing());
        assertEquals("yes", privacyPrefs().getString("isAgreement", null));
        idle();
        assertTrue(gameLogged("初始化成功"));

        // Advances the main looper's clock by 1.5 s, the time the test allows for the login screen
        // to start after init.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(DodLoginActivity.class.getName(), nextStarted());
    }

    @Test
    public void theTitlesOpenThePrivacyPolicyThenTheUserAgreement() {
        GameUi game = start();
        TextView content = (TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(id("tv_1"));
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // getSpans returns the spans in no set order, so they are sorted by start position: the
        // first is the privacy policy title, the second the user agreement.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(content);
        assertEquals("http://apiv2.sdk.example/help/notice/privacy.html",
                shadowOf(game).getNextStartedActivity().getDataString());
        links[1].onClick(content);
        assertEquals("http://apiv2.sdk.example/help/notice/service.html",
                shadowOf(game).getNextStartedActivity().getDataString());
    }

    @Test
    public void declineAsksAgainAndCancelStoresNoAndEndsTheProcess() {
        GameUi game = start();
        Dialog privacy = ShadowDialog.getLatestDialog();
        click(privacy, "tv_cancel");
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Declining opens a second dialog, a confirm, over the privacy one. Its agree button
        // closes it and leaves the privacy dialog showing.
        assertTrue(confirm != privacy && confirm.isShowing());

        click(confirm, "dod_confirm_agree");
        assertFalse(confirm.isShowing());
        assertTrue(privacy.isShowing());

        click(privacy, "tv_cancel");
        Dialog confirm2 = ShadowDialog.getLatestDialog();
        ExitTrap trap = new ExitTrap();
        // The trap is installed only around the exit click and is put back in finally, so the JVM
        // keeps running and the next tests run without it.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(trap);
        try {
            click(confirm2, "dod_confirm_cancel");
        } catch (SecurityException expected) {
            // System.exit(0), stopped here
        } finally {
            System.setSecurityManager(before);
        }
        // Besides the exit status of 0, the decline leaves isAgreement as no and the privacy
        // dialog closed.
        assertEquals(Integer.valueOf(0), trap.status);
        assertEquals("no", privacyPrefs().getString("isAgreement", null));
        assertFalse(privacy.isShowing());
        // Two seconds of idling show that no init log and no activity start follow a decline.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(gameLogged("初始化成功"));
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void returningUserSkipsTheDialogAndIsLoggedIn() {
        // A yes stored before start: the dialog is still created, but never shown, and its panel
        // stays invisible.
        privacyPrefs().edit().putString("isAgreement", "yes").commit();
        start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog.isShowing());
        View panel = dialog.getWindow().findViewById(id("dod_sdk_privacy"));
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // init ran before GameUi set its listener; the result still reaches it
        assertTrue(gameLogged("初始化成功"));

        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(DodLoginActivity.class.getName(), nextStarted());
    }

    private GameUi start() {
        controller = Robolectric.buildActivity(GameUi.class).setup();
        // Bugly (started by GameUi) would end the test JVM on any uncaught exception
        Thread.setDefaultUncaughtExceptionHandler(handler);
        idle();
        return controller.get();
    }

    private static SharedPreferences privacyPrefs() {
        // Mode 0 is MODE_PRIVATE; the file name must be the one the privacy dialog writes its
        // answer to.
        return RuntimeEnvironment.getApplication().getSharedPreferences("isPrivacy", 0);
    }

    private static String text(Dialog dialog, String name) {
        return ((TextView) dialog.getWindow().findViewById(id(name))).getText().toString();
    }

    private static void click(Dialog dialog, String name) {
        dialog.getWindow().findViewById(id(name)).performClick();
        idle();
    }

    private static boolean gameLogged(String msg) {
        // Compares whole log messages under the game's tag, so a message that merely contains the
        // text does not count.
        return ShadowLog.getLogsForTag("Game-------------->").stream().anyMatch(l -> msg.equals(l.msg));
    }

    /** Turns System.exit into a SecurityException that the test catches, keeping the status. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Stays null until checkExit runs, so a test can tell an exit from none.
         */
        Integer status;

        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkPermission(Permission perm, Object context) {
        }

        @Override
        public void checkExit(int status) {
            // The status is kept before throwing, because the throw is what stops the exit.
            this.status = status;
            throw new SecurityException("exit " + status);
        }
    }
}
