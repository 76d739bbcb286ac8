/*
 * Tells whether the device runs Android 10 (API 29, Q) or newer.
 */
package com.velradex.diary.utils;

import android.os.Build;

public class DeviceVersion {
    public static boolean isAndroidQ() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
    }
}
