/*
 * Runs SplashActivity under Robolectric and checks, through TestSupport.nextScreen, which screen
 * it starts by itself: the backup restore on a first run online, the home screen once the
 * back_up_process pref is set, even offline, and exactly one screen when the main thread is held
 * busy while the splash's timer runs. Each test sets the network and the pref before the splash is
 * built, so the splash sees them from its first step.
 */
package com.velradex.diary;

import static com.velradex.diary.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.velradex.diary.activities.GetBackUpActivity;
import com.velradex.diary.activities.LauncherActivity;
import com.velradex.diary.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: the splash moves on by itself to the first-run or the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Native graphics mode makes drawing onto a Canvas fill real pixels, which the white check at
     * the end reads back.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstRunMovesOnToTheBackupRestore() throws Exception {
        goOnline();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextScreen();
        assertNotNull(next);
        assertEquals(GetBackUpActivity.class.getName(), next.getComponent().getClassName());

        // The splash tints its own box only: the restore dialog stays white behind its Continue label.
        Robolectric.buildActivity(GetBackUpActivity.class, next).setup();
        // The background is drawn into a 1×1 bitmap so that its painted colour is compared,
        // whatever Drawable class backs it.
        Drawable background = ((View) ShadowDialog.getLatestDialog().findViewById(R.id.title_text_view).getParent()).getBackground();
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        background.setBounds(0, 0, 1, 1);
        background.draw(new Canvas(pixel));
        assertEquals(Color.WHITE, pixel.getPixel(0, 0));
    }

    @Test
    public void afterTheBackupStepMovesOnToHomeEvenOffline() throws Exception {
        goOffline();
        // commit() writes at once, so the flag is in place before the splash is built.
        prefs().edit().putBoolean("back_up_process", true).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextScreen();
        assertNotNull(next);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aBusyMainThreadStillMovesOnOnceOnlineAndOffline() throws Exception {
        goOnline();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Thread.sleep(5500); // the main thread is busy while the timer ticks six times
        assertNotNull(nextScreen());
        // getNextStartedActivity takes intents off a queue, so null here means no second screen
        // was started after the first.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        goOffline();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Thread.sleep(3500); // four ticks
        assertNotNull(nextScreen());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
