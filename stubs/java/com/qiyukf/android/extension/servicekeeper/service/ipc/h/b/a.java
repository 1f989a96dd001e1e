// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC client binder: the server calls a(type, p) to deliver a message.
package com.qiyukf.android.extension.servicekeeper.service.ipc.h.b;

import android.os.Binder;
import android.os.RemoteException;

import com.qiyukf.android.extension.servicekeeper.service.ipc.h.e;

public abstract class a extends Binder {
    public abstract void a(String type, e p) throws RemoteException;
}
