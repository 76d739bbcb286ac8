/*
 * Each method opens the URI through the content resolver and reads the stream once inside
 * try-with-resources, so the stream is always closed. Any failure is printed and turned into a
 * null bitmap or 0 degrees instead of being thrown.
 */
package com.velradex.diary.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;

import java.io.InputStream;

/**
 * Decodes picked photos from their content URIs and reads how far they must be turned upright.
 * A photo that cannot be read gives a null bitmap and 0 degrees.
 */
public class ImageUtils {

    /**
     * inSampleSize used by decodeScaledBitmap; callers set it before a scaled decode.
     */
    public static int sampleSize = 512;

    /**
     * Decodes at full size; it also gives null when the stream holds nothing the decoder can read.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the static sampleSize at call time, so a change affects every later scaled decode. The
     * decoder keeps one of every inSampleSize pixels on each side, so at 512 a photo 4096 pixels
     * wide comes out about 8 pixels wide.
     */
    public static Bitmap decodeScaledBitmap(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 90, 180 or 270 from the EXIF orientation tag, 0 for any other orientation.
     */
    public static int getRotationDegrees(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // A photo with no orientation tag gets the default ORIENTATION_NORMAL and so falls to
            // the 0 case.
            int orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
