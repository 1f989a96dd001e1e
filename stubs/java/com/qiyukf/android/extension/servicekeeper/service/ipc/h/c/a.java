// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC callback the server calls once an attach or detach is done.
package com.qiyukf.android.extension.servicekeeper.service.ipc.h.c;

import android.os.RemoteException;

public abstract class a {
    public abstract void a() throws RemoteException;
}
