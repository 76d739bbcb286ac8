/*
 * Pinch zoom for a picture view. A ScaleGestureDetector gets every touch, and each scale step
 * multiplies the view's current image matrix about the fingers' focus point. The zoom field tracks
 * the total scale so that each step can be limited.
 */
package com.velradex.diary.image;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView of one preview page or of the zoom screen. A pinch zooms the picture about the fingers, from its fitted size
 * up to MAX_ZOOM times that size.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_ZOOM = 4f;
    private final ScaleGestureDetector scaleDetector;
    /**
     * Total scale relative to the fitted picture; onScale keeps it between 1 and MAX_ZOOM.
     */
    private float zoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Limits the step so zoom stays in range. At zoom 3 a pinch factor of 1.5 is cut
                // to 4/3, bringing zoom to exactly 4. At zoom 1 a factor of 0.5 is raised to 1, so
                // the picture never shrinks below its fitted size.
                float factor = Math.max(1f / zoom, Math.min(detector.getScaleFactor(), MAX_ZOOM / zoom));
                zoom *= factor;
                // Starts from the matrix the fitted picture is drawn with.
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // The view must use the matrix as given rather than refit the picture; the first
                // step's matrix still holds the fitted transform from the earlier scale type.
                setScaleType(ScaleType.MATRIX);
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Returns true for every event, so the view keeps getting the move events the detector
        // needs.
        return true;
    }
}
