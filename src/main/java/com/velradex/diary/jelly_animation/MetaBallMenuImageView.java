/*
 * An image button that swaps between two images and is driven by MetaBallMenu.
 */
package com.velradex.diary.jelly_animation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A MetaBallMenu button: shows the selected image while selected and its layout image otherwise.
 */
public class MetaBallMenuImageView extends ImageView {

    private final Drawable image;
    private int selectedImage;

    public MetaBallMenuImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Captures the layout's drawable once, at construction, so setImageResource calls made
        // while selected never change what unselecting puts back.
        image = getDrawable();
    }

    /**
     * A drawable resource id; it must be set before the button is first shown as selected.
     */
    public void setSelectedImage(int selectedImage) {
        this.selectedImage = selectedImage;
    }

    void showSelected(boolean selected) {
        if (selected) {
            setImageResource(selectedImage);
        } else {
            setImageDrawable(image);
        }
    }
}
