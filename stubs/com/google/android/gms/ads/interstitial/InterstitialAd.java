/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain ad service with no ads. Every
 * load fails with a LoadAdError (no fill), so the app runs as it does when no ad can be shown.
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.NoFill;

public abstract class InterstitialAd {

    /** No interstitial is ever handed out: the callback hears that the load failed. */
    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Always fails after a fixed second, where the library requests an interstitial.
        NoFill.post(() -> callback.onAdFailedToLoad(NoFill.error()), 1000);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
