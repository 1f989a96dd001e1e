/*
 * Drives the Dod pay screen end to end through PayKit. Each test logs a player in, has the game
 * call DodSDKApi.pay with an order JSON, taps a pay button, then checks three things: which
 * DodPayCallback the kit recorded, the toast, and the order's state on the server (0 paid, 1
 * unpaid, 2 no such order). Alipay answers are set on PayTask before the tap. WeChat H5 is
 * followed by reading the hidden WebView's URL, fetching it and handing the weixin link back to
 * the WebView's client. JUnit builds a new test instance, and so a new PayKit, for each test, and
 * tearDown closes it.
 */
package com.galrodex.dodsdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.util.ResourceUtils;
import com.galrodex.dodsdk.view.activity.DodPayActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The Dod pay screen from DodSDKApi.pay to DodPayCallback, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DodPayJobsTest {
    private final PayKit kit = new PayKit();

    @After
    public void tearDown() throws Exception {
        kit.close();
    }

    @Test
    public void screenShowsProductAndAlipayUnpaidCancels() throws Exception {
        // payScreen logs in a 30-year-old, so no minor's limit applies, and returns the
        // DodPayActivity that the pay call started.
        DodPayActivity pay = kit.payScreen("6");
        assertEquals("60 gems", ((TextView) PayKit.view(pay, "dod_payment_productName")).getText().toString());
        assertEquals("6", ((TextView) PayKit.view(pay, "dod_payment_price")).getText().toString());
        assertEquals("¥", ((TextView) PayKit.view(pay, "dod_payment_priceUnit")).getText().toString());
        // No answer is set on PayTask before this tap, and the test expects the result 6001 to
        // reach onPayCancel.
        kit.tap(pay, "dod_payment_bt_zfb");
        kit.pump(() -> kit.payCancel != null, "DodPayCallback.onPayCancel");
        assertEquals("6001", kit.payCancel);
        assertNull(kit.paySuccess);
        // A cancelled Alipay pay leaves the order made but unpaid (1), unlike closing the screen
        // in the last test, which leaves no order (2).
        assertEquals(1, kit.orderState());
        assertEquals("支付失败(6001)", PayKit.toastText());
    }

    @Test
    public void alipayPaidSucceeds() throws Exception {
        DodPayActivity pay = kit.payScreen("6");
        // The answer must be in place before the tap, because the tap is what runs PayTask.
        PayTask.setNextAnswer("9000", "paid");
        kit.tap(pay, "dod_payment_bt_zfb");
        kit.pump(() -> kit.paySuccess != null, "DodPayCallback.onPaySuccess");
        // the Alipay order the server made for the game's order id is what Alipay was given
        assertTrue(kit.paySuccess, kit.paySuccess.contains("app_order_id=" + kit.appOrderId + "&total_amount=6"));
        assertNull(kit.payCancel);
    }

    @Test
    public void aSecondPayTapWithinTwoSecondsKeepsTheOrder() throws Exception {
        DodPayActivity pay = kit.payScreen("6");
        DodSDKApi.pay(kit.game, kit.order("6")); // the game's pay button tapped again: rejected
        PayTask.setNextAnswer("9000", "paid");
        kit.tap(pay, "dod_payment_bt_zfb");
        // Waiting on either callback means a cancelled order fails the assertion below with both
        // values shown, instead of timing out.
        kit.pump(() -> kit.paySuccess != null || kit.payCancel != null, "DodPayCallback");
        assertTrue(kit.paySuccess + " / " + kit.payCancel,
                kit.paySuccess != null && kit.paySuccess.contains("app_order_id=" + kit.appOrderId));
    }

    @Test
    public void payWithoutALoginCancelsAndOpensNoScreen() throws Exception {
        // Only start is called, not startLoggedIn, so no player is logged in. pay must then answer
        // onPayCancel with an empty string within the call, since the assertion follows with no
        // pump, and it must start no activity.
        kit.start("5e1f0a2b3c4d5e70", null);
        DodSDKApi.pay(kit.game, kit.order("6"));
        assertEquals("", kit.payCancel);
        assertNull(PayKit.nextStarted());
    }

    @Test
    public void nativeWeChatWithoutTheAppSaysSo() throws Exception {
        DodPayActivity pay = kit.payScreen("6");
        // The wxpay meta-data flag is set on the app's own package info after the screen is up,
        // which sends the WeChat button down the native app path instead of the H5 one used in the
        // next test.
        PackageInfo app = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pay.getPackageName());
        app.applicationInfo.metaData.putBoolean("wxpay", true);
        kit.tap(pay, "dod_payment_bt_wx");
        assertEquals(pay.getString(ResourceUtils.getStringId(pay, "dodsdk_pay_weixin_notinstall")),
                ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());
        // State 2 means no order was made: the missing app is found before any order reaches the
        // server.
        assertEquals(2, kit.orderState());
    }

    @Test
    public void weChatH5OrderPolledUntilPaid() throws Exception {
        DodPayActivity pay = kit.payScreen("6");
        // Taken before the tap, so the 6 s wait below is measured from it.
        long tapped = System.currentTimeMillis();
        kit.tap(pay, "dod_payment_bt_wx");
        // the screen builds its hidden WebView in code and never attaches it
        Field f = DodPayActivity.class.getDeclaredField("m_webView");
        f.setAccessible(true);
        WebView web = (WebView) f.get(pay);
        // The shadow keeps the last URL the screen loaded: the WeChat H5 order request carrying
        // the game's order id and the price.
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(DodCoreConfig.URL + "charge/wx/wx_create_order_h5_direct.php?"));
        assertTrue(url, url.contains("app_order_id=" + kit.appOrderId) && url.contains("price=6"));
        // what the WebView fetches: the server makes the order and sends the page on to WeChat
        String page = PayKit.get(url, DodCoreConfig.URL);
        // Cuts out the first weixin: link, up to its closing double quote. If the page carries
        // none, indexOf gives -1 and substring throws.
        String wx = page.substring(page.indexOf("weixin://"), page.indexOf('"', page.indexOf("weixin://")));
        // Hands the link to the screen's WebViewClient as a page redirect would. The client must
        // start an activity with the link as its data and finish the pay screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, wx);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(wx, opened.getDataString());
        assertTrue(pay.isFinishing());
        // the poll 5 s after the tap finds the order unpaid
        kit.pump(() -> System.currentTimeMillis() - tapped > 6000, "second poll");
        assertNull(kit.paySuccess);
        assertEquals(1, kit.orderState());
        // Marks the order paid on the server. The screen has already finished, so only its running
        // poll can turn this into onPaySuccess, here with an empty string.
        PayKit.get("stub/pay?app_order_id=" + kit.appOrderId);
        kit.pump(() -> kit.paySuccess != null, "DodPayCallback.onPaySuccess");
        assertEquals("", kit.paySuccess);
    }

    @Test
    public void minorOverTheLimitSeesTheLimitPanel() throws Exception {
        kit.serverConfig("not_adult_service_interval=0,24"); // any hour of the run
        kit.startLoggedIn(12);
        // A price of 68 is over the single-payment limit of 50, so the screen opens on the tips
        // mask with the pay panel hidden, and no order reaches the server (state 2).
        DodSDKApi.pay(kit.game, kit.order("68"));
        DodPayActivity pay = kit.follow(DodPayActivity.class);
        assertEquals(View.VISIBLE, PayKit.view(pay, "mask_tips_bg").getVisibility());
        assertEquals(View.INVISIBLE, PayKit.view(pay, "paypanl").getVisibility());
        assertEquals("single payment over the limit of 50",
                ((TextView) PayKit.view(pay, "tips_txt")).getText().toString());
        assertEquals(2, kit.orderState());
    }

    @Test
    public void closingTheScreenCancels() throws Exception {
        DodPayActivity pay = kit.payScreen("6");
        // Closing answers onPayCancel with an empty string at once, without a pump, and no order
        // is made.
        kit.tap(pay, "close_lr");
        assertEquals("", kit.payCancel);
        assertTrue(pay.isFinishing());
        assertEquals(2, kit.orderState());
    }
}
