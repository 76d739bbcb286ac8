/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain ad service with no ads. Every
 * load fails with a LoadAdError (no fill), so the app runs as it does when no ad can be shown.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/** Answers every ad request on the main thread, after a round trip's delay, with no fill. */
public class NoFill {

    public static final int ERROR_CODE_NO_FILL = 3;
    private static final long ROUND_TRIP_MILLIS = 1000;

    public static void post(Runnable runnable, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMillis);
    }

    public static void fail(AdListener listener) {
        post(() -> listener.onAdFailedToLoad(error()), ROUND_TRIP_MILLIS);
    }

    public static LoadAdError error() {
        return new LoadAdError(ERROR_CODE_NO_FILL, "No ad to show.", "com.google.android.gms.ads");
    }
}
