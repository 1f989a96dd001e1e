/*
 * Client side of a binder link to IPCCommunicationAndroidService. a() builds a wrapper holding
 * serviceInfo and clientBinder and passes serviceConnection to the service. onServiceConnected
 * wraps the returned IBinder as ipcServer and asks it to attach the wrapper. Later, incoming
 * clientBinder.a(type, p) calls are handed to each registered service keeper whose handler for
 * that type is an a.a.a. When the connection drops, the client detaches and binds again; b()
 * detaches, unbinds and clears the keepers. Listeners are held through weak references and are
 * told of a completed attach through c().
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.b;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.qiyukf.android.extension.servicekeeper.service.ipc.a.c;
import com.qiyukf.android.extension.servicekeeper.service.ipc.a.d;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.e;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.g;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.h;
import com.qiyukf.android.extension.servicekeeper.service.ipc.server.IPCCommunicationAndroidService;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

public class b implements com.qiyukf.android.extension.servicekeeper.service.ipc.b.a {

    private static final String TAG = b.class.getSimpleName();

    private Context context;
    private h serviceInfo;

    private com.qiyukf.android.extension.servicekeeper.service.ipc.h.a binderWrapper;
    private g ipcServer;
    /**
     * connected is set when the service connects and cleared on detach or disconnect, while
     * attached is set only once the server confirms the attach in its callback.
     */
    private boolean connected;
    private boolean attached;

    /**
     * A LinkedHashSet keeps keepers in registration order and ignores a keeper that is already
     * present.
     */
    private Set<c> serviceKeepers = new LinkedHashSet<>();

    public b(Context context, h serviceInfo) {
        this.context = context;
        this.serviceInfo = serviceInfo;
    }

    @Override
    public final void a() {
        bind();
    }

    /**
     * bind service
     */
    private void bind() {

        // A fresh wrapper is made on every bind, including reconnects from f(); onServiceConnected
        // throws if this has not happened first.
        binderWrapper = new com.qiyukf.android.extension.servicekeeper.service.ipc.h.a(serviceInfo, clientBinder);

        IPCCommunicationAndroidService.a(context, serviceConnection);
    }

    @Override
    public final void a(c serviceKeeper) {
        serviceKeepers.add(serviceKeeper);
    }

    @Override
    public final void b(c serviceKeeper) {
        serviceKeepers.remove(serviceKeeper);
    }

    /**
     * detach clientBinder from ipcServer
     */
    private void detach() throws RemoteException {

        if (ipcServer == null || binderWrapper == null) {
            return;
        }

        com.qiyukf.android.extension.g.a.a("[IPCClientBinder]detach...");
        connected = false;

        try {
            ipcServer.b(serviceInfo, binderWrapper, new com.qiyukf.android.extension.servicekeeper.service.ipc.h.c.a() {
                @Override
                public void a() throws RemoteException {
                    // attached is cleared only when the server calls back, not when the request is
                    // sent.
                    attached = false;

                    if (!com.qiyukf.android.extension.c.a.a(listeners)) {
                        for (WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a> weakReference : listeners) {
                            if (weakReference != null) {
                                weakReference.get();
                            }
                        }
                    }
                }
            });

        } catch (Throwable e) {
            com.qiyukf.android.extension.g.a.a("[IPCClientBinder]detach, ipcServer.detach error: ", e);
        } finally {
            ipcServer = null;
            binderWrapper = null;
        }
    }

    /**
     * Entry point for calls from the server side. Every keeper whose b(type) returns an a.a.a
     * receives p, so one message can reach several keepers. An empty keeper set returns without
     * logging, while a non-empty set with no match logs a warning.
     */
    private IBinder clientBinder = new com.qiyukf.android.extension.servicekeeper.service.ipc.h.b.a() {

        @Override
        public final void a(final String type, e p) throws RemoteException {

            com.qiyukf.android.extension.g.a.a("[IPCClientBinder]clientBinder, onReceive, type: " + type + ", p: " + p + ", pid: " + Process.myPid());

            if (com.qiyukf.android.extension.c.a.a(serviceKeepers)) {
                return;
            }

            boolean serviceUniqueIdFound = false;

            // 遍历查找 servicekeeper
            for (final c serviceKeeper : serviceKeepers) {

                d serviceHandler = serviceKeeper.b(type);

                if (!(serviceHandler instanceof com.qiyukf.android.extension.servicekeeper.service.ipc.a.a.a)) {
                    continue;
                }

                serviceUniqueIdFound = true;

                ((com.qiyukf.android.extension.servicekeeper.service.ipc.a.a.a) serviceHandler).a(p);
            }

            if (!serviceUniqueIdFound) {
                com.qiyukf.android.extension.g.a.c("[IPCClientBinder]binder.onReceive, the service uniqueId[" + type + "] not found !, " + "bindServiceKeepers.size: " + serviceKeepers.size());
            }
        }
    };

    private Set<WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a>> listeners;

    /**
     * A listener is skipped when an existing reference's referent matches it under c.c.a.
     * References whose listeners were collected stay in the set.
     */
    public void a(com.qiyukf.android.extension.servicekeeper.service.ipc.d.a ipcListener) {
        if (listeners == null) {
            listeners = new LinkedHashSet<>();
        }

        for (WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a> listener : listeners) {
            if (com.qiyukf.android.extension.c.c.a(listener.get(), ipcListener)) {
                return;
            }
        }

        listeners.add(new WeakReference<>(ipcListener));
    }

    // visits the registered listeners once the service is connected
    protected final void e() {
        if (!com.qiyukf.android.extension.c.a.a(listeners)) {
            for (WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a> weakReference : listeners) {
                if (weakReference != null) {
                    weakReference.get();
                }
            }
        }
    }

    private void notifyListenersDisconnected() {
        if (com.qiyukf.android.extension.g.a.a()) {
            com.qiyukf.android.extension.g.a.a("[IPCClientBinder]onServiceDisconnected...");
        }

        if (!com.qiyukf.android.extension.c.a.a(listeners)) {
            for (WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a> weakReference : listeners) {
                if (weakReference != null) {
                    weakReference.get();
                }
            }
        }
    }

    // binds the service again after the connection was lost
    protected final void f() {
        com.qiyukf.android.extension.g.a.b("[IPCClientBinder]onServiceDisconnectedException, reconnect()...");

        // Listeners are visited before bind() runs; detach has already cleared binderWrapper, so
        // bind() builds a new one.
        notifyListenersDisconnected();
        bind();
    }

    @Override
    public final void b() {

        try {
            detach();
            IPCCommunicationAndroidService.b(context, serviceConnection);
            connected = false;

            notifyListenersDisconnected();

        } catch (Throwable e) {
            com.qiyukf.android.extension.g.a.a("[IIPCClientBinder]destroy, detach error, e: ", e);
        }

        serviceKeepers.clear();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {

            // attached is reset because a new connection must be attached again before it counts
            // as attached.
            connected = true;
            attached = false;
            ipcServer = g.a.a(service);
            com.qiyukf.android.extension.g.a.a("[IPCClientBinder]serviceConnection.onServiceConnected, ipcServer: " + ipcServer);

            // binderWrapper is null if bind() never ran or detach() has cleared it, and then this
            // callback throws.
            if (binderWrapper == null) {
                throw new IllegalArgumentException("[" + TAG + "]serviceConnection.onServiceConnected, binderWrapper is null !");
            }

            // Listeners are visited before the attach request is sent.
            e();

            try {
                // When ipcServer is null, no attach is requested and attached stays false.
                if (ipcServer != null) {
                    ipcServer.a(serviceInfo, binderWrapper, new com.qiyukf.android.extension.servicekeeper.service.ipc.h.c.a() {
                        @Override
                        public void a() throws RemoteException {
                            attached = true;

                            if (!com.qiyukf.android.extension.c.a.a(listeners)) {
                                for (WeakReference<com.qiyukf.android.extension.servicekeeper.service.ipc.d.a> weakReference : listeners) {
                                    if (weakReference != null) {
                                        // Listeners that have been collected are skipped; only
                                        // live ones receive c().
                                        com.qiyukf.android.extension.servicekeeper.service.ipc.d.a ipcListener = weakReference.get();
                                        if (ipcListener != null) {
                                            ipcListener.c();
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            } catch (RemoteException e) {
                // After a failed attach request, connected stays true and attached stays false.
                com.qiyukf.android.extension.g.a.a("[" + TAG + "]" + "serviceConnection.onServiceConnected error: ", e);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            com.qiyukf.android.extension.g.a.a("[IPCClientBinder]serviceConnection, onServiceDisconnected, name: " + name);
            connected = false;
            attached = false;

            // A null wrapper here means b() or an earlier detach already ran, so the client logs
            // and stays disconnected instead of rebinding.
            if (binderWrapper == null) {
                com.qiyukf.android.extension.g.a.c("[" + TAG + "]" + "serviceConnection.onServiceDisconnected, binderWrapper is null !");
                return;
            }

            try {
                detach();
            } catch (Throwable e) {
                com.qiyukf.android.extension.g.a.a("[" + TAG + "]serviceConnection.onServiceDisconnected detach error: ", e);
            }

            // Binds again only after detach has cleared the old server and wrapper.
            f();
        }
    };

    @Override
    public final g c() {
        // Null before the first connection and after any detach.
        return ipcServer;
    }

    @Override
    public final h d() {
        // The service description given to the constructor; it is never replaced.
        return serviceInfo;
    }

}
