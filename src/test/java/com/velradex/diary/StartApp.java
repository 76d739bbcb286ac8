/*
 * Drives the app screen by screen on Robolectric's main looper. Each pass builds the activity
 * named by the current intent, then waits in steps until that activity starts another or a quiet
 * period ends. The next started intent becomes the next screen, and the loop ends at the first
 * screen that starts nothing within QUIET_MILLIS. Because the looper is idled by the same amount
 * the thread sleeps, delayed messages fire close to real time.
 */
package com.velradex.diary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.api.services.drive.standin.DriveStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app the way Android does, with Robolectric as the host: the launcher activity is
 * resolved from the manifest, the main looper is idled in step with real time so that timers run,
 * and each screen that is started comes up in turn, is printed and saved as target/screen-N.png.
 * The Drive stand-in serves target/drive meanwhile, and the app's Drive calls go to it.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Each wait step sleeps for this long and then idles the looper by the same amount.
     */
    private static final long STEP_MILLIS = 50;
    /**
     * Can be overridden with -Dstart.quietMillis; the default of 6000 ms is 120 steps of 50 ms.
     */
    private static final long QUIET_MILLIS = Long.getLong("start.quietMillis", 6000);

    @Test
    public void start() throws Exception {
        DriveStandIn drive = DriveStandIn.start(new File("target/drive"));
        // Set before the first activity is built, so every Drive call the app makes reads it.
        System.setProperty("drive.root.url", drive.rootUrl());
        System.out.println("Drive stand-in: " + drive.rootUrl());
        android.app.Application application = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(application.getPackageName());
        // Resolves the manifest's launcher activity in this package; if there is none, launcher is
        // null and the next line throws.
        ResolveInfo launcher = application.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(application, launcher.activityInfo.name);
        int screens = 0;
        while (intent != null) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            screens++;
            System.out.println("Screen " + screens + ": " + activity.getClass().getName());
            intent = null;
            // The loop stops at the first started intent, or after QUIET_MILLIS of steps with
            // none.
            for (long quiet = 0; intent == null && quiet < QUIET_MILLIS; quiet += STEP_MILLIS) {
                Thread.sleep(STEP_MILLIS);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MILLIS));
                intent = shadowOf(application).getNextStartedActivity();
            }
            // The screenshot is taken after the wait, so it shows the screen as it was when it
            // started the next one or when the quiet period ended.
            screenshot(activity, new File("target/screen-" + screens + ".png"));
        }
        drive.stop();
    }

    private static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Both sizes are at least 1, because createBitmap rejects zero sizes, which a view that
        // has not been laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }
}
