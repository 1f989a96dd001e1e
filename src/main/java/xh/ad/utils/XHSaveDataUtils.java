/*
 * Stores boolean flags in the app-private SharedPreferences file named data; XHTjUtils reads and
 * writes its once-per-install activation flag here.
 */
package xh.ad.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @SdkFunction : 保存标志位
 */
public class XHSaveDataUtils {


    //设置boolean值
    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously and blocks until the value is stored, so the flag is in
        // place before the caller goes on.
        editor.commit();
    }


    //获取boolean值
    public static boolean getBoolean(Context context, String key) {

        SharedPreferences sp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        // A key never set reads as false, so on a fresh install the activation check lets the
        // first call through.
        return sp.getBoolean(key, false);
    }
}
