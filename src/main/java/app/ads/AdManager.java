/*
 * Wraps the Google Mobile Ads SDK: it registers a test device id, keeps one cached interstitial
 * and one native ad, and opens the next screen once the interstitial ends. The constructor starts
 * a native ad load at once. loadInterstitial must have completed before showInterstitial is
 * called; the cached interstitial is cleared when it shows, is dismissed or fails, and the show
 * time goes to default shared preferences. After a dismissal or a failed show, launchNextScreen
 * opens the next screen according to the back_up_process flag.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import app.ads2.NativeAdHolder;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.velradex.diary.R;
import com.velradex.diary.activities.GetBackUpActivity;
import com.velradex.diary.activities.LauncherActivity;
import com.velradex.diary.application.DiaryApplication;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class AdManager {
    private final SharedPreferences preferences;
    private final DiaryApplication application;
    private InterstitialAd interstitialAd;
    private boolean adsDisabled;
    private NativeAdHolder nativeAdHolder;

    public AdManager(DiaryApplication application) {
        this.application = application;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(application);
        // The id comes from a string resource and applies to every later request made through
        // MobileAds.
        List<String> testDeviceIds = Collections.singletonList(application.getString(R.string.test_device));
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
        loadNativeAdSafely();
        // The flag is only stored and reported in this class; nothing here checks it before
        // loading or showing ads.
        setAdsDisabled(false);
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * LauncherActivity opens once the back_up_process flag is true, otherwise GetBackUpActivity;
     * the calling activity finishes 2000 ms after the start, and any exception is printed.
     */
    private void launchNextScreen(Activity activity) {
        try {
            boolean backupComplete = preferences.getBoolean("back_up_process", false);
            Intent intent = backupComplete ? new Intent(activity, LauncherActivity.class) : new Intent(activity, GetBackUpActivity.class);
            activity.startActivity(intent);
            new Handler(Looper.getMainLooper()).postDelayed(activity::finish, 2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadInterstitial() {
        // Skips the request while an ad is cached; a failed load leaves the field null, so the
        // next call tries again.
        if (isInterstitialLoaded()) return;

        InterstitialAdLoadCallback callback = new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                interstitialAd = null;
            }
        };

        // The result arrives in the callback later, so isInterstitialLoaded is still false right
        // after this returns.
        InterstitialAd.load(application, application.getString(R.string.splash_wall_id), buildAdRequest(), callback);
    }

    public NativeAdHolder getNativeAdHolder() {
        return nativeAdHolder;
    }

    public boolean isInterstitialLoaded() {
        return interstitialAd != null;
    }

    public boolean isAdsDisabled() {
        return adsDisabled;
    }

    public void loadNativeAdSafely() {
        try {
            loadNativeAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadNativeAd() {
        try {
            AdLoader.Builder builder = new AdLoader.Builder(application, application.getString(R.string.main_native_id));
            // Each new native ad destroys the one held before it; the holder is created once and
            // then reused, so callers that kept it see the new ad.
            builder.forNativeAd(nativeAd -> {
                try {
                    if (nativeAdHolder != null) {
                        nativeAdHolder.getNativeAd().destroy();
                    } else {
                        nativeAdHolder = new NativeAdHolder();
                    }
                    nativeAdHolder.setNativeAd(nativeAd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
            builder.withNativeAdOptions(adOptions);

            // Retries loading whenever a native ad fails to load
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    // The retry builds a new loader and request right away, with no delay between
                    // attempts.
                    loadNativeAd();
                }
            }).build().loadAd(new AdRequest.Builder().build());
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAdsDisabled(boolean disabled) {
        this.adsDisabled = disabled;
    }

    /**
     * Needs a cached interstitial: with a null field the call throws, the exception is printed,
     * and launchNextScreen is not reached.
     */
    public void showInterstitial(Activity activity) {
        try {
            FullScreenContentCallback callback = new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    try {
                        interstitialAd = null;
                        launchNextScreen(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError error) {
                    try {
                        interstitialAd = null;
                        launchNextScreen(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    SharedPreferences.Editor editor = preferences.edit();
                    // Stores the moment of showing in epoch milliseconds under adShownTime.
                    editor.putLong("adShownTime", new Date().getTime());
                    editor.apply();
                    // Cleared once the ad appears, so isInterstitialLoaded reports false and a new
                    // load can begin while it is on screen.
                    interstitialAd = null;
                }
            };

            interstitialAd.setFullScreenContentCallback(callback);
            interstitialAd.show(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
