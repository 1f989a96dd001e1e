/*
 * Shows a message by adding a custom view straight to the WindowManager as a TYPE_TOAST window,
 * then removes it with a Timer. MakeText builds an instance, inflating the layout and finding its
 * text view by resource name through ResourceUtils. show() adds the view and schedules its removal
 * after 3500 ms when showTime is true, or 2000 ms otherwise. mIsShow stops the same view from
 * being added twice while it is up.
 */
package com.galrodex.dodsdk.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrodex.dodsdk.R;

import java.util.Timer;
import java.util.TimerTask;

public class DodToast {
    private WindowManager.LayoutParams mParams;
    private WindowManager mWindowManager;
    private View mToastView;
    /**
     * True selects the 3500 ms display, false the 2000 ms one.
     */
    private boolean mShowTime;
    private Timer mTimer;
    /**
     * Set by show() and cleared by the timer task or by a failed add.
     */
    private boolean mIsShow;

    private DodToast(Context context, String msg, boolean showTime) {
        mShowTime = showTime;
        mIsShow = false;

        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater inflate =
                LayoutInflater.from(context);

        mToastView = inflate.inflate(ResourceUtils.getLayoutId(context,
                "dod_login_success_toast"), null);

        TextView text =
                mToastView.findViewById(ResourceUtils.getId(context, "toast_message"));
        text.setText(msg);

        mTimer = new Timer();
        setParams();
    }

    public static DodToast MakeText(Context context, String msg, boolean showTime) {
        return new DodToast(context, msg, showTime);
    }

    private void setParams() {
        mParams = new WindowManager.LayoutParams();
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        mParams.format = PixelFormat.TRANSLUCENT;
        mParams.windowAnimations = R.style.anim_view;
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        // The window takes neither focus nor touches, so input still goes to the screen beneath
        // it.
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // With TOP gravity, this places the view 30 pixels below the top edge, centered
        // horizontally.
        mParams.y = 30;
    }

    public void show() {
        if (mIsShow) {
            return;
        }

        mIsShow = true;
        try {
            mWindowManager.addView(mToastView, mParams);
        } catch (Exception e) {
            e.printStackTrace();
            if (mToastView.getParent() != null) {
                mWindowManager.removeViewImmediate(mToastView);
            }
            // Nothing is on screen, so no removal is scheduled and the toast can be shown again.
            mIsShow = false;
            return;
        }
        // The task runs on the Timer's own background thread, not on the UI thread.
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                mWindowManager.removeView(mToastView);
                mIsShow = false;
            }
        }, mShowTime ? 3500 : 2000);
    }
}
