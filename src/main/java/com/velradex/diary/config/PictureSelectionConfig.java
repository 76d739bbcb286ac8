/*
 * Keeps the picker's settings as public fields on one lazily made object, plus a static image
 * loader and cache that every caller shares. Writers and readers meet only through getInstance, so
 * a value set by one screen is what every later reader sees.
 */
package com.velradex.diary.config;

import app.image.ImageCache;
import app.image.ImageLoader;

/**
 * The gallery picker's settings, written by GalleryOptionsBuilder. One instance serves the whole
 * process; the image engine and cache are static.
 */
public final class PictureSelectionConfig {

    /**
     * Static, so one loader serves the whole process; it stays null until some caller assigns it.
     */
    public static ImageLoader imageEngine;
    public static ImageCache imageCache;

    /**
     * Made on the first getInstance call and then kept for the rest of the process.
     */
    private static PictureSelectionConfig instance;

    public int selectionType;
    public int selectionMode;
    public int maxCount;
    public int pageSize;
    public boolean previewEnabled;
    public boolean cropEnabled;
    public boolean gifEnabled;
    public boolean singleMode;
    public boolean cameraEnabled;
    public boolean enableCamera;
    public boolean directCamera;
    public boolean trimEnabled;
    public boolean originalOnly;
    public boolean originalEnabled;
    public boolean recordEnabled;

    /**
     * Private, so getInstance is the only way to get the object.
     */
    private PictureSelectionConfig() {
    }

    /**
     * Makes the object on the first call and returns that same object on every later call, so a
     * field changed through one reference is seen through all the others.
     */
    public static PictureSelectionConfig getInstance() {
        if (instance == null) {
            instance = new PictureSelectionConfig();
        }
        return instance;
    }
}
