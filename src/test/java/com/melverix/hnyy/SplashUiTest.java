/*
 * Builds SplashUi and checks that it shows the fmc drawable in splash_bg and starts nothing at
 * first. It then checks that one second of main-looper time starts GameUi and finishes the splash.
 */
package com.melverix.hnyy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.galrodex.dodsdk.util.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


/** The launcher screen: the splash picture for one second, then the game screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashUiTest {

    @Test
    public void splashShowsPictureThenStartsGameUi() {
        SplashUi splash = Robolectric.buildActivity(SplashUi.class).setup().get();
        ImageView bg = splash.findViewById(ResourceUtils.getId(splash, "splash_bg"));
        int fmc = ResourceUtils.getDrawableId(splash, "fmc");
        // getCreatedFromResId gives the resource the drawable was loaded from, which ties the
        // picture to the fmc id.
        assertEquals(fmc, shadowOf(bg.getDrawable()).getCreatedFromResId());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Advancing the clock by exactly one second must be enough for the delayed start to run.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameUi.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
