/*
 * Fluent setters that write gallery choices into the PictureSelectionConfig fetched when the
 * builder is built, each returning the builder for chaining. The image engine and the image cache
 * go into static fields of that config class, so they apply beyond this one config object.
 * setDirectCamera and setOriginalOnly read selectionMode, and setOriginalOnly also reads
 * selectionType, so setSelectionMode has to be called before them for its value to count.
 */
package com.velradex.diary.gallery;

import app.image.ImageCache;
import app.image.ImageLoader;

import com.velradex.diary.config.PictureSelectionConfig;
import com.velradex.diary.config.SelectionMode;
import com.velradex.diary.utils.DeviceVersion;

import java.lang.ref.WeakReference;

public class GalleryOptionsBuilder
{
    private final PictureSelectionConfig config;

    public GalleryOptionsBuilder(GalleryFactory galleryFactory, int mode)
    {
        config = PictureSelectionConfig.getInstance();
        config.selectionType = mode;
    }

    public GalleryOptionsBuilder setImageEngine(ImageLoader imageEngine)
    {
        // The engine is a static field, so setting it here affects every later reader of
        // PictureSelectionConfig.imageEngine, not just this builder.
        if (PictureSelectionConfig.imageEngine != imageEngine)
        {
            PictureSelectionConfig.imageEngine = imageEngine;
        }
        return this;
    }

    public GalleryOptionsBuilder setMaxCount(int maxSelection) {
        config.maxCount = maxSelection; return this;
    }

    public GalleryOptionsBuilder setPreviewEnabled(boolean isPreview) {
        config.previewEnabled = isPreview; return this;
    }

    public GalleryOptionsBuilder setCropEnabled(boolean isCrop) {
        config.cropEnabled = isCrop; return this;
    }

    public GalleryOptionsBuilder setGifEnabled(boolean isGif) {
        config.gifEnabled = isGif; return this;
    }

    public GalleryOptionsBuilder setSingleMode(boolean isSingle) {
        config.singleMode = isSingle; return this;
    }

    public GalleryOptionsBuilder setCameraEnabled(boolean isCamera) {
        config.cameraEnabled = isCamera; return this;
    }

    public GalleryOptionsBuilder setTrimEnabled(boolean isTrim) {
        config.trimEnabled = isTrim; return this;
    }

    public GalleryOptionsBuilder setDirectCamera(boolean directCamera)
    {
        // directCamera holds only when selectionMode is 1, and in that case enableCamera is forced
        // false; otherwise enableCamera keeps its value. E.g. mode 1 with true gives directCamera
        // true and enableCamera false, while mode 0 with true gives directCamera false and leaves
        // enableCamera alone.
        config.directCamera = config.selectionMode == 1 && directCamera;
        config.enableCamera = !(config.selectionMode == 1 && directCamera) && config.enableCamera;
        return this;
    }

    public GalleryOptionsBuilder setOriginalOnly(boolean isOriginalOnly)
    {
        // True only when selectionMode is not 1, selectionType equals
        // SelectionMode.singleSelection() and the argument is true; any other case stores false,
        // replacing an earlier true.
        config.originalOnly = config.selectionMode != 1
                && config.selectionType == SelectionMode.singleSelection() && isOriginalOnly;
        return this;
    }

    public GalleryOptionsBuilder setRecordEnabled(boolean isRecord) {
        config.recordEnabled = isRecord; return this;
    }

    public GalleryOptionsBuilder setCallback(ImageCache callback) {

        // The cache is replaced only when DeviceVersion.isAndroidQ() is true and the callback
        // differs from the current one; otherwise the call changes nothing.
        if (DeviceVersion.isAndroidQ())
        {
            if (PictureSelectionConfig.imageCache != callback) {
                WeakReference<ImageCache> reference = new WeakReference<ImageCache>(callback);
                PictureSelectionConfig.imageCache = reference.get();
            }
        }
        return this;
    }

    public GalleryOptionsBuilder setSelectionMode(int mode) {
        config.selectionMode = mode; return this;
    }

    public GalleryOptionsBuilder setPageSize(int pageSize) {
        config.pageSize = pageSize; return this;
    }

    public GalleryOptionsBuilder setOriginalEnabled(boolean isOriginal) {
        config.originalEnabled = isOriginal; return this;
    }
}
