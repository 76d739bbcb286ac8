/*
 * Entry point for gallery options: create makes a factory from an Activity, and builder starts a
 * new GalleryOptionsBuilder, which stores the given selection type in the picture selection
 * config.
 */
package com.velradex.diary.gallery;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

public final class GalleryFactory
{
    private GalleryFactory(Activity activity) {
        this(activity, null);
    }

    private GalleryFactory(Activity activity, Fragment fragment)
    {
        new WeakReference<Activity>(activity);
        new WeakReference<Fragment>(fragment);
    }

    public static GalleryFactory create(Activity activity) {
        return new GalleryFactory(activity);
    }

    public GalleryOptionsBuilder builder(int selectionType) {
        return new GalleryOptionsBuilder(this, selectionType);
    }
}
