/*
 * Checks how a WeChat pay result, arriving while the pay screen is open, becomes the game's
 * DodPayCallback. Before each test the kit logs in an adult and opens the pay screen.
 * weChatAnswers then builds a PayResp with the given error code and sends it through the WeChat
 * SDK's MMessageActV2 channel. It resolves the started intent through the manifest alias and runs
 * DodPayEntryActivity with it. Each test then reads what the kit recorded: success with an empty
 * string, or cancel with a toast naming the reason.
 */
package com.galrodex.dodsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.galrodex.dodsdk.view.activity.DodPayActivity;
import com.galrodex.dodsdk.view.activity.DodPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * WeChat hands its pay result to com.melverix.hnyy.wxapi.WXPayEntryActivity (the alias of
 * DodPayEntryActivity) while the pay screen is open; the game hears the matching DodPayCallback.
 */
@RunWith(RobolectricTestRunner.class)
public class DodWxPayResultTest {
    private final PayKit kit = new PayKit();
    private DodPayActivity pay;

    @Before
    public void openPayScreen() throws Exception {
        pay = kit.payScreen("6");
    }

    @After
    public void tearDown() throws Exception {
        kit.close();
    }

    /** The result as WeChat sends it, through the SDK's message channel, to the app's entry activity. */
    private void weChatAnswers(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.prepayId = "wx" + kit.appOrderId;
        Bundle b = new Bundle();
        // toBundle writes the response's fields first; the token key is added to the same bundle
        // afterwards.
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = pay.getPackageName();
        // This is the class name the message is addressed to, which resolves through the alias
        // checked below rather than to a class of its own.
        args.targetClassName = pay.getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "pay";
        args.bundle = b;
        args.launchMode = 0;
        assertTrue(MMessageActV2.send(kit.game, args));
        Intent sent = kit.started(args.targetClassName);
        // the alias in the manifest leads to the SDK's entry activity
        ActivityInfo entry = pay.getPackageManager().resolveActivity(sent, 0).activityInfo;
        assertEquals(DodPayEntryActivity.class.getName(), entry.targetActivity);
        // Every test goes through here, so in each case, success or cancel, the pay screen must
        // have finished once the entry activity has handled the result.
        kit.follow(DodPayEntryActivity.class, sent);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void success() throws Exception {
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals("", kit.paySuccess);
        assertNull(kit.payCancel);
    }

    @Test
    public void userCancel() throws Exception {
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals("", kit.payCancel);
        // The brackets after the message are empty, unlike the Alipay cancel, which shows 6001 in
        // them.
        assertEquals("支付已取消()", PayKit.toastText());
        assertNull(kit.paySuccess);
    }

    @Test
    public void authDenied() throws Exception {
        weChatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals("", kit.payCancel);
        assertEquals("微信授权被拒绝()", PayKit.toastText());
        assertNull(kit.paySuccess);
    }
}
