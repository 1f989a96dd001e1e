package com.galrodex.juhe.sdk.plugin;

import android.util.Log;

import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.juhe.sdk.FenriDor;
import com.galrodex.juhe.sdk.PayParams;

import org.json.JSONObject;

/**
 * Pay calls of the game, handed to the Dod pay screen.
 */
public class JuHePay {

    private static final String TAG = "JuHePay";
    private static JuHePay instance;

    public static JuHePay getInstance() {
        if (instance == null) {
            instance = new JuHePay();
        }
        return instance;
    }

    public void pay(PayParams params) {
        try {
            // DodUserManager.pay reads every key with getString: a null would drop the key.
            JSONObject data = new JSONObject();
            data.put("product_id", text(params.getProductId()));
            data.put("app_order_id", text(params.getOrderID()));
            data.put("price", text(params.getPrice()));
            data.put("product_name", text(params.getProductName()));
            data.put("product_number", String.valueOf(params.getBuyNum()));
            data.put("extra_info", text(params.getExtension()));
            DodSDKApi.pay(FenriDor.getInstance().getContext(), data);
        } catch (Exception e) {
            Log.e(TAG, "pay failed", e);
            FenriDor.getInstance().onResult(11, e.getMessage());
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
