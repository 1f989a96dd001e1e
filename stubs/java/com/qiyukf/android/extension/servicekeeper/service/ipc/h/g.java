// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC IPC server interface (attach/detach) and its binder.
package com.qiyukf.android.extension.servicekeeper.service.ipc.h;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface g {
    /** attach a client */
    void a(h serviceInfo, com.qiyukf.android.extension.servicekeeper.service.ipc.h.a client,
           com.qiyukf.android.extension.servicekeeper.service.ipc.h.c.a callback) throws RemoteException;

    /** detach a client */
    void b(h serviceInfo, com.qiyukf.android.extension.servicekeeper.service.ipc.h.a client,
           com.qiyukf.android.extension.servicekeeper.service.ipc.h.c.a callback) throws RemoteException;

    /** the server binder; this stand-in works within one process */
    abstract class a extends Binder implements g {
        /** the server behind a bound service's binder, or null */
        public static g a(IBinder binder) {
            return binder instanceof g ? (g) binder : null;
        }
    }
}
