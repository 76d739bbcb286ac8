/*
 * Singleton ImageLoader that hands each request to Glide, tying it to the given Context and
 * writing into the target ImageView.
 */
package app.imageloader;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import app.image.ImageLoader;

public class GlideImageLoader implements ImageLoader {
    private static GlideImageLoader instance;

    private GlideImageLoader() {
        // Private constructor to prevent instantiation
    }

    /**
     * Tests for null outside and again inside the class lock, so only the first caller creates the
     * instance and later calls skip the lock.
     */
    public static GlideImageLoader getInstance() {
        if (instance == null) {
            synchronized (GlideImageLoader.class) {
                if (instance == null) {
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void load(Context context, Uri imageUri, ImageView targetView) {
        // Any exception while starting the Glide request is printed and swallowed.
        try {
            Glide.with(context)
                    .load(imageUri)
                    .into(targetView);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
