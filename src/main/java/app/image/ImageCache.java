package app.image;

/**
 * Cache handed to the gallery picker configuration; PictureSelectionConfig keeps it.
 */
public interface ImageCache {
}
