/*
 * Each screen goes through the same cycle: it is built with setup, run on the main looper, drawn
 * to a PNG and then asked which activity it started. The welcome screen gets only 500 ms because
 * pressing Continue is what moves on. Other screens get up to 5000 ms so that network answers can
 * arrive. The server is stopped in finally even when a screen throws.
 */
package com.cyronia.quickstocks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import server.LocalServer;

/**
 * Starts the app with Robolectric as its host and the local server behind it: the application, then
 * the launcher activity of the manifest and the screens it opens (a first start: the welcome screen,
 * where Continue is pressed, then the stock list). Writes a PNG of each screen under target/screens/
 * and prints its path. Its name is no test name, so the test run leaves it out:
 * mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        LocalServer server = LocalServer.start();
        try {
            QuickStocksApp app = QuickStocksApp.getInstance();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The loop ends on the first screen that starts nothing. The counter numbers the files
            // in opening order, so on a first start the first file is 1-WelcomeActivity.png.
            for (int screen = 1; intent != null; screen++) {
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                if (activity instanceof WelcomeActivity) {
                    run(activity, 500);
                    write(activity, screen);
                    activity.findViewById(R.id.continueButton).performClick();
                } else {
                    run(activity, 5000);
                    write(activity, screen);
                }
                // Unlike peekNextStartedActivity in run, getNextStartedActivity takes the intent
                // off the queue, so each started screen is followed exactly once.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Runs the main looper for millis of its clock in step with real time, so that network answers
     * come in; stops early once the activity has started another.
     */
    private static void run(Activity activity, long millis) throws InterruptedException {
        // Each step sleeps 50 ms of real time and then advances the looper clock by the same 50
        // ms, so 500 ms is ten steps and 5000 ms is a hundred.
        for (long t = 0; t < millis && shadowOf(activity).peekNextStartedActivity() == null; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void write(Activity activity, int screen) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which follows the w411dp-h891dp
        // qualifiers; a zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The absolute path makes the printed line usable from any directory; mkdirs creates
        // target/screens when it is missing.
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + file);
    }
}
