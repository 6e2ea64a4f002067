/*
 * Runs one Robolectric test from a plain main method, so the app starts on a simulated device
 * outside a normal test run. main chooses the graphics mode, hands a single test method to
 * JUnitCore, prints any failure traces and turns the result into the exit code. Start.start builds
 * the first activity, then keeps building whichever activity the current one asked to start,
 * draining the main looper in between. The last activity's decor view is then walked by print and,
 * in native graphics mode, drawn into a bitmap and written out as PNG.
 */
package com.solsanor.onesafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;
import java.io.FileOutputStream;

/**
 * Starts the app as its host does: Robolectric boots only through its JUnit runner, so this runs one
 * JUnit request that starts the manifest's LAUNCHER activity (or the activity named by the system
 * property {@code activity}), follows the activities it starts in turn, prints the last one's view
 * tree with ids and texts and, on x86, saves a screenshot to target/screen.png.
 * Run with {@code mvn -q test-compile exec:exec@start}.
 */
public class Launcher {

    public static void main(String[] args) {
        String arch = System.getProperty("os.arch");
        // Native graphics are chosen only for these two x86-64 architecture names; elsewhere the
        // property stays unset, and the screenshot branch in start is skipped because it checks
        // the same property.
        if ("amd64".equals(arch) || "x86_64".equals(arch)) {
            // This is set before the request runs so the Robolectric runner sees it when it
            // prepares the sandbox.
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        // Request.method runs only start, and the RobolectricTestRunner on Start is what boots the
        // simulated device.
        Result result = new JUnitCore().run(Request.method(Start.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit code is 0 only when the test passed, and System.exit ends the JVM even if
        // threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The one request: start the activity, print its screen. */
    @RunWith(RobolectricTestRunner.class)
    public static class Start {

        @Test
        public void start() throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            // a device's external storage holds its Download folder (Robolectric's starts empty)
            new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs();
            // A missing or empty property falls back to the package's launch intent; if that is
            // null, the loop body never runs.
            String name = System.getProperty("activity");
            Intent intent = name == null || name.isEmpty()
                    ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                    : new Intent().setClassName(context, name);
            Activity activity = null;
            // At most five activities are built; the walk stops early when nothing new was started
            // or when the intent names no component. For example, if A starts B and B starts
            // nothing, the third check sees null and activity stays B.
            for (int started = 0; intent != null && intent.getComponent() != null && started < 5; started++) {
                Class<? extends Activity> type =
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
                System.out.println("Started " + type.getName());
                // Idling runs the work posted to the main thread, so activities started from those
                // callbacks are recorded before the next check.
                shadowOf(Looper.getMainLooper()).idle();
                // getNextStartedActivity removes the intent it returns, and only that first
                // started intent is followed.
                intent = shadowOf(activity).getNextStartedActivity();
            }
            View root = activity.getWindow().getDecorView();
            print(root, "");
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
                // A view that has not been laid out reports 0, so a 480 by 800 canvas is used
                // instead.
                int width = root.getWidth() > 0 ? root.getWidth() : 480;
                int height = root.getHeight() > 0 ? root.getHeight() : 800;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                File png = new File(System.getProperty("screenshot", "target/screen.png"));
                try (FileOutputStream out = new FileOutputStream(png)) {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screenshot: " + png.getAbsolutePath());
            }
        }

        private static void print(View view, String indent) {
            // Views that are invisible or gone are skipped together with their whole subtree.
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                // Ids created at runtime have no resource entry, and the lookup then throws, so
                // the raw number is printed instead.
                try {
                    line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (RuntimeException unnamed) {
                    line.append(" #").append(view.getId());
                }
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                line.append(" \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    // Each level of nesting adds two spaces of indent.
                    print(group.getChildAt(i), indent + "  ");
                }
            }
        }
    }
}
