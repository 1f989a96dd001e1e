// Stand-in for the Qiyu customer-service SDK's servicekeeper IPC client interface, implemented by ipc.b.b.
package com.qiyukf.android.extension.servicekeeper.service.ipc.b;

import com.qiyukf.android.extension.servicekeeper.service.ipc.a.c;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.g;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.h;

public interface a {
    /** bind and attach */
    void a();

    /** register a service keeper */
    void a(c serviceKeeper);

    /** unregister a service keeper */
    void b(c serviceKeeper);

    /** detach and unbind */
    void b();

    g c();

    h d();
}
