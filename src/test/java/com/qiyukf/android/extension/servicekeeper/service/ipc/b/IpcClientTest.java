/*
 * Checks that a client bound to an IPCCommunicationAndroidService in the same process gets a
 * message only through the keeper registered for that message's type, and gets nothing once it has
 * detached. The service is created by Robolectric, and the binder from its onBind is registered
 * for its component, so a bind from the application reaches this object. Idling the main looper
 * then delivers the connection. Each keeper writes to its own list, so the assertions can tell
 * which keeper the message reached.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.qiyukf.android.extension.servicekeeper.service.ipc.a.a.a;
import com.qiyukf.android.extension.servicekeeper.service.ipc.a.c;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.e;
import com.qiyukf.android.extension.servicekeeper.service.ipc.h.h;
import com.qiyukf.android.extension.servicekeeper.service.ipc.server.IPCCommunicationAndroidService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** ipc.b.b: bind, attach, a message routed by type to the matching keeper, detach. */
@RunWith(RobolectricTestRunner.class)
public class IpcClientTest {

    /**
     * Gives back the recording handler only when asked for its own type and null for any other
     * type. A "chat" message therefore fills chat and leaves order empty.
     */
    static c keeper(String type, List<String> got) {
        a handler = p -> got.add(p.toString());
        return t -> type.equals(t) ? handler : null;
    }

    @Test
    public void messageReachesTheKeeperOfItsTypeUntilDetach() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IPCCommunicationAndroidService server = Robolectric.setupService(IPCCommunicationAndroidService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, IPCCommunicationAndroidService.class), server.onBind(null));

        b client = new b(app, new h("kefu"));
        List<String> chat = new ArrayList<>();
        List<String> order = new ArrayList<>();
        List<String> events = new ArrayList<>();
        client.a(keeper("chat", chat));
        client.a(keeper("order", order));
        client.a(() -> events.add("attached"));
        client.a();
        // Robolectric posts service connections to the main looper, so nothing is connected until
        // it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(client.c());
        assertEquals(Collections.singletonList("attached"), events);
        // The test expects send to report 1 while one client is attached and 0 after the detach
        // below.
        assertEquals(1, server.send("chat", new e("hello")));
        assertEquals(Collections.singletonList("hello"), chat);
        assertEquals(Collections.emptyList(), order);

        client.b();
        // Idled again so any work that b() posted has run before c() and send are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(client.c());
        assertEquals(0, server.send("chat", new e("after detach")));
        assertEquals(Arrays.asList("hello"), chat);
    }
}
