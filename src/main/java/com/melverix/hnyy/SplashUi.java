/*
 * Shows a full-screen splash image for one second, then starts GameUi and finishes itself. The
 * layout, view and drawable are looked up by name at runtime. The screen is kept on, and the
 * navigation and status bars are hidden again after every layout pass.
 */
package com.melverix.hnyy;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

public class SplashUi extends Activity {

    private ImageView bg;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getIdentifier returns 0 for a name it cannot find, so a missing "ui_splash" layout fails
        // here at startup.
        setContentView(this.getResources().getIdentifier("ui_splash", "layout", this.getPackageName()));

        bg = findViewById(this.getResources().getIdentifier("splash_bg", "id", this.getPackageName()));

        bg.setImageResource(this.getResources().getIdentifier("fmc","drawable", this.getPackageName()));

        // The handler is created on the main thread in onCreate, so the runnable runs there after
        // 1000 ms; finish removes the splash so Back does not return to it.
        new Handler().postDelayed(() -> {
            Intent intent = new Intent(SplashUi.this,GameUi.class);
            startActivity(intent);
            this.finish();
        }, 1000);

        // 保持屏幕常亮
        getWindow().getDecorView().setKeepScreenOn(true);

        // The listener is never removed, so the flags are reapplied on every global layout for the
        // activity's whole life, including after the user brings the bars back.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this::setSystemUiVisibility);
    }
    /**
     * Applies the hide-navigation and fullscreen flags once unconditionally, then again with the
     * version-dependent set below.
     */
    private void setSystemUiVisibility() {
        // 隐藏虚拟按键（状态栏和导航栏）
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        // SDK 12–18 get the hide-navigation and fullscreen flags. Every other level also gets the
        // immersive-sticky flags.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

}
