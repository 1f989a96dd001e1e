/*
 * Runs the same steps as IpcClientTest but prints each stage instead of asserting. The steps are:
 * bind the client to the service created here, register a "chat" keeper and an attach listener,
 * send one message from the service side, then detach and send again.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.b;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.qiyukf.android.extension.servicekeeper.service.ipc.a.c;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.e;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.h;
import com.qiyukf.android.extension.servicekeeper.service.ipc.server.IPCCommunicationAndroidService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Example (not part of the test run): the Qiyu IPC client ipc.b.b with the stand-in server.
 * Run: mvn -B -q test -Dtest=IpcExample
 */
@RunWith(RobolectricTestRunner.class)
public class IpcExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPCCommunicationAndroidService server = Robolectric.setupService(IPCCommunicationAndroidService.class);
        // Registering the binder from onBind for this component makes the client's bind land on
        // this service object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IPCCommunicationAndroidService.class), server.onBind(null));

        b client = new b(app, new h("kefu"));
        com.qiyukf.android.extension.servicekeeper.service.ipc.a.a.a handler =
                p -> System.out.println("keeper 'chat' received: " + p);
        // Only "chat" gets a handler; any other type gets null.
        c keeper = type -> "chat".equals(type) ? handler : null;
        client.a(keeper);
        client.a(() -> System.out.println("client attached to the server"));
        client.a();                                        // bind; attaches on connect
        // The attach line prints only after this idle delivers the connection.
        shadowOf(Looper.getMainLooper()).idle();

        // n is what send returns; with one attached client the printed count is 1.
        int n = server.send("chat", new e("hello from the customer-service server"));
        System.out.println("server delivered to " + n + " client(s)");

        client.b();                                        // detach and unbind
        shadowOf(Looper.getMainLooper()).idle();
        // This send runs after the detach has been idled through, so its printed count is for a
        // server with the client gone.
        System.out.println("after detach the server reaches " + server.send("chat", new e("bye")) + " client(s)");
    }
}
