/*
 * Shows short text messages through one process-wide Toast, plus a custom-layout login toast.
 * getInstance creates the singleton with the first context it receives, and separately creates the
 * shared Toast, so it must run before any showToast method. The showToast overloads skip null or
 * empty text, reuse the shared Toast by changing its text and gravity, and show it; the
 * resource-id overloads resolve the string and delegate. showMyToast keeps a Toast up longer by
 * showing it again every second until a second timer cancels both.
 */
package com.galrodex.dodsdk.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class ToastUtil {
    /**
     * Lock object for creating the singleton in getInstance.
     */
    private static byte[] sync = new byte[0];
    private static Toast toast;
    private static ToastUtil toastUtil;
    private Context mContext;
    private String mMsg = "";

    private ToastUtil(Context context) {
        this.mContext = context;
    }

    /**
     * Later calls return the first instance, which keeps its first context. The shared Toast is
     * created only while it is null, with empty text and LENGTH_SHORT.
     */
    public static ToastUtil getInstance(Context context) {
        if (toastUtil == null) {
            synchronized (sync) {
                toastUtil = new ToastUtil(context);
            }
        }

        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }

        return toastUtil;
    }

    public synchronized void showToast(String msg) {
        try {
            if (msg == null || msg.isEmpty()) {
                return;
            }

            if (!msg.equals(mMsg)) {
                if (toast == null) {
                    toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                } else {
                    toast.setText(msg);
                }
                // Centered on screen and shifted 50 pixels down.
                toast.setGravity(Gravity.CENTER, 0, 50);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void showToast(String msg, int duration) {
        try {
            if (msg == null || msg.isEmpty()) {
                return;
            }

            if (!msg.equals(mMsg)) {
                if (toast == null) {
                    // The duration is used only when the shared toast is first made.
                    toast = Toast.makeText(mContext, msg, duration);
                } else {
                    toast.setText(msg);
                }
                toast.setGravity(Gravity.CENTER, 0, 50);
                toast.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With isLong, showMyToast takes over and duration counts as seconds, e.g. 3 becomes 3000 ms.
     * Otherwise duration is ignored and the toast is shown once.
     */
    public synchronized void showToast(String msg, int duration, boolean isLong) {
        try {
            if (msg == null || msg.isEmpty()) {
                return;
            }

            if (!msg.equals(mMsg)) {
                if (toast == null) {
                    toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
                } else {
                    toast.setText(msg);
                }
                toast.setGravity(Gravity.TOP, 0, 50);
                if (isLong) {
                    showMyToast(toast, duration * 1000);
                } else {
                    toast.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing string id throws Resources.NotFoundException, which is printed, and no toast
     * appears.
     */
    public synchronized void showToast(int msgId, int showTime) {
        try {
            String msg = mContext.getResources().getString(msgId);
            showToast(msg, showTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void showToast(int msgId) {
        try {
            String msg = mContext.getResources().getString(msgId);
            // Toast.LENGTH_LONG is used as the duration argument.
            showToast(msg, Toast.LENGTH_LONG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the showToast overloads, this is not synchronized and has no null check, so it relies
     * on getInstance having made the shared Toast. It calls show() every time, even for an empty
     * message.
     */
    public void showToastShort(String msg) {
        try {
            if (!mMsg.equals(msg)) {
                toast.setText(msg);
            }

            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showToastShort(int msgId) {
        String msg = mContext.getResources().getString(msgId);
        showToastShort(msg);
    }

    /**
     * 显示登录成功toast
     *
     * @param msg
     * @param duration
     */
    public void showLoginSuccessToast(String msg, int duration) {
        // Builds a new Toast on each call from the same layout name DodToast uses, so the shared
        // Toast's text is never changed. duration goes straight to setDuration.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View layout = inflater.inflate(
                ResourceUtils.getLayoutId(
                        mContext, "dod_login_success_toast"), null);
        TextView text = layout.findViewById(
                ResourceUtils.getId(mContext, "toast_message"));
        text.setText(msg);
        layout.setBackground(mContext.getDrawable(
                ResourceUtils.getDrawableId(mContext, "dod_login_success_toast_background")));
        Toast toastStart = new Toast(mContext);
        toastStart.setGravity(Gravity.TOP, 0, 10);
        toastStart.setDuration(duration);
        toastStart.setView(layout);
        toastStart.show();
    }

    /**
     * 显示多久的toast
     *
     * @param mToast
     * @param duration
     */
    public void showMyToast(final Toast mToast, final int duration) {
        // The first timer shows the toast at once and again every 1000 ms; the second timer
        // cancels both the toast and the first timer after duration ms. With 3000, shows happen at
        // about 0, 1000 and 2000 ms and the cancel at 3000 ms.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mToast.show();
            }
        }, 0, 1000);

        new Timer().schedule(new TimerTask() {

            @Override
            public void run() {
                mToast.cancel();
                timer.cancel();

            }
        }, duration);

    }
}
