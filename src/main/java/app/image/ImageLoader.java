package app.image;

import android.content.Context;
import android.net.Uri;
import android.widget.ImageView;

/**
 * Implement this interface to provide your own image loading solution
 */
public interface ImageLoader {

    /**
     * Load an image specified by the given Uri into the specified ImageView
     *
     * @param context   Application's context
     * @param uri       Uri of the image to be loaded
     * @param imageView ImageView into which the image must be loaded
     */
    void load(Context context, Uri uri, ImageView imageView);
}
