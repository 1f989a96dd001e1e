/*
 * Drives the screens the SDK shows once a player is signed in, through AccountKit. Each test sets
 * the server's config where it needs to, starts a fresh install with or without a SIM number,
 * signs in, then taps through a screen. The screen comes either from a DodSDKApi call or from an
 * activity the SDK starts by itself. Results are checked in three places: the callbacks the kit
 * records (boundPhone, realNameOk, realNameFailed, logouts), the SDK's state in DodUserManager and
 * DodSDKApi, and the server's session for the login token. kit.pump waits on a condition for each
 * asynchronous reply, so taps and waits run in the order the SDK gets its replies.
 */
package com.galrodex.dodsdk.account;

import static com.galrodex.dodsdk.account.AccountKit.string;
import static com.galrodex.dodsdk.account.AccountKit.text;
import static com.galrodex.dodsdk.account.AccountKit.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.api.DodSdkEngine;
import com.galrodex.dodsdk.api.DodUserManager;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.activity.DodAccountActivity;
import com.galrodex.dodsdk.view.activity.DodCustomerActivity;
import com.galrodex.dodsdk.view.activity.DodFcmActivity;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.view.activity.DodRealNameActivity;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountRealNameAgainFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountSecuriLoginTipsFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountSecurityFragment;
import com.galrodex.dodsdk.view.fragment.DodFcmFullOnlineTimeFragment;
import com.galrodex.dodsdk.view.fragment.DodGuestMobileBindFragment;
import com.galrodex.dodsdk.view.fragment.DodGuestUpGradeTipsFragment;
import com.galrodex.dodsdk.view.fragment.DodMaskTipsFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileChangeFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileUnbindFragment;
import com.qiyukf.unicorn.api.UnicornServiceActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicBoolean;

/** The Dod screens after login: account centre, phone binding, real name, customer service, play-time limits. */
@RunWith(RobolectricTestRunner.class)
public class DodAccountJobsTest {
    /**
     * Birth dates count back from today, so ADULT is always 30 and MINOR always 12, whatever day
     * the suite runs.
     */
    private static final String ADULT = AccountKit.idCard(LocalDate.now().minusYears(30));
    private static final String MINOR = AccountKit.idCard(LocalDate.now().minusYears(12));
    private final AccountKit kit = new AccountKit();

    /**
     * kit.close() runs after every test, whether it passed or failed, so each test starts from its
     * own kit.start.
     */
    @After
    public void tearDown() throws Exception {
        kit.close();
    }

    /**
     * Asks for the account centre as the game does and returns the DodAccountActivity the SDK
     * starts; callers pick the fragment they need with kit.screen.
     */
    private DodAccountActivity accountCenter() throws Exception {
        DodSDKApi.showAccountCenter(kit.game);
        return kit.follow(DodAccountActivity.class);
    }

    /** The real-name form the SDK opens after login when the server asks for it. */
    private Fragment realNameForm(String idCard) throws Exception {
        // follow picks up the DodRealNameActivity already started rather than opening one; the
        // form is returned so a caller can check that it stays visible, or type a second ID into
        // it.
        Fragment form = kit.screen(kit.follow(DodRealNameActivity.class), DodAccountRealNameAgainFragment.class);
        kit.type(form, "dod_real_name_edt", "张三");
        kit.type(form, "dod_id_card_edt", idCard);
        kit.tap(form, "dod_confirm_btn");
        return form;
    }

    @Test
    public void switchAccountInTheAccountCentreLogsOut() throws Exception {
        // need_realname=0 lets the login finish without the real-name form, so the account centre
        // can be opened straight after awaitLogin.
        kit.serverConfig("need_realname=0");
        String phone = AccountKit.newPhone();
        kit.start(phone);
        kit.oneKeyLogin();
        kit.awaitLogin();
        DodAccountActivity account = accountCenter();
        Fragment center = kit.screen(account, DodAccountCenterFragment.class);
        // The one-key login used the SIM's number, and the account centre shows exactly that
        // number.
        assertEquals(phone, text(center, "dod_mobile_tv"));
        kit.tap(center, "dod_switch_account_rl");
        // Switching account reports exactly one logout to the game, clears the SDK's login state
        // and closes the account activity.
        assertEquals(1, kit.logouts);
        assertFalse(DodUserManager.getInstance().isLogined());
        assertTrue(account.isFinishing());
    }

