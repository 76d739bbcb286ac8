/*
 * Shows a themed splash box and, on a one-second timer, decides when to leave: with a network it
 * waits for the app's interstitial ad to load, for up to five checks, and without one it leaves
 * after three checks. Each timer tick posts checkReadyAndProceed to the UI thread, which counts
 * the tick and either shows the interstitial or calls openNextScreen, then cancels the timer and
 * sets it to null so queued checks stop. onPause cancels the timer and onResume schedules a fresh
 * one, carrying tickCount on. The next screen depends on the "back_up_process" preference.
 */
package com.velradex.diary.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import app.ads.ConnectivityChecker;
import app.util.DrawableTinter;

import com.velradex.diary.R;
import com.velradex.diary.application.DiaryApplication;
import com.velradex.diary.utils.ScreenUtils;
import com.velradex.diary.utils.ThemeColours;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends AppCompatActivity {

    /**
     * Number of checks run so far; it is never reset, so checks before and after a pause add up.
     */
    private int tickCount = 0;
    /**
     * Null once the splash has moved on; checkReadyAndProceed and onResume use that to stop.
     */
    private Timer timer;
    private int themeIndex;
    /**
     * Set by onPause so onResume restarts the checks only after a real pause, not on the first
     * resume.
     */
    private boolean paused;
    private SharedPreferences preferences;

    public SplashActivity() {
        timer = new Timer();
    }

    private void openNextScreen() {
        try {
            // With "back_up_process" true the launcher screen opens; when it is false or unset the
            // backup screen opens.
            Intent intent = preferences.getBoolean("back_up_process",
                    false) ? new Intent(SplashActivity.this,
                    LauncherActivity.class) : new Intent(SplashActivity.this,
                    GetBackUpActivity.class);
            startActivity(intent);
            // The splash is finished two seconds after the next screen starts instead of at once.
            new Handler(Looper.getMainLooper()).postDelayed(this::finish,
                    2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This runs on the timer thread, and the check moves to the UI thread, where tickCount is
     * bumped, once per check in the order the checks run. Ticks fire at 0, 1, 2 s and so on.
     */
    private void checkReadyAndProceed() {
        try {
            runOnUiThread(() -> {
                // A check still queued when the splash has moved on does nothing.
                if (timer == null) {
                    return;
                }
                // Counted on the UI thread, so ticks from the timer thread are counted in the
                // order they run.
                ++tickCount;
                if (ConnectivityChecker.isNetworkAvailable(SplashActivity.this)) {
                    // With a network the splash leaves as soon as the interstitial is loaded, or
                    // on the fifth check (4 s after the first) without it.
                    if (DiaryApplication.getInstance().isInterstitialLoaded() || tickCount == 5) {
                        try {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            // When the ad is ready it is shown instead of opening the next screen
                            // from here.
                            if (DiaryApplication.getInstance().isInterstitialLoaded()) {
                                DiaryApplication.getInstance()
                                        .showInterstitial(SplashActivity.this);
                            } else {
                                openNextScreen();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    try {
                        // Without a network the splash leaves on the third check (2 s after the
                        // first); since tickCount only grows, a network lost after the fifth check
                        // still gets here.
                        if (tickCount >= 3) {
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                            openNextScreen();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DiaryApplication.getInstance()
                .setAdsDisabled(false);
        if (!DiaryApplication.getInstance()
                .isAdsDisabled()) {
            DiaryApplication.getInstance()
                    .loadInterstitial();
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        themeIndex = preferences.getInt("themeColour_position",
                0);
        ThemeColours.applyTheme(SplashActivity.this,
                themeIndex);
        setContentView(R.layout.activity_splash);
        try {
            Drawable background = findViewById(R.id.box).getBackground();
            DrawableTinter.tint(background,
                    ContextCompat.getColor(SplashActivity.this,
                            ThemeColours.colourIds[themeIndex]));
            // No initial delay, so the first check runs right away and then every 1000 ms.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkReadyAndProceed();
                }
            },
                    0,
                    1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The cancelled timer stays non-null so onResume knows the splash has not moved on
            // yet.
            paused = true;
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
            try {
                // A cancelled Timer cannot take new tasks, so a new one replaces it; a null timer
                // means the splash already moved on and no checks are scheduled.
                if (timer != null) {
                    timer = new Timer();
                }
                if (timer != null) {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            checkReadyAndProceed();
                        }
                    },
                            0,
                            1000);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            ScreenUtils.setTaskDescriptionColour(SplashActivity.this,
                    themeIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive mode is applied again each time the window regains focus.
        if (hasFocus) {
            ScreenUtils.setImmersiveMode(SplashActivity.this);
        }
    }
}
