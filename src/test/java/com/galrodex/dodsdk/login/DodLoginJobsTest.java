/*
 * Covers each way to sign in, through LoginKit. The game calls DodSDKApi.login with
 * kit.customParams, and the test follows the activities the SDK starts. It types into fields and
 * taps buttons by their resource names, and reads each SMS code from the server. Most tests finish
 * in kit.assertLoggedIn, which waits for the login callback and checks the uin, token, phone and
 * the custom params against the server's session. The two failure tests check instead that
 * loginUin stays null. Server behaviour is set through kit.serverConfig before kit.start, and
 * tearDown closes the kit after each test.
 */
package com.galrodex.dodsdk.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.chuanglan.shanyan_sdk.ShanYanAuthActivity;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.view.activity.DodAccountActivity;
import com.galrodex.dodsdk.view.activity.DodFcmActivity;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.view.fragment.DodGuestMobileBindFragment;
import com.galrodex.dodsdk.view.fragment.DodGuestUpGradeTipsFragment;
import com.galrodex.dodsdk.view.fragment.DodLoginActiveFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileCodeFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileLoginFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileReSetPasswordFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileRegisterFragment;
import com.galrodex.dodsdk.view.fragment.DodMobileVerifyPwdFragment;
import com.galrodex.dodsdk.view.fragment.DodQuickLoginFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Every way to sign in on the Dod login screens, from DodSDKApi.login to DodLoginCallback. */
@RunWith(RobolectricTestRunner.class)
public class DodLoginJobsTest {
    /**
     * A new kit for every test instance; its customParams object is what login passes and what the
     * callbacks must hand back.
     */
    private final LoginKit kit = new LoginKit();

    @After
    public void tearDown() throws Exception {
        kit.close();
    }

    /** No saved login and no SIM number: the SMS-code screen is where the player lands. */
    private Fragment phoneScreen(DodLoginActivity login) throws Exception {
        return kit.screen(login, DodMobileLoginFragment.class);
    }

    /**
     * The password screen is reached through the SMS screen's account-login row, after kit.agree
     * on that screen. Registration and password reset both start from it.
     */
    private Fragment passwordScreen(DodLoginActivity login) throws Exception {
        Fragment sms = phoneScreen(login);
        kit.agree(sms);
        kit.tap(sms, "dod_account_login_ll");
        return kit.screen(login, DodMobileVerifyPwdFragment.class);
    }

    @Test
    public void registerWithPhoneCodeAndPassword() throws Exception {
        kit.start(null);
        DodLoginActivity login = kit.login();
        kit.tap(passwordScreen(login), "dod_login_register_tv");
        // The register screen names its code field dod_mobile_code_edt and its button
        // dod_get_verify_code_tv, not the names the SMS screen uses.
        Fragment reg = kit.screen(login, DodMobileRegisterFragment.class);
        String phone = LoginKit.newPhone();
        kit.type(reg, "dod_mobile_edt", phone);
        kit.tap(reg, "dod_get_verify_code_tv");
        kit.type(reg, "dod_mobile_code_edt", kit.smsCode(phone));
        kit.type(reg, "dod_password_edt", "secret123");
        kit.type(reg, "dod_pwd_confirm_edit", "secret123");
        kit.tap(reg, "dod_register_btn");
        kit.assertLoggedIn(phone);
    }

    @Test
    public void smsCodeLogin() throws Exception {
        kit.start(null);
        String phone = LoginKit.newPhone();
        kit.smsLogin(phoneScreen(kit.login()), phone);
        kit.assertLoggedIn(phone);
    }

    /** The code typed before the number is cleared and typed again: login opens again. */
    @Test
    public void smsCodeLoginAfterTheNumberIsTypedAgain() throws Exception {
        kit.start(null);
        Fragment sms = phoneScreen(kit.login());
        String phone = LoginKit.newPhone();
        kit.type(sms, "dod_mobile_edt", phone);
        kit.tap(sms, "dod_mobile_get_verify_code_tv");
        kit.type(sms, "dod_mobile_verify_code_edt", kit.smsCode(phone));
        kit.type(sms, "dod_mobile_edt", "");
        kit.type(sms, "dod_mobile_edt", phone);
        kit.agree(sms);
        kit.tap(sms, "dod_login_btn");
        kit.assertLoggedIn(phone);
    }

    @Test
    public void phoneAndPasswordLogin() throws Exception {
        kit.start(null);
        String phone = LoginKit.newPhone();
        // The account exists on the server before the app starts, so the password login must
        // return the uin the server gave at registration.
        String uin = kit.registerOnServer(phone, "secret123").getString("uin");
        Fragment pwd = passwordScreen(kit.login());
        kit.type(pwd, "dod_account_edt", phone);
        kit.type(pwd, "dod_password_edt", "secret123");
        kit.tap(pwd, "dod_account_login_tv");
        assertEquals(uin, kit.assertLoggedIn(phone));
    }

