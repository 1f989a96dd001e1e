package com.galrodex.dodsdk.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class AbScreenUtils {

    /**
     * Screen width in dp when isDp is true, otherwise in px.
     */
    public static int getScreenWidth(Context context, boolean isDp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (isDp) {
            // Adding 0.5 rounds to nearest: 1080 px at density 2.75 is 392.7, giving 393 dp.
            return (int) (dm.widthPixels / dm.density + 0.5f);
        }
        return dm.widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Same rounding: 10 dp at density 2.75 is 27.5, giving 28 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Hides the navigation bar; it comes back on a swipe from the edge and hides again.
     */
    public static void hideBottomUIMenu(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        // ORs into the current flags so other visibility settings stay set.
        int uiOptions = decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
