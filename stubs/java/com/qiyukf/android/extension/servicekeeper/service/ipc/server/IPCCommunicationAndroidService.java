// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC server: a bound service that keeps the attached
// clients and delivers messages to them.
package com.qiyukf.android.extension.servicekeeper.service.ipc.server;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.qiyukf.android.extension.servicekeeper.service.ipc.h.a;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.e;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.g;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.h;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class IPCCommunicationAndroidService extends Service {

    private final List<a> clients = new CopyOnWriteArrayList<>();

    // inside g.a the simple name a means g.a, so the client wrapper is named in full
    private final g.a server = new g.a() {
        @Override
        public void a(h serviceInfo, com.qiyukf.android.extension.servicekeeper.service.ipc.h.a client,
                      com.qiyukf.android.extension.servicekeeper.service.ipc.h.c.a callback) throws RemoteException {
            clients.add(client);
            callback.a();
        }

        @Override
        public void b(h serviceInfo, com.qiyukf.android.extension.servicekeeper.service.ipc.h.a client,
                      com.qiyukf.android.extension.servicekeeper.service.ipc.h.c.a callback) throws RemoteException {
            for (com.qiyukf.android.extension.servicekeeper.service.ipc.h.a c : clients) {
                if (c.binder == client.binder) {
                    clients.remove(c);
                }
            }
            callback.a();
        }
    };

    public static void a(Context context, ServiceConnection connection) {
        context.bindService(new Intent(context, IPCCommunicationAndroidService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    public static void b(Context context, ServiceConnection connection) {
        context.unbindService(connection);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return server;
    }

    /** sends a message to every attached client; returns how many got it */
    public int send(String type, e p) throws RemoteException {
        int n = 0;
        for (a c : clients) {
            ((com.qiyukf.android.extension.servicekeeper.service.ipc.h.b.a) c.binder).a(type, p);
            n++;
        }
        return n;
    }
}