    @Test
    public void guestLoginThenBindPhone() throws Exception {
        // without the server's real-name demand, binding the phone is the last step before the game is told
        kit.serverConfig("need_realname=0");
        kit.start(null);
        Fragment sms = phoneScreen(kit.login());
        kit.agree(sms);
        kit.tap(sms, "dod_guest_login_ll");
        // a guest without a phone is offered to bind one before the game is told
        DodFcmActivity offer = kit.follow(DodFcmActivity.class);
        kit.tap(kit.screen(offer, DodGuestUpGradeTipsFragment.class), "dod_update_account_tv");
        // Tapping bind on the offer does not finish the login yet.
        assertNull(kit.loginUin);
        Fragment bind = kit.screen(offer, DodGuestMobileBindFragment.class);
        String phone = LoginKit.newPhone();
        kit.type(bind, "dod_mobile_edt", phone);
        kit.agree(bind);
        kit.tap(bind, "dod_mobile_get_verify_code_tv");
        kit.type(bind, "dod_code_edt", kit.smsCode(phone));
        kit.tap(bind, "dod_confirm_btn");
        // The login the game finally receives carries the phone just bound.
        kit.assertLoggedIn(phone);
    }

    @Test
    public void quickLoginOnNextStartWithSavedToken() throws Exception {
        kit.start(null);
        String phone = LoginKit.newPhone();
        kit.smsLogin(phoneScreen(kit.login()), phone);
        String uin = kit.assertLoggedIn(phone);
        String token = kit.loginToken;

        // restart keeps what was saved, so the next login signs in without any typing.
        kit.restart();
        DodLoginActivity login = kit.login();
        assertEquals(uin, kit.assertLoggedIn(phone));
        assertEquals(token, kit.loginToken);
        // Fragments are looked up by class name as their tag: the quick-login fragment is present
        // and the SMS screen is not.
        assertNull(login.getFragmentManager().findFragmentByTag(DodMobileLoginFragment.class.getName()));
        assertNotNull(login.getFragmentManager().findFragmentByTag(DodQuickLoginFragment.class.getName()));
    }

    @Test
    public void oneKeyLoginWithTheSimNumber() throws Exception {
        String line = LoginKit.newPhone();
        kit.start(line);
        kit.login();
        // With a SIM number, login goes to the one-key page, where the privacy box is tapped
        // before the login button.
        ShanYanAuthActivity auth = kit.follow(ShanYanAuthActivity.class);
        View root = auth.getWindow().getDecorView();
        kit.tap(root.findViewWithTag("shanyan_privacy"));
        kit.tap(root.findViewWithTag("shanyan_login"));
        kit.assertLoggedIn(line);
    }

