package com.melverix.hnyy;

import static org.junit.Assert.assertEquals;

import com.galrodex.dodsdk.DodTestKit;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xh.XHTestSupport;

/** The game's Application starts the Qiyu customer service. */
@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    @Test
    public void onCreateStartsQiyu() throws Exception {
        XHTestSupport.dropSingletons();
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        app.onCreate();

        // Qiyu was given the app key, so its service screen opens
        Unicorn.openServiceActivity(app, "客服", null);
        assertEquals(UnicornServiceActivity.class.getName(), DodTestKit.nextStarted());
    }
}
