package app.util;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

public class DrawableTinter {

    /**
     * Tints the drawable in place with the colour; callers mutate() a shared drawable first.
     */
    public static void tint(Drawable drawable, int colour) {
        DrawableCompat.setTint(drawable, colour);
    }
}
