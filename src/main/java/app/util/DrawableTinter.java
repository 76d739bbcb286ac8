/*
 * Holds one static helper that applies a colour tint to a drawable through DrawableCompat.
 */
package app.util;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableTinter {

    /**
     * Tints the drawable in place with the colour. It is mutated first, so other views that share
     * its resource keep their colour.
     */
    public static void tint(Drawable drawable, int colour) {
        DrawableCompat.setTint(drawable.mutate(), colour);
    }
}
