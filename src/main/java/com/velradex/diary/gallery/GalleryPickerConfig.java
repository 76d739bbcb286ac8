package com.velradex.diary.gallery;

import android.app.Activity;
import android.content.Context;

import app.image.ImageCache;
import app.image.ImageLoader;

import com.velradex.diary.config.InstagramSelectionConfig;
import com.velradex.diary.config.SelectionMode;

/**
 * Applies the configuration used for picking photos
 * from the device gallery.
 */
public final class GalleryPickerConfig {

    /**
     * Selection mode
     * Can be modified before configuring the picker
     */
    public static int selectionMode = 1;

    /**
     * Applies settings to gallery options builder
     *
     * All configuration flags are applied here
     */
    public static GalleryOptionsBuilder applySettings(
            Context ctx,
            InstagramSelectionConfig config,
            GalleryOptionsBuilder builder) {

        /**
         * Disable original only
         */
        builder.setOriginalOnly(false);

        /**
         * Maximum selection count
         */
        builder.setMaxCount(4);

        /**
         * Disable trim
         */
        builder.setTrimEnabled(false);

        /**
         * Grid page size
         */
        builder.setPageSize(1);

        /**
         * Selection mode
         */
        builder.setSelectionMode(selectionMode);

        /**
         * Disable direct camera
         */
        builder.setDirectCamera(false);

        /**
         * Single selection mode
         */
        builder.setSingleMode(true);

        /**
         * Enable camera
         */
        builder.setCameraEnabled(true);

        /**
         * Disable preview
         */
        builder.setPreviewEnabled(false);

        /**
         * Enable recording
         */
        builder.setRecordEnabled(true);

        /**
         * Enable GIF
         */
        builder.setGifEnabled(true);

        /**
         * Disable crop
         */
        builder.setCropEnabled(false);

        /**
         * Enable original image option
         */
        builder.setOriginalEnabled(true);

        // Returns the same builder instance it changed, so callers may ignore the return value, as
        // launchPicker does.
        return builder;
    }

    /**
     * Applies default picker configuration
     * Uses static selection mode
     */
    public static GalleryOptionsBuilder applyDefaults(Context ctx,
                                                      GalleryOptionsBuilder builder) {

        /**
         * Create base configuration
         */
        InstagramSelectionConfig config =
                InstagramSelectionConfig.create();

        /**
         * Apply selection mode
         */
        config.setLimit(selectionMode);

        /**
         * Apply all gallery settings
         */
        return applySettings(ctx, config, builder);
    }

    /**
     * Configures the gallery picker for the given activity
     */
    public static void launchPicker(Activity activity,
                                    ImageLoader imageLoader,
                                    ImageCache imageCache) {

        // The application context outlives the activity. The factory below is still given the
        // activity itself.
        Context ctx = activity.getApplicationContext();

        /**
         * Create gallery builder from activity
         */
        GalleryFactory factory =
                GalleryFactory.create(activity);

        // The builder starts in multi-selection mode. applyDefaults then overwrites the related
        // flags, including single mode on, selectionMode (1 unless changed) and a maximum count
        // of 4.
        GalleryOptionsBuilder builder = factory.builder(SelectionMode.multiSelection());

        /**
         * Apply default settings
         */
        applyDefaults(ctx, builder);

        /**
         * Gallery image engine
         */
        builder.setImageEngine(imageLoader);

        /**
         * Result callback
         */
        builder.setCallback(imageCache);
    }
}