    @Test
    public void guestBindsAPhoneFromTheAccountCentre() throws Exception {
        kit.serverConfig("need_realname=0");
        kit.start(null);
        // With no SIM number, login goes to the SMS screen rather than the one-key page, so
        // oneKeyLogin cannot be used here.
        DodSDKApi.login(kit.game, null);
        Fragment sms = kit.screen(kit.follow(DodLoginActivity.class), DodMobileLoginFragment.class);
        kit.agree(sms);
        kit.tap(sms, "dod_guest_login_ll");
        // "later" on the offer to bind a phone: the game plays as a guest
        kit.tap(kit.screen(kit.follow(DodFcmActivity.class), DodGuestUpGradeTipsFragment.class), "dod_guest_login_tv");
        kit.awaitLogin();

        // A guest has no bound phone, so checkBindMob returns an empty string; with true as its
        // first argument it also starts the DodAccountActivity that the next line follows.
        assertEquals("", DodSDKApi.checkBindMob(true, false));
        DodAccountActivity account = kit.follow(DodAccountActivity.class);
        kit.tap(kit.screen(account, DodAccountCenterFragment.class), "dod_update_account_rl");
        Fragment bind = kit.screen(account, DodGuestMobileBindFragment.class);
        String phone = AccountKit.newPhone();
        kit.type(bind, "dod_mobile_edt", phone);
        kit.agree(bind);
        kit.tap(bind, "dod_mobile_get_verify_code_tv");
        kit.type(bind, "dod_code_edt", kit.smsCode(phone));
        kit.tap(bind, "dod_confirm_btn");
        // Binding goes through the server, so the test waits for the callback with this exact
        // number before checking the SDK and the session.
        kit.pump(() -> phone.equals(kit.boundPhone), "DodBindMobCallback.onBindMobSuccess");
        assertEquals(phone, DodSDKApi.checkBindMob(false, false));
        assertEquals(phone, AccountKit.session(kit.loginToken).getString("mobile"));
    }

    @Test
    public void changeTheBoundPhoneWithTheOldCodeThenTheNewOne() throws Exception {
        kit.serverConfig("need_realname=0");
        String old = AccountKit.newPhone();
        kit.start(old);
        kit.oneKeyLogin();
        kit.awaitLogin();
        DodAccountActivity account = accountCenter();
        kit.tap(kit.screen(account, DodAccountCenterFragment.class), "dod_update_account_rl");
        // With a phone already bound, the update row opens the unbind screen first, and its code
        // goes to the old number.
        Fragment unbind = kit.screen(account, DodMobileUnbindFragment.class);
        kit.tap(unbind, "dod_mobile_get_verify_code_tv");
        kit.type(unbind, "dod_code_edt", kit.smsCode(old));
        kit.tap(unbind, "dod_confirm_btn");

        // Confirming the old code moves the same activity on to the change screen, where the code
        // goes to the new number instead.
        Fragment change = kit.screen(account, DodMobileChangeFragment.class);
        String fresh = AccountKit.newPhone();
        kit.type(change, "dod_mobile_edt", fresh);
        kit.tap(change, "dod_mobile_get_verify_code_tv");
        kit.type(change, "dod_code_edt", kit.smsCode(fresh));
        kit.tap(change, "dod_confirm_btn");
        // with the phone changed the player is signed out, to sign in with the new one
        kit.pump(() -> kit.logouts == 1, "DodLoginCallback.onLogout");
        // The server's session for the token the game last received now holds the new number.
        assertEquals(fresh, AccountKit.session(kit.loginToken).getString("mobile"));
    }

    @Test
    public void realNameRefusedForABadIdThenVerifiedAndShownInTheAccountCentre() throws Exception {
        kit.start(AccountKit.newPhone());
        kit.oneKeyLogin();
        // Replaces only the last of the 18 characters: '0' becomes '1' and any other character
        // becomes '0'. For example, an ID ending in 7 ends in 0, so the result never equals ADULT.
        String bad = ADULT.substring(0, 17) + (ADULT.charAt(17) == '0' ? '1' : '0');
        Fragment form = realNameForm(bad);
        kit.pump(() -> kit.realNameFailed != null, "DodRealNameCallback.onRealNameFailure");
        // A refused ID leaves the form open, so the correct ID is typed into the same form.
        assertTrue(form.isVisible());
        kit.type(form, "dod_id_card_edt", ADULT);
        kit.tap(form, "dod_confirm_btn");
        kit.pump(() -> kit.realNameOk != null, "DodRealNameCallback.onRealNameSuccess");

        DodAccountActivity account = accountCenter();
        kit.tap(kit.screen(account, DodAccountCenterFragment.class), "dod_real_name_rl");
        Fragment shown = kit.screen(account, DodAccountRealNameAgainFragment.class);
        assertEquals("张三", text(shown, "dod_real_name_edt"));
        // The ID is shown masked: the first 3 characters, 11 asterisks, then characters 14 to 17,
        // giving 3 + 11 + 4 = 18 characters.
        assertEquals(ADULT.substring(0, 3) + "***********" + ADULT.substring(14), text(shown, "dod_id_card_edt"));
        // Once verified, the form only displays the details; its confirm button is invisible.
        assertEquals(View.INVISIBLE, view(shown, "dod_confirm_btn").getVisibility());
    }

