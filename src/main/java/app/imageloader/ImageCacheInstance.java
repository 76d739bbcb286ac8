/*
 * Lazily created singleton implementing ImageCache, with no members beyond its singleton plumbing.
 * getInstance uses the same double null test under the class lock as GlideImageLoader.
 */
package app.imageloader;

import app.image.ImageCache;

public class ImageCacheInstance implements ImageCache {
    private static ImageCacheInstance instance;

    private ImageCacheInstance() {
        // private constructor to prevent instantiation
    }

    public static ImageCacheInstance getInstance() {
        if (instance == null) {
            synchronized (ImageCacheInstance.class) {
                if (instance == null) {
                    instance = new ImageCacheInstance();
                }
            }
        }
        return instance;
    }
}
