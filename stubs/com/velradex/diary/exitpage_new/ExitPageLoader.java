/*
 * Stand-in for the ad service that fetches the exit page's list of apps, which is not rebuilt
 * here: it finds no list, so the callback hears onCancel and the exit page shows DefaultExitAds.
 */
package com.velradex.diary.exitpage_new;

import android.content.Context;

import com.velradex.diary.exitpage_new.t.ExitPageCallback;

public class ExitPageLoader {

    private final ExitPageCallback callback;

    public ExitPageLoader(Context context, ExitPageCallback callback) {
        this.callback = callback;
    }

    /** No list is found, so nothing is stored and the callback is cancelled. */
    public void start() {
        callback.onCancel();
    }
}