    @Test
    public void aMinorIsToldAtOnceHowLongHeMayPlayToday() throws Exception {
        // Hours 0,24 allow login here, unlike the 0,0 that stops a minor at login below. Normal
        // and holiday days both allow 3600 s.
        kit.serverConfig("not_adult_service_interval=0,24&not_adult_normal_online_time=3600"
                + "&not_adult_holiday_online_time=3600");
        kit.start(AccountKit.newPhone());
        kit.oneKeyLogin();
        realNameForm(MINOR);
        kit.pump(() -> kit.realNameOk != null, "DodRealNameCallback.onRealNameSuccess");
        Fragment tip = kit.screen(kit.follow(DodFcmActivity.class), DodMaskTipsFragment.class);
        // 3600 s of daily play appears in the tip as 60 minutes.
        assertEquals(string("dod_account_not_adult_left_gametime", 60), text(tip, "dod_content_tips_tv"));
    }

    @Test
    public void nppaRealNameIsPendingUntilTheStatusQuerySaysVerified() throws Exception {
        kit.serverConfig("nppa_real_name=1&nppa_pending_seconds=1");
        kit.start(AccountKit.newPhone());
        kit.oneKeyLogin();
        kit.awaitLogin();
        realNameForm(ADULT);
        kit.pump(() -> kit.realNameOk != null, "DodRealNameCallback.onRealNameSuccess");
        // Right after the success callback the state is 2, not 1; it reaches 1 only after the
        // status query further down.
        assertEquals(2, DodUserManager.getInstance().getRealNameState());

        String token = kit.loginToken;
        // Polls the server's result endpoint directly until it answers ret 0, so that when the SDK
        // queries after the tap below, the check is already settled.
        kit.pump(() -> AccountKit.get("login/login_check_nppa_verify_result.php?token=" + token).contains("\"ret\":0"),
                "the server to settle the check");
        DodAccountActivity account = accountCenter();
        kit.tap(kit.screen(account, DodAccountCenterFragment.class), "dod_real_name_rl");
        // The tap on the real-name row comes first, and only then does the state move from 2 to 1,
        // so the pump follows the tap.
        kit.pump(() -> DodUserManager.getInstance().getRealNameState() == 1, "the status query");
        Fragment shown = kit.screen(account, DodAccountRealNameAgainFragment.class);
        assertEquals("张三", text(shown, "dod_real_name_edt"));
    }

    @Test
    public void nppaRealNameRefusedIsAFailureAndKeepsNoIdCard() throws Exception {
        kit.serverConfig("nppa_real_name=1");
        kit.start(AccountKit.newPhone());
        kit.oneKeyLogin();
        kit.awaitLogin();
        realNameForm(ADULT.substring(0, 17) + (ADULT.charAt(17) == '0' ? '1' : '0'));
        // Waits for either callback, so a wrong success ends the wait at once and fails the next
        // assert, rather than waiting on a failure that never comes.
        kit.pump(() -> kit.realNameFailed != null || kit.realNameOk != null, "DodRealNameCallback");
        assertNull(kit.realNameOk);
        // After a refused check the SDK holds an empty ID card, not the one that was typed.
        assertEquals("", DodUserManager.getInstance().getIdCard());
    }

