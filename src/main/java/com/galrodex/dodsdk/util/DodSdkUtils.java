/*
 * Static helpers for the SDK's login and account screens. They check account names, phone numbers,
 * real names and ID numbers, and run fragment transactions that show, hide, swap or remove panels
 * inside one container. They also manage progress dialogs for fragments and activities, and look
 * up device, network, package and config values. The device lookups share cached static fields, so
 * readDeviceIds() must run before getImei() or getAndroidID() return anything but null.
 * GetDodSdkCfg reads the JSON that InitSdkCfg(Activity) loaded from assets, and it answers ""
 * until that load succeeds. Most methods print and swallow exceptions rather than throw.
 */
package com.galrodex.dodsdk.util;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import cn.tongdun.mobrisk.TDRisk;

import com.bytedance.hume.readapk.HumeSDK;
import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.dialog.DodActivityProgressDialog;
import com.galrodex.dodsdk.dialog.DodProgressDialogFragment;
import com.galrodex.dodsdk.view.fragment.DodAccountCenterFragment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the SDK screens. Device identifiers are cached in static fields, so
 * they are only as fresh as the last readDeviceIds() call.
 */
public class DodSdkUtils {
    /**
     * Built lazily from the application context by checkDeviceID or getDodUUID, whichever runs
     * first, and then reused by both.
     */
    private static DeviceUuidFactory deviceFact;
    /**
     * Starts true; only setFragmentType changes it.
     */
    private static boolean fragmentByLogin = true;//fragment是否是登录界面
    private static String imeiStr;
    private static String deviceID;
    private static String androidID;

    public static void setFragmentType(boolean isLogin) {
        fragmentByLogin = isLogin;
    }

    public static boolean fragmentIsLogin() {
        return fragmentByLogin;
    }

    /**
     * Returns the first substring of source that matches regex, or "" when none matches. The
     * pattern is compiled anew on each call. With an anchored regex, such as the one in isDMValid,
     * a match is always the whole input.
     */
    public static String getMatcher(String regex, String source) {
        String result = "";
        Pattern pattern = Pattern.compile(regex);

        Matcher matcher = pattern.matcher(source);

        if (matcher.find()) {
            result = matcher.group();
        }
        return result;
    }

    /**
     * 判断是否是5到16位的数字、字母或下划线组合（不能全是字母或全是数字）
     *
     * @param inputName
     * @return
     */
    public static boolean isDMValid(String inputName) {
        String regex = "^(?![a-zA-Z]+$)(?![0-9]+$)[0-9A-Za-z_]{5,16}$";
        // getMatcher answers "" rather than null when nothing matches, so the empty check is what
        // rejects. Examples: "abc_12" passes, "abcdef" fails the all-letters lookahead, "123456"
        // fails the all-digits one, and "ab1" is too short.
        String result = getMatcher(regex, inputName);
        if (result == null || result.equals("")) {
            return false;
        }
        return true;
    }

    /**
     * Validation phone numbers
     *
     * @param phone
     * @return
     */
    public static boolean isPhoneNumberValid(String phone) {
        // The length test runs first, so a number of the wrong length never reaches the regex, and
        // a null phone throws. The regex then needs a leading 1, a second digit from 3 to 9 and
        // nine more digits: "13812345678" passes and "12812345678" fails.
        if (phone.length() != 11) {
            return false;
        } else {
            Pattern p = Pattern.compile("^1[3456789]\\d{9}$");
            Matcher m = p.matcher(phone);
            return m.matches();
        }
    }

