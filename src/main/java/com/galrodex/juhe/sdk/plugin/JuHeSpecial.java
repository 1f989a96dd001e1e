package com.galrodex.juhe.sdk.plugin;

import android.app.Activity;
import android.util.Log;

import com.fenridor.ad.IDodAD;
import com.galrodex.dodsdk.DodSDKApi;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.juhe.sdk.FenriDor;
import com.galrodex.juhe.sdk.SDKParams;
import com.galrodex.juhe.sdk.UserExtraData;

/**
 * Calls by name:
 * showKeFuView; payInfo (goodId, goodName, orderId, gameOrderId, price);
 * PrepareGameLoadAd (rewardIds, interstitialIds: JSON arrays of placement ids);
 * ShowVideoAD (param: the ad JSON with CodeId).
 */
public class JuHeSpecial {

    private static final String TAG = "JuHeSpecial";
    private static JuHeSpecial instance;

    public static JuHeSpecial getInstance() {
        if (instance == null) {
            instance = new JuHeSpecial();
        }
        return instance;
    }

    public void callSpecialFunc(Activity activity, String funcName, SDKParams params) {
        switch (funcName) {
            case "showKeFuView":
                DodSDKApi.showKeFuView(activity);
                break;
            case "payInfo":
                payInfo(params);
                break;
            case "PrepareGameLoadAd":
                IDodAD ad = FenriDor.getInstance().getAdPlugin();
                if (ad != null) {
                    ad.PrepareGameLoadAd(params.getString("rewardIds"), params.getString("interstitialIds"),
                            JuHeUser.getInstance().extraData);
                }
                break;
            case "ShowVideoAD":
                IDodAD showAd = FenriDor.getInstance().getAdPlugin();
                if (showAd != null) {
                    showAd.ShowVideoAD(params.getString("param"));
                }
                break;
            default:
                Log.e(TAG, "unknown function " + funcName);
                break;
        }
    }

    /**
     * The XH pay report (ad attribution), with the role of the last submitted role data.
     */
    private void payInfo(SDKParams params) {
        if (!DodCoreConfig.isDodXHAD) {
            return;
        }
        UserExtraData role = JuHeUser.getInstance().extraData;
        if (role == null) {
            role = new UserExtraData();
        }
        DodSDKApi.submitPayInfoXH(params.getString("orderId"), params.getString("price"), "",
                params.getString("goodId"), params.getString("goodName"), String.valueOf(role.getServerID()),
                orEmpty(role.getServerName()), orEmpty(role.getRoleID()), orEmpty(role.getRoleName()),
                orEmpty(role.getRoleLevel()), params.getString("gameOrderId"));
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
