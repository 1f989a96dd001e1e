package xh.jh.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * IMEI / MEID of the device; "" without READ_PHONE_STATE or when the system refuses (API 29+).
 */
public class XHImeiUtil {

    public static String getImei1(Context context) {
        return read(context, 0);
    }

    public static String getImei2(Context context) {
        return read(context, 1);
    }

    public static String getMeid(Context context) {
        return read(context, -1);
    }

    //slot -1 读MEID
    private static String read(Context context, int slot) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String value = slot < 0 ? tm.getMeid() : tm.getImei(slot);
            return value == null ? "" : value;
        } catch (Exception e) {
            return "";
        }
    }
}
