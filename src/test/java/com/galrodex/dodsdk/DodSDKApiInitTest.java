/*
 * These tests check that DodSDKApi.init reports success and that the login and fcm configs fetched
 * from the server end up in DodCoreConfig's static flags, where the pay screen reads them. Each
 * test changes the server's config through stubConfig, and the @After call puts it back, since the
 * server keeps that config across tests. Before each call the flags are set to the values the
 * server will overturn, so a passing assertion shows the fetch really happened.
 */
package com.galrodex.dodsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.callback.DodInitCallback;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.activity.DodPayActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import xh.XHTestSupport;

/** DodSDKApi.init against the stand-in Dod server: the server's login and fcm config reach the SDK. */
@RunWith(RobolectricTestRunner.class)
public class DodSDKApiInitTest {
    @After
    public void restoreServerConfig() throws Exception {
        // reset=1 puts the server's config back, so what one test set does not reach the next.
        stubConfig("reset=1");
    }

    @Test
    public void initReachesSuccessAndAppliesServerConfig() throws Exception {
        stubConfig("block_pay_type=alipay&block_login_type=flash&guest_total_time=1800");
        // These start as the opposite of what the server is set to answer. The assertions can then
        // pass only once the fetched config has been applied.
        DodCoreConfig.HiddenAliPay = false;
        DodCoreConfig.HiddenWxPay = false;
        DodCoreConfig.LoginTypeFlash = true;

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        DodTestKit.androidId("5e1f2a3b4c5d6e7f");
        // A one-element array, so the anonymous callback can set the flag.
        final boolean[] initOk = {false};
        DodTestKit kit = new DodTestKit();
        DodSDKApi.init(game, "1001", true, new DodInitCallback() {
            @Override
            public void onInitSuccess() {
                initOk[0] = true;
            }

            @Override
            public void onInitFailure(String msg) {
                fail(msg);
            }
        }, kit, kit);
        // This is checked right after init returns, without waiting, so onInitSuccess has already
        // run by then.
        assertTrue(initOk[0]);

        // both configs are fetched on the engine thread
        XHTestSupport.await(10000, () -> DodCoreConfig.HiddenAliPay && DodCoreConfig.guest_total_time == 1800);
        assertEquals(1800, DodCoreConfig.guest_total_time);
        assertTrue(DodCoreConfig.HiddenAliPay);
        assertFalse(DodCoreConfig.HiddenWxPay);
        // Flash login is blocked by the server, while guest login stays allowed.
        assertFalse(DodCoreConfig.LoginTypeFlash);
        assertTrue(DodCoreConfig.LoginTypeGuest);

        // the pay screen offers only what is not blocked
        DodPayActivity pay = Robolectric.buildActivity(DodPayActivity.class).setup().get();
        // The Alipay button is hidden because alipay is blocked, while WeChat Pay stays visible.
        assertEquals(View.INVISIBLE, pay.findViewById(ResourceUtils.getId(pay, "dod_payment_bt_zfb")).getVisibility());
        assertEquals(View.VISIBLE, pay.findViewById(ResourceUtils.getId(pay, "dod_payment_bt_wx")).getVisibility());
    }

    @Test
    public void blockedLoginTypesApplyWhenNoPayTypeIsBlocked() throws Exception {
        stubConfig("block_pay_type=&block_login_type=flash");
        DodCoreConfig.LoginTypeFlash = true;
        DodTestKit kit = new DodTestKit();
        // A fresh install with no SIM line number, and the game inits the SDK.
        kit.start("5e1f2a3b4c5d6e7f", null);
        // the server answers an empty block_pay_type list
        assertTrue(XHTestSupport.await(10000, () -> !DodCoreConfig.LoginTypeFlash));
        // close does not reset the server here, since stubConfig leaves configChanged unset; the
        // @After method does that instead.
        kit.close();
    }

    /** The stand-in server's own config call: sets the given key=value pairs, answers the whole config. */
    private static JSONObject stubConfig(String query) throws Exception {
        // Goes to DebugHostUrl rather than DodCoreConfig.URL, with no Referer header; the reply is
        // parsed as the whole config.
        return new JSONObject(DodTestKit.get(DodCoreConfig.DebugHostUrl + "stub/config?" + query, null));
    }
}
