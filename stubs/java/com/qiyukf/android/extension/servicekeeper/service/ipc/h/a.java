// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC wrapper the client hands to the server: its service info and client binder.
package com.qiyukf.android.extension.servicekeeper.service.ipc.h;

import android.os.IBinder;

public class a {
    public final h serviceInfo;
    public final IBinder binder;

    public a(h serviceInfo, IBinder binder) {
        this.serviceInfo = serviceInfo;
        this.binder = binder;
    }
}
