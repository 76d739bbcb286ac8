/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain ad service with no ads. Every
 * load fails with a LoadAdError (no fill), so the app runs as it does when no ad can be shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner's view: it stays empty, because no banner ever loads. */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing here; the library's view requests a banner.
     */
    public void loadAd(AdRequest request) {
    }

    public void destroy() {
    }
}
