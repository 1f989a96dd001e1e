/*
 * Launches XHMainActivity under Robolectric on a 360×760 dp screen with native graphics, then runs
 * three seconds of the main looper's posted work. It prints the texts found in the window's view
 * tree through StartGame.printTexts and saves StartGame's rendering of that tree as a PNG. JUnit
 * runs it like a test, but it asserts nothing.
 */
package xh.ad.module;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.melverix.hnyy.StartGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Starts the xh demo screen (README "Start"): prints its texts and writes target/xh-demo.png. Not a test. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class, qualifiers = "w360dp-h760dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class XHDemoStart {

    @Test
    public void start() throws Exception {
        XHMainActivity activity = Robolectric.buildActivity(XHMainActivity.class).setup().get();
        // idleFor moves the paused main looper's clock forward 3 s and runs every message due in
        // that time; without it, delayed work would not run before the screen is printed and
        // rendered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the activation report goes out
        View root = activity.getWindow().getDecorView();
        StartGame.printTexts(root, "[xh demo] ");
        Bitmap bitmap = StartGame.render(root);
        File png = new File("target/xh-demo.png");
        // The path is relative to the working directory; creating target/ first keeps
        // FileOutputStream from failing when the folder is missing.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[xh demo] screen written to " + png.getAbsolutePath());
        Thread.sleep(2000); // lets the activation report reach the stand-in server
    }
}
