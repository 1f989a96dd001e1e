/*
 * These tests point DodCoreConfig.URL at local ports that either never answer or refuse the
 * connection. They check the codes WebApiImpl puts in its replies: -404 when a read times out, and
 * -9999 when the host cannot be reached, in which case the reply's info is also shown as a toast.
 * Two device edge cases are covered as well: a device with no ANDROID_ID still gets a uuid, and a
 * manifest without metadata gives an empty platform name. setUp supplies the device id and the
 * application context that the SDK reads.
 */
package com.galrodex.dodsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.galrodex.dodsdk.api.DodCoreConfig;
import com.galrodex.dodsdk.callback.RequestCallback;
import com.galrodex.dodsdk.util.DeviceUuidFactory;
import com.galrodex.dodsdk.util.DodCache;
import com.galrodex.dodsdk.util.DodSdkUtils;
import com.galrodex.dodsdk.webapi.WebApiImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** How WebApiImpl turns network failures into replies, as the screens then read them. */
@RunWith(RobolectricTestRunner.class)
public class WebApiImplTest {

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // a device always has one; Robolectric starts without
        DodTestKit.androidId("5e1f2a3b4c5d6e7f");
        // DodCache needs an application context before any WebApiImpl call is made.
        DodCache.getInstance().setApplicationContext(activity);
    }

    @Test
    public void timeoutBecomesRet404() throws Exception {
        // accepts the connection but never answers, so the read times out
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // Port 0 lets the OS choose a free port. The backlog accepts the TCP connection, but
            // nothing ever reads or writes on it, so the request's read times out.
            DodCoreConfig.URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            // checkLogin blocks and returns its reply directly.
            JSONObject reply = new WebApiImpl().checkLogin("t1");
            assertEquals(-404, reply.getInt("ret"));
        }
    }

    @Test
    public void unreachableHostBecomesRet9999() throws Exception {
        int port;
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            // The socket is closed as soon as its port is known, so nothing listens there and
            // connecting is refused.
            port = closed.getLocalPort();
        }
        DodCoreConfig.URL = "http://127.0.0.1:" + port + "/";

        // guestLogin is synchronous and hands back the failure as a reply instead of throwing.
        JSONObject reply = new WebApiImpl().guestLogin();
        assertEquals(-9999, reply.getInt("ret"));
        assertTrue(reply.getString("info").length() > 0);
        // The toast is posted to the main looper, so it shows only after idling; its text equals
        // the reply's info.
        DodTestKit.idle();
        assertEquals(reply.getString("info"), ShadowToast.getTextOfLatestToast());

        // the async form reports the same code through onFail, and only there
        final List<Object> answers = new ArrayList<>();
        new WebApiImpl().getLoginConfig("1001", new RequestCallback() {
            @Override
            public void onSuccess(Object response) {
                answers.add(response);
            }

            @Override
            public void onFail(Object response) {
                answers.add(response);
            }
        });
        // Checked right after the call, without waiting, so the callback has run before
        // getLoginConfig returns. It runs exactly once.
        assertEquals(answers.toString(), 1, answers.size());
        // The response's string form starts with ret -9999, the same code the synchronous calls
        // return.
        assertTrue(answers.get(0).toString().startsWith("{ret:-9999,"));
    }

    @Test
    public void aDeviceWithoutAndroidIdStillGetsAUuid() throws Exception {
        DodTestKit.androidId(null);
        // The factory caches the uuid in a static field. Its value is saved so later tests keep
        // the one they would have seen.
        Field uuid = DeviceUuidFactory.class.getDeclaredField("uuid");
        uuid.setAccessible(true);
        Object before = uuid.get(null);
        try {
            // Clearing the cache makes getDeviceUuid compute a new uuid instead of returning the
            // stored one.
            uuid.set(null, null); // a first launch
            assertNotNull(new DeviceUuidFactory(RuntimeEnvironment.getApplication()).getDeviceUuid());
        } finally {
            // Restored in finally, so a failed assertion does not leave the cache empty for later
            // tests.
            uuid.set(null, before);
        }
    }

    @Test
    public void aManifestWithoutMetaDataGivesNoPlatformName() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        // With the metadata nulled, getPkgName answers an empty string.
        assertEquals("", DodSdkUtils.getPkgName());
    }
}
