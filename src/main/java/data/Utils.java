/*
 * Helpers for screen metrics, status bar height and network checks, each a static call with no
 * set-up order. Screen size and status bar height are cached in static fields, so later calls
 * reuse earlier results. Network state is checked two ways: by opening an HTTP connection to a
 * given address, or by asking the system whether the active network is validated.
 */
package data;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
    /**
     * Shared, mutable result returned by every call to getScreenSize; it only ever grows.
     */
    private static final Point screenSize = new Point();
    private static int statusBarHeight;

    /**
     * A null activity, missing window manager or missing display leaves the cache unchanged and
     * returns the last known size, which starts at 0x0.
     */
    public static Point getScreenSize(Activity activity) {
        if (activity != null) {
            WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (manager != null) {
                DisplayMetrics metrics = new DisplayMetrics();
                Display defaultDisplay = manager.getDefaultDisplay();
                if (defaultDisplay != null) {
                    defaultDisplay.getMetrics(metrics);
                    int w = metrics.widthPixels;
                    int h = metrics.heightPixels;
                    // The product check skips zero readings. Either dimension being larger
                    // replaces both: cached 1080x1920 and a new 1920x1080 reading gives 1920x1080,
                    // because 1920 > 1080.
                    if (w * h > 0 && (w > screenSize.x || h > screenSize.y))
                        screenSize.set(w, h);
                }
            }
        }
        return screenSize;
    }

    public static int getStatusBarHeight(Context context) {
        // A positive cached value is returned without re-measuring.
        if (statusBarHeight <= 0) {
            Rect rectangle = new Rect();
            // The context must be an Activity, or this cast throws ClassCastException.
            Activity activity = (Activity) context;
            Window window = activity.getWindow();
            View view = window.getDecorView();
            view.getWindowVisibleDisplayFrame(rectangle);
            // The top of the visible frame is the space taken above the content; it can be 0
            // before the window is laid out, which leads to the fallback below.
            statusBarHeight = rectangle.top;
        }
        // Fallback reads the platform's internal dimension resource by reflection; any failure is
        // printed and leaves the height at 0.
        if (statusBarHeight <= 0) {
            try {
                Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
                Object obj = dimenClass.newInstance();
                Field field = dimenClass.getField("status_bar_height");
                int resId = Integer.parseInt(field.get(obj).toString());
                statusBarHeight = context.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * 检查网络连接
     *
     * @param netAddr 指定的网址
     * @return true or false
     */
    public static boolean isNetOnline(String netAddr) {
        // Makes at most two attempts; only an exception counts as a failed attempt.
        int counts = 0;
        boolean net = true;
        int state = -1;
        while (counts < 2) {
            try {
                //实例化URL类
                URL url = new URL(netAddr);
                //打开URL链接
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                //获取连接状态码
                state = con.getResponseCode();
                con.disconnect();
                System.out.println("------->isNetOnline1==" + counts + "---->" + state);
                Log.e("FragmentNet", "isNetOnline counts: " + counts + "=state: " + state);
                //当状态吗等于200，既连接成功
                if (state == HttpURLConnection.HTTP_OK) {
                    net = true;
                }
                // Returns true on the first attempt that gets any response code, since net is
                // still true here.
                return net;
            } catch (Exception e) {
                counts++;
                net = false;
                System.out.println("------->isNetOnline2 URL不可用==" + counts + "---->" + state);
                Log.e("FragmentNet", "isNetOnline URL不可用，连接第 " + counts + " 次");
                continue;
            }
        }
        // Reached only after two exceptions in a row, so the result is false.
        return net;
    }

    /**
     * 检查系统判定的网络
     *
     * @param context 上下文
     * @return 系统判定网络已验证可用时返回 true
     */
    public static boolean isNetSystemUsable(Context context) {
        boolean isNetUsable = false;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities networkCapabilities;
        // Below API 23 (M) no check is made and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            networkCapabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());

            if (null != networkCapabilities) {
                isNetUsable = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        }
        return isNetUsable;
    }
}
