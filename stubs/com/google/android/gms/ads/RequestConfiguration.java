/*
 * Stand-in for Google Mobile Ads, which is not served here: a plain ad service with no ads. Every
 * load fails with a LoadAdError (no fill), so the app runs as it does when no ad can be shown.
 */
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {

    public static class Builder {
        /**
         * The ids are ignored here.
         */
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
