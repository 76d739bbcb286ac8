/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain ad service with no ads. Every
 * load fails with a LoadAdError (no fill), so the app runs as it does when no ad can be shown.
 */
package com.google.android.gms.ads;

public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    @Override
    public String toString() {
        return domain + " " + code + ": " + message;
    }
}
