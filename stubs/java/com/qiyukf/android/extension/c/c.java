// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC object helper; written from the calls in ipc.b.b.
package com.qiyukf.android.extension.c;

public final class c {
    /** null-safe equals */
    public static boolean a(Object x, Object y) {
        return x == null ? y == null : x.equals(y);
    }
}
