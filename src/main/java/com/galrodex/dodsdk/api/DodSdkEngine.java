/*
 * A process-wide worker that owns one background HandlerThread. getInstance lazily builds the
 * single object. start and destroy, both synchronized on it, create or tear down the thread. The
 * static post methods need no lock: they read the volatile handler once and queue the Runnable on
 * it.
 */
package com.galrodex.dodsdk.api;

import android.os.Handler;
import android.os.HandlerThread;

import com.galrodex.dodsdk.util.DodSdkLogger;

/**
 * The worker thread that runs every network Runnable. It has its own Looper, so the Runnables
 * may create Handlers and Toasts. Posts made before start() or after destroy() are dropped.
 */
public class DodSdkEngine {
    private static final String TAG = "DodSDK";
    private static DodSdkEngine mInstance;
    /**
     * Static and volatile so the unlocked static post methods see the handler that start set or
     * destroy cleared on another thread.
     */
    private static volatile Handler mHandler;
    private HandlerThread mThread;

    private DodSdkEngine() {
    }

    public static synchronized DodSdkEngine getInstance() {
        if (null == mInstance) {
            mInstance = new DodSdkEngine();
        }
        return mInstance;
    }

    public synchronized void start() {
        // A second start while the thread runs keeps the existing thread and handler, and a thread
        // that has died is replaced.
        if (mThread != null && mThread.isAlive()) {
            return;
        }
        mThread = new HandlerThread("DodSdkEngine");
        mThread.start();
        // getLooper waits until the new thread has prepared its Looper, so the Handler is not
        // built on a null looper.
        mHandler = new Handler(mThread.getLooper());
    }

    public synchronized void destroy() {
        // The handler is cleared before the thread quits, so posts racing with destroy are logged
        // and dropped instead of going to a dying looper.
        mHandler = null;
        if (mThread != null) {
            // quitSafely still delivers messages already due, but delayed ones not yet due are
            // discarded.
            mThread.quitSafely();
            mThread = null;
        }
    }

    /**
     * Returns null before start and after destroy.
     */
    public static Handler getDodApiHandler() {
        return mHandler;
    }

    public static void post(Runnable runnable) {
        // Read once into a local so a concurrent destroy cannot null it between the check and the
        // post.
        Handler handler = mHandler;
        if (handler == null) {
            DodSdkLogger.e(TAG, "DodSdkEngine not started");
            return;
        }
        handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        Handler handler = mHandler;
        if (handler == null) {
            DodSdkLogger.e(TAG, "DodSdkEngine not started");
            return;
        }
        handler.postDelayed(runnable, delayMillis);
    }
}