    @Test
    public void oneKeyPageOtherLoginRow() throws Exception {
        kit.start(LoginKit.newPhone());
        kit.login();
        ShanYanAuthActivity auth = kit.follow(ShanYanAuthActivity.class);
        // the custom views ConfigUtils adds come last; the bottom one is the "other login" row
        ViewGroup page = (ViewGroup) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0);
        kit.tap(page.getChildAt(page.getChildCount() - 1));
        // The other-login row closes the one-key page and opens DodAccountActivity, where SMS
        // login works as it does on the login screen.
        assertTrue(auth.isFinishing());
        DodAccountActivity other = kit.follow(DodAccountActivity.class);
        String phone = LoginKit.newPhone();
        kit.smsLogin(kit.screen(other, DodMobileLoginFragment.class), phone);
        kit.assertLoggedIn(phone);
    }

    @Test
    public void resetPasswordThenLogin() throws Exception {
        kit.start(null);
        String phone = LoginKit.newPhone();
        String uin = kit.registerOnServer(phone, "oldpass1").getString("uin");
        DodLoginActivity login = kit.login();
        kit.tap(passwordScreen(login), "dod_forget_password_tv");
        Fragment reset = kit.screen(login, DodMobileReSetPasswordFragment.class);
        kit.type(reset, "dod_mobile_edt", phone);
        kit.tap(reset, "mobile_get_verify_code_btn");
        String code = kit.smsCode(phone);
        // Picks a code that is sure to differ from the real one: 000000, or 111111 when the real
        // code is 000000.
        kit.type(reset, "edt_login_code", code.equals("000000") ? "111111" : "000000");
        kit.type(reset, "dod_pwd_edt", "newpass1");
        kit.type(reset, "dod_pwd_confirm_edt", "newpass1");
        kit.tap(reset, "get_button");
        kit.pump(() -> "wrong or expired verification code".equals(ShadowToast.getTextOfLatestToast()),
                "the server's message");
        // The wrong code left the reset screen open with the server's message, and the same screen
        // now takes the right code.
        kit.type(reset, "edt_login_code", code);
        kit.tap(reset, "get_button");
        // with the new password set, the player is back on the password screen
        kit.pump(() -> !reset.isAdded(), "reset screen closed");
        Fragment pwd = kit.screen(login, DodMobileVerifyPwdFragment.class);
        kit.type(pwd, "dod_account_edt", phone);
        kit.type(pwd, "dod_password_edt", "newpass1");
        kit.tap(pwd, "dod_account_login_tv");
        assertEquals(uin, kit.assertLoggedIn(phone));
    }

    @Test
    public void activationCodeWhenTheServerAsks() throws Exception {
        // The code is 'A' followed by a fresh phone number from its fifth character on; the same
        // string goes to the server in active_codes.
        String code = "A" + LoginKit.newPhone().substring(4);
        kit.serverConfig("need_active=1&active_codes=" + code);
        kit.start(null);
        DodLoginActivity login = kit.login();
        String phone = LoginKit.newPhone();
        kit.smsLogin(phoneScreen(login), phone);
        Fragment active = kit.screen(login, DodLoginActiveFragment.class);
        // SMS login went through, but the activation screen holds the login back until the code is
        // confirmed.
        assertNull(kit.loginUin);
        kit.type(active, "dod_active_active_code_edit", code);
        kit.tap(active, "dod_active_confirm_btn");
        kit.assertLoggedIn(phone);
    }

    @Test
    public void captchaWhenTheServerAnswersRet50() throws Exception {
        kit.start(null);
        // The captcha page URL arrives in login_config, so the test waits for it before anything
        // asks for a code.
        kit.pump(() -> !DodCoreConfig.CaptchaUrl.isEmpty(), "captcha_url from login_config");
        String phone = LoginKit.newPhone();
        // a code was asked for this phone a moment ago, so the server wants the captcha first
        LoginKit.get("login/login_mobile_send_sms_captcha.php?mobile=" + phone);
        kit.smsCode(phone);
        DodLoginActivity login = kit.login();
        Fragment sms = phoneScreen(login);
        kit.type(sms, "dod_mobile_edt", phone);
        kit.tap(sms, "dod_mobile_get_verify_code_tv");

        Fragment captcha = kit.screen(login, DodMobileCodeFragment.class);
        WebView page = (WebView) LoginKit.view(captcha, "web_view");
        // The captcha fragment's WebView loads exactly the configured captcha URL.
        assertEquals(DodCoreConfig.CaptchaUrl, shadowOf(page).getLastLoadedUrl());
        // what the captcha page hands over when the player has solved it
        ((DodMobileCodeFragment.JsBridgeUtils) shadowOf(page).getJavascriptInterface("jsBridge"))
                .getData("{\"ret\":0,\"randstr\":\"r" + phone + "\",\"ticket\":\"t" + phone + "\"}");
        // After the solved captcha goes to the jsBridge, the code is read again, so it is the code
        // from this latest send; the captcha screen is no longer visible.
        String code = kit.smsCode(phone);
        assertFalse(captcha.isVisible());
        kit.type(sms, "dod_mobile_verify_code_edt", code);
        kit.agree(sms);
        kit.tap(sms, "dod_login_btn");
        kit.assertLoggedIn(phone);
    }

    @Test
    public void backCancelsTheLogin() throws Exception {
        kit.start(null);
        DodLoginActivity login = kit.login();
        phoneScreen(login);
        login.onBackPressed();
        // idle runs the work queued by the back press, so the cancel callback has fired before the
        // checks.
        kit.idle();
        // The cancel callback gets back the same object the game passed to login.
        assertSame(kit.customParams, kit.cancelParams);
        assertTrue(login.isFinishing());
        assertNull(kit.loginUin);
    }

    @Test
    public void wrongCodeShowsTheServerMessageAndStays() throws Exception {
        kit.start(null);
        DodLoginActivity login = kit.login();
        Fragment sms = phoneScreen(login);
        String phone = LoginKit.newPhone();
        kit.type(sms, "dod_mobile_edt", phone);
        kit.tap(sms, "dod_mobile_get_verify_code_tv");
        // Same choice as in the reset test: 000000, or 111111 when the real code is 000000.
        String wrong = kit.smsCode(phone).equals("000000") ? "111111" : "000000";
        kit.type(sms, "dod_mobile_verify_code_edt", wrong);
        kit.agree(sms);
        kit.tap(sms, "dod_login_btn");
        kit.pump(() -> "wrong or expired verification code".equals(ShadowToast.getTextOfLatestToast()),
                "the server's message");
        // The wrong code keeps the SMS screen up and the activity open, and the game gets no
        // login.
        assertTrue(sms.isVisible());
        assertFalse(login.isFinishing());
        assertNull(kit.loginUin);
    }
}
