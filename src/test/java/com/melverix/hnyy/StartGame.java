package com.melverix.hnyy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * README "Start": runs the game from its launcher activity until it waits for the user, prints the
 * texts on screen and writes a PNG of it (-Dstart.png=..., default
 * start.png in the build folder). Not a test:
 * run it with mvn -B test -Dtest=StartGame.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5e2f0c7a9b1d3468");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("[start] " + screen.getClass().getSimpleName());
        // each screen runs until it starts the next one; then the next one takes over
        for (Intent next; (next = waitForNext(screen)) != null; ) {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(c, next).setup().get();
            Thread.setDefaultUncaughtExceptionHandler(handler);
            System.out.println("[start] " + screen.getClass().getSimpleName());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        View[] roots = roots(screen);
        System.out.println("[start] waiting for the user on " + screen.getClass().getSimpleName() + ":");
        for (View root : roots) {
            printTexts(root);
        }
        File png = new File(System.getProperty("start.png", buildDir() + "/start.png"));
        png.getAbsoluteFile().getParentFile().mkdirs();
        ImageIO.write(render(roots), "png", png);
        System.out.println("[start] screen written to " + png.getAbsolutePath());
    }

    /** The build folder, from the test config that names its resource apk. */
    private static String buildDir() throws Exception {
        java.util.Properties p = new java.util.Properties();
        try (InputStream in = StartGame.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            p.load(in);
        }
        return new File(p.getProperty("android_resource_apk")).getParent();
    }

    /** Idles the main looper for up to 3 s until the screen starts another Activity. */
    private static Intent waitForNext(Activity screen) {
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

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * A plain picture of the views: background colours, images' colours and texts. Robolectric's
     * own text measuring is not a font's, so heights are worked out again here from the texts.
     */
    private static BufferedImage render(View[] roots) throws Exception {
        View screen = roots[0];
        int w = Math.max(screen.getWidth(), 1);
        int h = Math.max(screen.getHeight(), 1);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, w, h);
        Font font = cjkFont();
        for (int i = 0; i < roots.length; i++) {
            View root = roots[i];
            int y = 0;
            if (i > 0) {
                // a dialog: centred over a dimmed screen
                g.setColor(new Color(0, 0, 0, 128));
                g.fillRect(0, 0, w, h);
                y = (h - height(g, font, root)) / 2;
            }
            draw(g, font, root, (w - root.getWidth()) / 2, y);
        }
        g.dispose();
        return img;
    }

    /** The view's height with its texts wrapped in the font; at least the height it was laid out with. */
    private static int height(Graphics2D g, Font font, View v) {
        if (v.getVisibility() == View.GONE) {
            return 0;
        }
        int need = 0;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            g.setFont(font.deriveFont(t.getTextSize()));
            int width = v.getWidth() - t.getPaddingLeft() - t.getPaddingRight();
            need = lines(g, t.getText().toString(), width).size() * g.getFontMetrics().getHeight();
        } else if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            boolean stacked = v instanceof LinearLayout && ((LinearLayout) v).getOrientation() == LinearLayout.VERTICAL;
            for (int i = 0; i < group.getChildCount(); i++) {
                View c = group.getChildAt(i);
                int ch = height(g, font, c) + margins(c);
                need = stacked ? need + ch : Math.max(need, ch + c.getTop() - v.getPaddingTop() - topMargin(c));
            }
        }
        return Math.max(v.getHeight(), need + v.getPaddingTop() + v.getPaddingBottom());
    }

    private static int topMargin(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        return p instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) p).topMargin : 0;
    }

    private static int margins(View v) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        return p instanceof ViewGroup.MarginLayoutParams
                ? ((ViewGroup.MarginLayoutParams) p).topMargin + ((ViewGroup.MarginLayoutParams) p).bottomMargin : 0;
    }

    private static void draw(Graphics2D g, Font font, View v, int x, int y) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        int h = height(g, font, v);
        fill(g, v.getBackground(), x, y, v.getWidth(), h);
        if (v instanceof ImageView) {
            fill(g, ((ImageView) v).getDrawable(), x, y, v.getWidth(), h);
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            g.setColor(new Color(t.getCurrentTextColor(), true));
            g.setFont(font.deriveFont(t.getTextSize()));
            int width = v.getWidth() - t.getPaddingLeft() - t.getPaddingRight();
            boolean center = (t.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL;
            java.awt.FontMetrics m = g.getFontMetrics();
            List<String> lines = lines(g, t.getText().toString(), width);
            int top = y + t.getPaddingTop() + (center ? (h - t.getPaddingTop() - t.getPaddingBottom() - lines.size() * m.getHeight()) / 2 : 0);
            for (int i = 0; i < lines.size(); i++) {
                int left = x + t.getPaddingLeft() + (center ? (width - m.stringWidth(lines.get(i))) / 2 : 0);
                g.drawString(lines.get(i), left, top + m.getAscent() + i * m.getHeight());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            boolean stacked = v instanceof LinearLayout && ((LinearLayout) v).getOrientation() == LinearLayout.VERTICAL;
            int next = y + v.getPaddingTop();
            for (int i = 0; i < group.getChildCount(); i++) {
                View c = group.getChildAt(i);
                int cx = x + c.getLeft() - v.getScrollX();
                if (stacked) {
                    draw(g, font, c, cx, next + topMargin(c));
                    next += height(g, font, c) + margins(c);
                } else {
                    draw(g, font, c, cx, y + c.getTop() - v.getScrollY());
                }
            }
        }
    }

    private static void fill(Graphics2D g, Drawable d, int x, int y, int w, int h) {
        Integer color = null;
        if (d instanceof ColorDrawable) {
            color = ((ColorDrawable) d).getColor();
        } else if (d instanceof GradientDrawable && ((GradientDrawable) d).getColor() != null) {
            color = ((GradientDrawable) d).getColor().getDefaultColor();
        }
        if (color != null) {
            g.setColor(new Color(color, true));
            g.fillRect(x, y, w, h);
        }
    }

    /** The text wrapped to the width one character at a time (Chinese has no spaces). */
    private static List<String> lines(Graphics2D g, String text, int width) {
        java.awt.FontMetrics m = g.getFontMetrics();
        List<String> lines = new java.util.ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\n' || (line.length() > 0 && m.stringWidth(line.toString() + c) > width)) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (c != '\n') {
                line.append(c);
            }
        }
        if (line.length() > 0 || lines.isEmpty()) {
            lines.add(line.toString());
        }
        return lines;
    }

    /** Noto Sans CJK from Robolectric's font files on the classpath, else the JVM's sans-serif. */
    private static Font cjkFont() {
        try (InputStream in = StartGame.class.getResourceAsStream("/fonts/NotoSansCJK-Regular.ttc")) {
            if (in != null) {
                for (Font f : Font.createFonts(in)) {
                    if (f.canDisplayUpTo("用户协议") == -1) {
                        return f;
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("[start] no CJK font: " + e);
        }
        return new Font(Font.SANS_SERIF, Font.PLAIN, 12);
    }
}