    @Test
    public void customerServiceIsTheKefuWebPage() throws Exception {
        kit.start(null);
        DodSDKApi.showKeFuView(kit.game);
        DodCustomerActivity kefu = kit.follow(DodCustomerActivity.class);
        // The expected base URL is read from the server's config, and the assert message carries
        // the URL actually loaded.
        String url = new JSONObject(AccountKit.get("stub/config")).getString("kefu_url");
        WebView page = kefu.findViewById(ResourceUtils.getId(kefu, "webcontent"));
        // Only the prefix is compared: the device ID and appid, then whatever follows the trailing
        // &.
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().startsWith(url + "?uid=" + DodSdkUtils.getDeviceID() + "&appid=4749&"));
    }

    @Test
    public void customerServiceIsQiyuWhenTheServerEnablesIt() throws Exception {
        // With enable_qiyu=1, customer service opens UnicornServiceActivity, and the group id 77
        // reaches its group label.
        kit.serverConfig("enable_qiyu=1&qiyu_group_id=77");
        kit.start(null);
        DodSDKApi.showKeFuView(kit.game);
        UnicornServiceActivity qiyu = kit.follow(UnicornServiceActivity.class);
        View root = qiyu.getWindow().getDecorView();
        assertEquals("发起会话", ((TextView) root.findViewWithTag("unicorn_title")).getText().toString());
        assertTrue(((TextView) root.findViewWithTag("unicorn_group")).getText().toString().contains("77"));
    }

    /** Lets a minute of play time pass on the app's clock and waits until the server has it. */
    private void playUntil(String token, int seconds, long step) throws Exception {
        // idleFor moves the main looper's clock forward by step seconds and runs the work that
        // falls due in that time. The wait then compares the server's daily_online_time with the
        // running total, for example 60 after the first call with step 61.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step));
        kit.pump(() -> AccountKit.session(token).optInt("daily_online_time") == seconds, seconds + " s of play reported");
    }

    @Test
    public void aMinorsPlayTimeIsReportedEachMinuteWithATipAtTwoMinutesAndAnEnd() throws Exception {
        // A 240 s allowance shows as 4 minutes at login. After reports at 60 s and 120 s, the
        // 2-minutes-left tip appears, and the report at 240 s brings the end screen.
        kit.serverConfig("not_adult_service_interval=0,24&not_adult_normal_online_time=240"
                + "&not_adult_holiday_online_time=240");
        String phone = AccountKit.newPhone();
        // The phone is registered on the server with MINOR's ID before the app starts, and the
        // token returned is the one whose session accumulates the play time.
        String token = kit.verifiedOnServer(phone, MINOR);
        kit.start(phone);
        kit.oneKeyLogin();
        kit.awaitLogin();
        Fragment atLogin = kit.screen(kit.follow(DodFcmActivity.class), DodMaskTipsFragment.class);
        assertEquals(string("dod_account_not_adult_left_gametime", 4), text(atLogin, "dod_content_tips_tv"));

        // After the first report, at 60 s, no activity has been started: 3 minutes left gets no
        // tip.
        playUntil(token, 60, 61);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        playUntil(token, 120, 60);
        Fragment tip = kit.screen(kit.follow(DodFcmActivity.class), DodMaskTipsFragment.class);
        assertEquals(string("dod_account_not_adult_left_gametime", 2), text(tip, "dod_content_tips_tv"));
        playUntil(token, 180, 60);
        playUntil(token, 240, 60);
        // At 240 s the allowance is used up. The full-time screen comes in DodRealNameActivity,
        // and its upgrade-account link is hidden.
        Fragment end = kit.screen(kit.follow(DodRealNameActivity.class), DodFcmFullOnlineTimeFragment.class);
        assertEquals(string("dodsdk_not_adult_invaild_tips"), text(end, "dod_content_tv"));
        assertEquals(View.GONE, view(end, "dod_update_account_tv").getVisibility());
        // The posted task is awaited as a marker for the last online-time reply; after it, the
        // check confirms that no second time-up screen was started.
        AtomicBoolean replied = new AtomicBoolean();
        DodSdkEngine.post(() -> replied.set(true));
        kit.pump(replied::get, "the last online-time reply");
        assertNull("one time-up screen", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aMinorOutsideTheAllowedHoursIsStoppedAtLogin() throws Exception {
        // With 0,0 as the allowed hours, the minor is stopped at login with a toast, and the game
        // never gets a uin.
        kit.serverConfig("not_adult_service_interval=0,0");
        String phone = AccountKit.newPhone();
        kit.verifiedOnServer(phone, MINOR);
        kit.start(phone);
        kit.oneKeyLogin();
        Fragment stop = kit.screen(kit.follow(DodRealNameActivity.class), DodFcmFullOnlineTimeFragment.class);
        assertEquals(View.GONE, view(stop, "dod_update_account_tv").getVisibility());
        assertEquals(string("dodsdk_not_in_login_time_text"), ShadowToast.getTextOfLatestToast());
        assertNull(kit.loginUin);
    }

    @Test
    public void anAccountPendingDeletionGetsItsTipAtLogin() throws Exception {
        kit.serverConfig("need_realname=0");
        String phone = AccountKit.newPhone();
        String uin = kit.registerOnServer(phone, "secret123").getString("uin");
        // 24*3600 + 3600 + 90 = 90090 s, which is 1 day, 1 hour, 1 minute and 30 s; the tip shows
        // whole units only, so it reads 1天1小时1分钟.
        AccountKit.get("stub/cancel?uin=" + uin + "&seconds=" + (24 * 3600 + 3600 + 90));
        kit.start(phone);
        DodLoginActivity login = kit.oneKeyLogin();
        Fragment tip = kit.screen(login, DodAccountSecuriLoginTipsFragment.class);
        assertEquals(string("dod_account_protect_tips") + "1天1小时1分钟", text(tip, "dod_content_tips_tv"));
        // the other button leads to the account security page
        kit.tap(tip, "dod_cancel");
        Fragment security = kit.screen(login, DodAccountSecurityFragment.class);
        // The security page loads the cancellation help page for this uin with the appid, and
        // further parameters follow the trailing &.
        assertTrue(shadowOf((WebView) view(security, "webcontent")).getLastLoadedUrl()
                .startsWith("http://apiv2.sdk.example/help/cancellation/index.html?uin=" + uin + "&appid=4749&"));
    }
}
