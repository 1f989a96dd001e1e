/*
 * Builds the game entry and order-status URLs, stores the last order id and a login value in one
 * private preferences file, and reads device and network details for the game's account data. It
 * also reports the channel from the FenriDor singleton, starts Bugly crash reporting, and supplies
 * the script injected into the game page. Every member is static. Only the preferences file holds
 * state, so the methods can be called in any order, and getOrder and getLogin return "1" until
 * their setters have run.
 */
package com.melverix.hnyy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;

import com.galrodex.juhe.sdk.FenriDor;
import com.tencent.bugly.crashreport.CrashReport;

public class GameTools {
    /**
     * The order and login keys share this one file, so renaming it leaves earlier saved values
     * unreachable and both getters fall back to "1".
     */
    private static String prefsName = "h_4749";

    /**
     * Arguments are concatenated as given, so anything the caller has not URL-encoded goes into
     * the query as is; GameUi encodes accountData but passes appId and token raw.
     */
    public static String gameUrl(String appId, String token, String accountData) {
        return "https://h5sdk.example/enter/play/damengsyan/4749?appid=" + appId + "&token=" + token + "&accountData=" + accountData;
    }

    public static String getOrderStatus(String order) {
        return "https://h5sdk.example/api/custom01/damengsyan/4749?order=" + order;
    }

    public static void setOrder(Activity activity, String order) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("order", order);
        // apply writes to disk in the background but updates the in-memory values at once, so an
        // immediate getOrder already sees the new order.
        edit.apply();
    }

    public static String getOrder(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPreferences.getString("order", "1");
    }

    /**
     * 手机网络: 1 表示 WiFi, 2 表示其他
     */
    public static int phoneNet(Context context) {
        // Stays 2 below API 23, when there is no ConnectivityManager or no capabilities for the
        // active network, or when that network is not WiFi.
        int netType = 2;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (manager != null) {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    netType = 1;
                }
            }
        }
        return netType;
    }


    /**
     * 手机型号
     */
    public static String phoneType() {
        return android.os.Build.MODEL;
    }

    /**
     * 手机系统版本
     */
    public static String phoneVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 手机唯一识别码
     */
    public static String phoneDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int channelId() {
        return FenriDor.getInstance().getLogicChannel();
    }

    public static String channelName() {
        return FenriDor.getInstance().getCurrChannel();
    }

    public static void setLogin(Activity activity, String login) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString("login", login);
        edit.apply();
    }

    public static String getLogin(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return sharedPreferences.getString("login", "1");
    }

    public static void initBugly(Activity activity) {
        CrashReport.initCrashReport(activity, "YOUR_BUGLY_APP_ID", false);
    }

    //游戏js
    public static String gameJsStr() {
        // Defines sendMessage, which posts {identify, roleId} to the element with id gameFrame,
        // and forwards any window message whose data has identify to the native
        // android.sendMessage as a JSON string.
        return "function sendMessage(e,n){document.getElementById(\"gameFrame\").contentWindow.postMessage({identify:e,roleId:n},\"*\")}window.addEventListener(\"message\",e=>{if(e.data.identify){var n=JSON.stringify(e.data);android.sendMessage(n)}});";
    }
}
