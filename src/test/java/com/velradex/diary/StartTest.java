package com.velradex.diary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.velradex.diary.activities.GetBackUpActivity;
import com.velradex.diary.activities.LauncherActivity;
import com.velradex.diary.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;

/** The app's start: the splash moves on by itself to the first-run or the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Lets the splash's timer run in real time, idling the main looper, until it starts a screen. */
    private static Intent nextScreen(long timeoutMillis) throws InterruptedException {
        for (long waited = 0; waited < timeoutMillis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void goOnline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(manager).setNetworkCapabilities(manager.getActiveNetwork(), capabilities);
    }

    @Test
    public void firstRunMovesOnToTheBackupRestore() throws Exception {
        goOnline();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextScreen(8000);
        assertNotNull(next);
        assertEquals(GetBackUpActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void afterTheBackupStepMovesOnToHomeEvenOffline() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("back_up_process", true).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextScreen(8000);
        assertNotNull(next);
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
    }
}
