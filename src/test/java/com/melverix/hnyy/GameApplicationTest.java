package com.melverix.hnyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrodex.dodsdk.DodTestKit;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xh.XHTestSupport;
import xh.ad.XHADMethod;

/** The game's Application starts the XH ad attribution and the Qiyu customer service. */
@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    @Test
    public void onCreateStartsXhAndQiyu() throws Exception {
        XHTestSupport.dropSingletons();
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        app.onCreate();

        // XH read its config and logged its init event into this app's files
        assertEquals("88", XHADMethod.getInstance().getGameId());
        assertTrue(XHTestSupport.file("log.dat").contains("\"event\":\"init\""));

        // Qiyu was given the app key, so its service screen opens
        Unicorn.openServiceActivity(app, "客服", null);
        assertEquals(UnicornServiceActivity.class.getName(), DodTestKit.nextStarted());
    }
}
