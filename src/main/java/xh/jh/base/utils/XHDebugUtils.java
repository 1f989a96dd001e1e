/*
 * Writes logcat messages under the tag XHSDK at four levels, but only when a file or folder named
 * XHDEBUG exists in the public Downloads directory.
 */
package xh.jh.base.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * debug
 */
public class XHDebugUtils {

    private static String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "XHDEBUG";
    /**
     * Checked once when the class loads, so adding or removing XHDEBUG takes effect only after the
     * process restarts.
     */
    private static boolean isDebug = new File(filePath).exists();

    public static void d(String msg) {
        if (isDebug) {
            Log.d("XHSDK", msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e("XHSDK", msg);
        }
    }

    public static void w(String msg) {
        if (isDebug) {
            Log.w("XHSDK", msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i("XHSDK", msg);
        }
    }
}
