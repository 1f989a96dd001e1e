package com.melverix.hnyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.api.UnicornServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import xh.ad.XHADMethod;
import xh.jh.base.http.XHHttpError;
import xh.jh.base.tj.JHAliErrorTj;
import xh.jh.base.tj.JHAliTj;

/** The game's Application starts the XH ad attribution and the Qiyu customer service. */
@RunWith(RobolectricTestRunner.class)
public class GameApplicationTest {

    @Test
    public void onCreateStartsXhAndQiyu() throws Exception {
        // Robolectric keeps static state: drop the XH singletons an earlier test set up
        for (Class<?> c : new Class<?>[]{XHADMethod.class, JHAliTj.class, JHAliErrorTj.class, XHHttpError.class}) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        app.onCreate();

        // XH read its config and logged its init event into this app's files
        assertEquals("88", XHADMethod.getInstance().getGameId());
        File log = new File(app.getFilesDir(), "log.dat");
        assertTrue(new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("\"event\":\"init\""));

        // Qiyu was given the app key, so its service screen opens
        Unicorn.openServiceActivity(app, "客服", null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UnicornServiceActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }
}
