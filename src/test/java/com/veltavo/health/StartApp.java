/*
 * Starts the content server, then reaches a screen in one of two ways: it launches the launcher
 * activity and follows the activities it starts, or it shows one view of a given definition. It
 * then waits for the main looper to go quiet and prints the screen's class, its visible text and
 * the path of a PNG of its window. follow drives the main looper and polls for started intents.
 * visibleText and screenshot only read the view tree, and other tests reuse them.
 */
package com.veltavo.health;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start on these machines: Robolectric is its host. Launches the launcher activity,
 * follows each activity it starts (SplashScreen, then the first view), prints the visible text of
 * the screen it reaches and writes a screenshot to target/screens/.
 * Run: mvn -q test -Dtest=StartApp
 * or, on another app definition, showing one of its views:
 * mvn -q test -Dtest=StartApp -Dapp=src/test/resources/apps/NAME.xml -Dview=ID
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The app property picks the path: when it is unset the app is launched, and when it is
        // set the view property is read as the id to show.
        String definition = System.getProperty("app");
        TestApp.server();
        Activity screen = definition == null ? launch()
                : TestApp.show(definition, System.getProperty("view"));
        // Lets late work posted to the main looper, such as fetched content, land before the text
        // is printed and the window is drawn.
        TestApp.settle();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println(visibleText(screen.getWindow().getDecorView()));
        System.out.println("Screenshot: " + screenshot(screen, "start"));
    }

    /** Starts the launcher activity and follows it to the first view, or to an alert on the splash. */
    public static Activity launch() throws InterruptedException {
        return follow(Robolectric.buildActivity(OrientationScreen.class).setup().get());
    }

    /** Follows the activities started from current until a view shows or an alert stays (max 60 s). */
    public static Activity follow(Activity current) throws InterruptedException {
        // The deadline is wall-clock time; when it passes, the last activity reached is returned
        // whatever it is.
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The current activity's own started intents are checked first, then the
            // application's, since an activity may also be started through the application
            // context.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            if (next != null) {
                current = TestApp.start(next);
                // Only an AppViewControllerActivity ends the chain; any other activity, such as
                // the splash, is followed on the next turn.
                if (current instanceof AppViewControllerActivity) {
                    return current;
                }
            } else if (ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()) {
                return current;
            }
            // The pause gives background threads time to post before the next idle.
            Thread.sleep(20);
        }
        return current;
    }

    /** The text of every shown TextView under the view, a line each. */
    public static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString().trim();
    }

    private static void collect(View view, StringBuilder text) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews add no blank line; the trim in visibleText removes the final newline.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), text);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Math.max(1, …) keeps a window that was never laid out from giving a zero size, which
        // createBitmap rejects.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run; an existing file of the same name is
        // overwritten.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
