/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain ad service with no ads. Every
 * load fails with a LoadAdError (no fill), so the app runs as it does when no ad can be shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        // Reports completion on the main looper with an empty status map, with no adapters
        // started.
        NoFill.post(() -> listener.onInitializationComplete(Collections::emptyMap), 0);
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
