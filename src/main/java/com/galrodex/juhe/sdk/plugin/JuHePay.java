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
            JSONObject data = new JSONObject();
            data.put("product_id", params.getProductId());
            data.put("app_order_id", params.getOrderID());
            data.put("price", params.getPrice());
            data.put("product_name", params.getProductName());
            data.put("product_number", String.valueOf(params.getBuyNum()));
            data.put("extra_info", params.getExtension());
            DodSDKApi.pay(FenriDor.getInstance().getContext(), data);
        } catch (Exception e) {
            Log.e(TAG, "pay failed", e);
            FenriDor.getInstance().onResult(11, e.getMessage());
        }
    }
}
