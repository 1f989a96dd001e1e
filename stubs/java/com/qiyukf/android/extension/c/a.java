// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC collection helper; written from the calls in ipc.b.b.
package com.qiyukf.android.extension.c;

import java.util.Collection;

public final class a {
    /** true when the collection is null or empty */
    public static boolean a(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
