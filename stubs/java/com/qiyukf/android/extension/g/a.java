// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC logger; written from the calls in ipc.b.b.
package com.qiyukf.android.extension.g;

import android.util.Log;

public final class a {
    private static final String TAG = "QiyuIPC";

    public static boolean a() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void a(String msg) {
        Log.i(TAG, msg);
    }

    public static void a(String msg, Throwable t) {
        Log.e(TAG, msg, t);
    }

    public static void b(String msg) {
        Log.w(TAG, msg);
    }

    public static void c(String msg) {
        Log.e(TAG, msg);
    }
}
