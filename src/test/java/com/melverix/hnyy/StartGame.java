package com.melverix.hnyy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrodex.dodsdk.DodTestKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * README "Start": runs the game from its launcher activity until it waits for the user, prints the
 * texts on screen and writes a PNG of it (-Dstart.png=..., default
 * target/start.png). Not a test:
 * run it with mvn -B test -Dtest=StartGame.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {

    @Test
    public void start() throws Exception {
        DodTestKit.androidId("5e2f0c7a9b1d3468");
        // Saved so it can be put back after each screen's setup, since a screen may replace it.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        // The first launcher activity of this package. An empty list fails here with
        // IndexOutOfBoundsException.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("[start] " + screen.getClass().getSimpleName());
        // each screen runs until it starts the next one; then the next one takes over
        for (Intent next; (next = waitForNext(screen)) != null; ) {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(c, next).setup().get();
            // Put back after every setup, in case the new screen replaced the handler.
            Thread.setDefaultUncaughtExceptionHandler(handler);
            System.out.println("[start] " + screen.getClass().getSimpleName());
        }
        // Two more seconds let delayed work on the last screen, such as its dialogs, show before
        // the texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View[] roots = roots(screen);
        System.out.println("[start] waiting for the user on " + screen.getClass().getSimpleName() + ":");
        for (View root : roots) {
            printTexts(root, "  ");
        }
        File png = new File(System.getProperty("start.png", "target/start.png"));
        // Made absolute first, so a bare file name still has a parent directory to create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 is ignored for PNG, which is lossless.
            render(roots).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screen written to " + png.getAbsolutePath());
    }

    /** Idles the main looper for up to 3 s until the screen starts another Activity. */
    private static Intent waitForNext(Activity screen) {
        // 30 turns of 100 ms give the 3 s limit. null means the screen is waiting for the user.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    /** The activity's window, then every dialog still showing over it. */
    private static View[] roots(Activity screen) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        return java.util.stream.Stream.concat(java.util.stream.Stream.of(screen.getWindow().getDecorView()),
                dialogs.stream().filter(Dialog::isShowing).map(d -> d.getWindow().getDecorView())).toArray(View[]::new);
    }

    /** Prints each non-empty text shown in the view tree on a line of its own, after prefix. */
    public static void printTexts(View v, String prefix) {
        // A view that is not visible hides its whole subtree, so none of its children is visited.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(prefix + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i), prefix);
            }
        }
    }

    /** Draws the activity's window, then each dialog centred over it, with Robolectric's native graphics. */
    public static Bitmap render(View... roots) {
        // roots[0] is the activity window and sets the picture size. A dialog larger than it is
        // clipped at the edges.
        Bitmap bitmap = Bitmap.createBitmap(roots[0].getWidth(), roots[0].getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        roots[0].draw(canvas);
        for (int i = 1; i < roots.length; i++) {
            // 0x99 of 0xFF alpha, about 60% black, darkens everything drawn so far before each
            // dialog.
            canvas.drawColor(0x99000000);
            // Save and restore, so the translation for one dialog does not carry into the next.
            int save = canvas.save();
            // For a 1080x1920 window and a 900x600 dialog, the offset is (90, 660).
            canvas.translate((bitmap.getWidth() - roots[i].getWidth()) / 2f, (bitmap.getHeight() - roots[i].getHeight()) / 2f);
            roots[i].draw(canvas);
            canvas.restoreToCount(save);
        }
        return bitmap;
    }
}
