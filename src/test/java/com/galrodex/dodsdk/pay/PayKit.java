package com.galrodex.dodsdk.pay;

import android.view.View;
import android.widget.TextView;

import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.DodTestKit;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.view.activity.DodLoginActivity;
import com.galrodex.dodsdk.view.activity.DodPayActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/**
 * A game with a logged-in player who pays: DodSDKApi.init and login (quick login with the token of an
 * account made and verified on the stand-in server), then DodSDKApi.pay with the JSON a game sends.
 */
final class PayKit extends DodTestKit {
    /**
     * Unique per kit, so no order made by an earlier test on the same server matches this one.
     */
    final String appOrderId = "g" + System.nanoTime();

    /** Starts the game and logs in a new player of this age, verified with a real name. */
    void startLoggedIn(int age) throws Exception {
        // Both pay buttons are shown, whatever an earlier test left in these static flags.
        DodCoreConfig.HiddenAliPay = false;
        DodCoreConfig.HiddenWxPay = false;
        start("5e1f0a2b3c4d5e70", null);
        // Born age years and one day ago, so the age is already reached on any date. A new phone
        // each time makes a new account.
        String token = verifiedOnServer(newPhone(), idCard(LocalDate.now().minusYears(age).minusDays(1)));
        // commit writes the token before login, which reads it to log in quickly with no input on
        // screen.
        DodCache.getInstance().getDodSharedPreferences().edit().putString("token", token).commit();
        DodSDKApi.login(game, null);
        // The login screen must be run for the quick login to complete.
        follow(DodLoginActivity.class);
        awaitLogin();
    }

    /** A logged-in adult: the game asks to pay this price and the pay screen comes up. */
    DodPayActivity payScreen(String price) throws Exception {
        startLoggedIn(30);
        DodSDKApi.pay(game, order(price));
        return follow(DodPayActivity.class);
    }

    /** The game asks to pay, as in its own order: product 1001 "60 gems" for 6 yuan. */
    JSONObject order(String price) throws Exception {
        return new JSONObject().put("product_id", "1001").put("app_order_id", appOrderId).put("price", price)
                .put("product_name", "60 gems").put("product_number", "1").put("extra_info", "server 1");
    }

    /** The order's state on the server: ret 0 paid, 1 unpaid, 2 no such order. */
    int orderState() throws Exception {
        return new JSONObject(get("charge/check_order_success.php?app_order_id=" + appOrderId)).getInt("ret");
    }

    /** The text of the SDK's own toast (its toast_message view) shown last. */
    static String toastText() {
        View toast = ShadowToast.getLatestToast().getView();
        return ((TextView) view(toast, "toast_message")).getText().toString();
    }
}
