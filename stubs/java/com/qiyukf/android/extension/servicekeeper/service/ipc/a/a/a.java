// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC handler that receives IPC messages.
package com.qiyukf.android.extension.servicekeeper.service.ipc.a.a;

import android.os.RemoteException;

import com.qiyukf.android.extension.servicekeeper.service.ipc.a.d;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.e;

public interface a extends d {
    void a(e p) throws RemoteException;
}