    /**
     * 让应用程序适配刘海屏
     *
     * @param activity
     */
    public static void fitsNotchScreen(Activity activity) {
        // Below Android P (API 28) the window is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            //Short edges mode lets the content extend into the cutout area on the short edges of the screen
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * Verify the validity of the user name
     *
     * @param userName
     * @return
     */
    public static boolean isLegalName(String userName) {
        // If either dot character is present, exactly one dot must sit between two non-empty runs
        // of characters in the range u4e00 to u9fa5, so a leading, trailing or second dot fails.
        // Without a dot, the whole name must be such characters, so letters, digits and spaces
        // fail.
        if (userName.contains("·") || userName.contains("•")) {
            if (userName.matches("^[\\u4e00-\\u9fa5]+[·•][\\u4e00-\\u9fa5]+$")) {
                return true;
            } else
                return false;
        } else {
            if (userName.matches("^[\\u4e00-\\u9fa5]+$")) {
                return true;
            } else
                return false;
        }
    }

    /**
     * 验证身份证是否合法
     *
     * @param id
     * @return
     */
    public static boolean isLegalId(String id) {
        // Upper-casing first lets a lowercase x pass as the last character. The input must be
        // exactly 18 characters: 17 digits, then a digit or X.
        if (id.toUpperCase().matches("(^\\d{17}([0-9]|X)$)")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns quietly when there is no manager. It uses commit(), so a call made after the host's
     * state is saved throws IllegalStateException, which the catch prints.
     */
    public static void showFragment(
            Fragment showFragment,
            FragmentManager fragmentManager,
            String fragmentTag,
            int resId) {
        if (fragmentManager == null) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
            // The fragment found by the tag is shown, else showFragment when it is added. A null
            // showFragment without a tagged fragment throws here and is swallowed by the catch.
            if (fragment != null || showFragment.isAdded()) {
                fragmentTransaction.show(fragment != null ? fragment : showFragment);
            } else {
                fragmentTransaction.add(resId, showFragment, fragmentTag);
            }
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes showFragment in its own transaction, committed with state loss allowed. Then, if a
     * fragment tagged with the DodAccountCenterFragment class name is present and visible, it
     * calls that fragment's onUpdate(""). A null showFragment does nothing, not even the onUpdate
     * call. If a different fragment type carries that tag, the cast throws and the catch swallows
     * it.
     */
    public static void closeFragment(Fragment showFragment, FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (showFragment != null) {
                fragmentTransaction.remove(showFragment).commitAllowingStateLoss();
                DodAccountCenterFragment fragment =
                        (DodAccountCenterFragment) fragmentManager.findFragmentByTag(DodAccountCenterFragment.class.getName());
                if (fragment != null && !fragment.isHidden()) {
                    fragment.onUpdate("");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fragment already added under fragmentTag is only shown. Otherwise showFragment replaces
     * whatever the resId container holds, under that tag. When neither case applies, the begun
     * transaction is never committed and nothing changes.
     */
    public static void replaceToFragment(
            Fragment closeFragment,
            Fragment showFragment,
            FragmentManager fragmentManager,
            String fragmentTag,
            int resId) {
        if (fragmentManager == null) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (fragment != null && fragment.isAdded()) {
                fragmentTransaction.show(fragment).commitAllowingStateLoss();
            } else if (showFragment != null && !showFragment.isAdded()) {
                fragmentTransaction.replace(resId, showFragment, fragmentTag).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeToFragment(
            Fragment closeFragment,
            Fragment showFragment,
            FragmentManager fragmentManager,
            String fragmentTag,
            int resId) {
        if (fragmentManager == null) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // The removal belongs to the same transaction, so it takes effect only if one of the
            // two branches below commits. If the tagged fragment is absent and showFragment is
            // null or already added, closeFragment stays.
            if (closeFragment != null) {
                fragmentTransaction.remove(closeFragment);
            }
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (fragment != null && fragment.isAdded()) {
                fragmentTransaction.show(fragment).commitAllowingStateLoss();
            } else if (showFragment != null && !showFragment.isAdded()) {
                fragmentTransaction.add(resId, showFragment, fragmentTag).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same lookup as showFragment, but first hides closeFragment in the same transaction;
     * hiding keeps it added, so its state survives. commit() is used, so a call after state saving
     * throws and is caught.
     */
    public static void hideToFragment(
            Fragment closeFragment,
            Fragment showFragment,
            FragmentManager fragmentManager,
            String fragmentTag,
            int resId) {
        if (fragmentManager == null) {
            return;
        }
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (closeFragment != null) {
                fragmentTransaction.hide(closeFragment);
            }
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
            if (fragment != null || showFragment.isAdded()) {
                fragmentTransaction.show(fragment != null ? fragment : showFragment).commit();
            } else {
                fragmentTransaction.add(resId, showFragment, fragmentTag).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showProgressDialog(Fragment fragment, boolean cancelable) {
        // Dismisses the dialog that DodProgressDialogFragment.getInstance() reports, then clears
        // that stored reference before a new dialog is made.
        hideProgressDialog(fragment);
        DodProgressDialogFragment.setDodProgressDialogFragment(null);
        // A fragment that is not added has no usable manager, so no dialog is shown. The dialog
        // tag is the fragment's simple class name plus " Dialog", e.g. "LoginFragment Dialog".
        if (fragment.isAdded()) {
            try {
                DodSdkLogger.d("DodSDK", "showProgressDialog");
                DodProgressDialogFragment.newInstance().setDialogCancelable(cancelable).show(
                        fragment.getFragmentManager(),
                        fragment.getClass().getSimpleName() + " Dialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void hideProgressDialog(Fragment fragment) {
        DodProgressDialogFragment dodProgressDialog = DodProgressDialogFragment.getInstance();
        if (dodProgressDialog != null) {
            try {
                // After the dismiss, the dialog is also removed explicitly through the given
                // fragment's manager. With a null fragment only the dismiss happens.
                dodProgressDialog.dismissAllowingStateLoss();
                if (fragment != null) {
                    fragment.getFragmentManager().beginTransaction().remove(dodProgressDialog).commit();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void showActivityProgressDialog(Activity activity, boolean cancelable) {
        // The no-argument hideProgressDialog() closes the activity dialog, not the fragment
        // dialog.
        hideProgressDialog();
        DodActivityProgressDialog.setDodProgressDialog(null);
        try {
            DodSdkLogger.d("DodSDK", "showActivityProgressDialog");
            // activity is already typed as Activity, so this check only turns away null.
            if (!(activity instanceof Activity)) {
                return;
            }
            // The new dialog is stored statically before it is shown, which lets
            // hideProgressDialog() find and dismiss it later. cancelable only decides whether a
            // touch outside cancels it.
            DodActivityProgressDialog.setDodProgressDialog(DodActivityProgressDialog.newInstance(activity));
            DodActivityProgressDialog.getDodProgressDialog().setDialogCanceledOnTouchOutside(cancelable).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void hideProgressDialog() {
        try {
            DodActivityProgressDialog dodProgressDialog =
                    DodActivityProgressDialog.getDodProgressDialog();
            // isShowing avoids dismissing a dialog that was never shown or is already gone.
            if (dodProgressDialog != null && dodProgressDialog.isShowing()) {
                dodProgressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads through the application context held by DodCache. deviceID takes the telephony device
     * id when it is non-null and androidID otherwise, while imeiStr keeps the raw value, which may
     * be null. An exception, such as a denied permission, is ignored and stops the update at that
     * point, so fields not yet assigned keep their earlier values.
     */
    public static void readDeviceIds() {
        try {
            Context context = DodCache.getInstance().getApplicationContext();
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            androidID = android.provider.Settings.Secure.getString(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            deviceID = tm.getDeviceId() == null ? androidID : tm.getDeviceId();
            imeiStr = tm.getDeviceId();
        } catch (Exception e) {
        }
    }

    public static String getDeviceID() {
        try {
            // deviceID stays null until readDeviceIds() has run. "unknown" then sends it
            // through the UUID fallback.
            if (null == deviceID) {
                deviceID = "unknown";
            }
        } catch (Exception e) {
            e.printStackTrace();
            deviceID = "unknown";
        }

        return checkDeviceID(deviceID);
    }

    private static String checkDeviceID(String deviceID) {
        // For "unknown", the factory's UUID is returned but not written back, so the static
        // deviceID stays "unknown". Each such call asks the factory again, and a later
        // readDeviceIds() can still replace the value.
        if (deviceID.equals("unknown")) {
            if (null == deviceFact) {
                Context context = DodCache.getInstance().getApplicationContext();
                deviceFact = new DeviceUuidFactory(context);
            }

            deviceID = deviceFact.getDeviceUuid().toString();
        }

        return deviceID;
    }

    public static String getVersion() // 获取游戏版本
    {
        // Returns the host app's versionName, or "1" when the package lookup throws.
        Context context = DodCache.getInstance().getApplicationContext();

        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

            // get version info
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "1";
    }

    public static String getImei() {
        // Null until readDeviceIds() runs, and still null afterwards when the telephony id is
        // unavailable.
        return imeiStr;
    }

    public static String getMac() {
        // Stays "" if the Wi-Fi service or its connection info throws; otherwise it is whatever
        // getMacAddress() returns.
        String macStr = "";

        try {
            WifiManager wifiManager = (WifiManager) DodCache.getInstance()
                    .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            macStr = wifiInfo.getMacAddress();
        } catch (Exception e) {
        }

        return macStr;
    }

    public static String getAndroidID() {
        return androidID;
    }

    // 获取网络接入类型
    public static String getAPNType() {
        // Having no active network gives "unknown", and so does a connection that is neither Wi-Fi
        // nor mobile, such as Ethernet.
        Context context = DodCache.getInstance().getApplicationContext();
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Activity.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (null == networkInfo) {
            return "unknown";
        }

        int type = networkInfo.getType();
        String apnType = "unknown";

        if (type == ConnectivityManager.TYPE_WIFI) {
            apnType = "wifi";
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            // Only LTE while not roaming is reported as "4G". Every other mobile subtype,
            // including the roaming case, becomes "3G".
            type = networkInfo.getSubtype();

            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            if (TelephonyManager.NETWORK_TYPE_LTE == type && false == tm.isNetworkRoaming()) {
                apnType = "4G";
            } else {
                apnType = "3G";
            }
        }

        return apnType;
    }

    public static String GetSystemModel() {
        String model = android.os.Build.MODEL;

        // Build.MODEL as reported, with null or empty turned into "unknown".
        return ((null == model || model.isEmpty()) ? "unknown" : model);
    }

    public static String getCid() {
        Context context = DodCache.getInstance().getApplicationContext();
        // The channel string comes from HumeSDK, read with the application context.
        return HumeSDK.getChannel(context);
    }

    public static String getDodUUID() {
        // Shares deviceFact with checkDeviceID, so whichever runs first creates it.
        if (null == deviceFact) {
            Context context = DodCache.getInstance().getApplicationContext();
            deviceFact = new DeviceUuidFactory(context);
        }

        return deviceFact.getDodUuid();
    }

    public static String getPkgName() {
        Context context = DodCache.getInstance().getApplicationContext();
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // A manifest with no meta-data block gives "".
            return appInfo.metaData == null ? "" : appInfo.metaData.getString("DOD_PLATFORM_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Null until InitSdkCfg(Activity) parses the asset; read only by GetDodSdkCfg.
     */
    private static JSONObject mSdkCfgJson = null;

    /**
     * Reads the asset SdkCfg.bytes into memory one byte at a time, decodes it with the platform
     * default charset and parses it as a JSON object. Any failure, such as a missing asset or
     * invalid JSON, is printed and leaves the earlier mSdkCfgJson in place, which is null if
     * nothing was loaded before.
     */
    public static void InitSdkCfg(Activity activity) {
        try {
            AssetManager am = activity.getResources().getAssets();
            InputStream is = am.open("SdkCfg.bytes");
            ByteArrayOutputStream bops = new ByteArrayOutputStream();
            int data = is.read();

            while (data != -1) {
                bops.write(data);
                data = is.read();
            }
            is.close();

            String cfg = bops.toString();
            mSdkCfgJson = new JSONObject(cfg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String GetDodSdkCfg(String key) {
        // The "" result covers three cases: the config is not loaded, the key is absent, or
        // getString throws for the value.
        if (null != mSdkCfgJson && mSdkCfgJson.has(key)) {
            try {
                return mSdkCfgJson.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    public static String GetBlackBox() {
        // TDRisk.getBlackBox() is called only after DodCoreConfig.TDInitSuccess has been set;
        // before that the result is "".
        if (!DodCoreConfig.TDInitSuccess) {
            return "";
        }

        return TDRisk.getBlackBox();
    }
}
