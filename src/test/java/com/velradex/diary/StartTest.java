package com.velradex.diary;

import static com.velradex.diary.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.velradex.diary.activities.GetBackUpActivity;
import com.velradex.diary.activities.LauncherActivity;
import com.velradex.diary.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the splash moves on by itself to the first-run or the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunMovesOnToTheBackupRestore() throws Exception {
        goOnline();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextScreen();
        assertNotNull(next);
        assertEquals(GetBackUpActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void afterTheBackupStepMovesOnToHomeEvenOffline() throws Exception {
        goOffline();
        prefs().edit().putBoolean("back_up_process", true).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextScreen();
        assertNotNull(next);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
    }
}
