/*
 * Holds one NativeAd reference, which stays null until setNativeAd is first called.
 */
package app.ads2;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeAdHolder {
    private NativeAd nativeAd;

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
