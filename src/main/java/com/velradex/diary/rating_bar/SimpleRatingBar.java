/*
 * A star rating view. The rating is one clamped float set through setRating, which redraws and
 * notifies the listener. Touch and AnimationBuilder both feed that same method, touch with
 * fromUser true and code with false. onDraw rebuilds one star path per slot and fills as many
 * stars as the rounded rating.
 */
package com.velradex.diary.rating_bar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.core.content.ContextCompat;

import com.velradex.diary.R;

/**
 * A row of five stars. A touch rates up to the star under the finger; setRating and the animation
 * builder set the rating from code. The listener hears both, with fromUser telling them apart.
 */
public class SimpleRatingBar extends View {

    private static final int NUMBER_OF_STARS = 5;

    private final Paint filledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    /**
     * Always within 0 to 5 after any set. Touch gives whole numbers; code and animation can give
     * fractions.
     */
    private float rating;
    private OnRatingChangeListener listener;

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        filledPaint.setColor(ContextCompat.getColor(context, R.color.Amber));
        emptyPaint.setColor(ContextCompat.getColor(context, R.color.ash));
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public interface OnRatingChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    public void setOnRatingBarChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public void setRating(float rating) {
        setRating(rating, false);
    }

    private void setRating(float rating, boolean fromUser) {
        // Clamps input, so 7 becomes 5 and -1 becomes 0.
        this.rating = Math.max(0, Math.min(NUMBER_OF_STARS, rating));
        invalidate();
        // Fires on every call, even when the value has not changed.
        if (listener != null) {
            listener.onRatingChanged(this, this.rating, fromUser);
        }
    }

    public AnimationBuilder getAnimationBuilder() {
        return new AnimationBuilder();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 40dp per star; at density 2 that is 80px, so the view wants 400x80. resolveSize
        // then applies the parent's limits.
        int starSize = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(starSize * NUMBER_OF_STARS, widthMeasureSpec),
                resolveSize(starSize, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The star under the finger and every star before it are filled.
        float starWidth = (float) getWidth() / NUMBER_OF_STARS;
        // Runs for every touch event, so a drag re-rates and notifies many times. With width 500,
        // x = 230 gives ceil(2.3) = 3 stars. x at or below 0 gives 0, and x past the end is
        // clamped to 5.
        setRating((float) Math.ceil(event.getX() / starWidth), true);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float starWidth = (float) getWidth() / NUMBER_OF_STARS;
        // Each star fits 90% of the smaller of its slot width and the view height.
        float radius = Math.min(starWidth, getHeight()) / 2 * 0.9f;
        for (int i = 0; i < NUMBER_OF_STARS; i++) {
            buildStar(starWidth * i + starWidth / 2, getHeight() / 2f, radius);
            // Fractions are shown rounded: Math.round(2.5f) is 3, so three stars fill, while 2.4
            // fills two.
            canvas.drawPath(starPath, i < Math.round(rating) ? filledPaint : emptyPaint);
        }
    }

    // Five outer points with inner points between them, starting at the top.
    private void buildStar(float centreX, float centreY, float radius) {
        starPath.reset();
        // Ten points at 36 degree steps, alternating the full radius and 0.4 of it.
        for (int point = 0; point < 10; point++) {
            float r = point % 2 == 0 ? radius : radius * 0.4f;
            // Minus 90 degrees puts point 0 straight above the centre, because canvas y grows
            // downward.
            double angle = Math.PI / 5 * point - Math.PI / 2;
            float x = centreX + (float) (r * Math.cos(angle));
            float y = centreY + (float) (r * Math.sin(angle));
            if (point == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    /**
     * Moves the rating from its current value to the target one over the duration.
     */
    public class AnimationBuilder {
        /**
         * Stays 0 unless set, in which case the animation jumps straight to the target.
         */
        private long duration;
        private Interpolator interpolator;
        private float targetRating;

        public AnimationBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public AnimationBuilder setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        public AnimationBuilder setRating(float rating) {
            this.targetRating = rating;
            return this;
        }

        public void start() {
            // Starts from the rating at the time start is called, not the one when the builder was
            // made.
            ValueAnimator animator = ValueAnimator.ofFloat(rating, targetRating);
            animator.setDuration(duration);
            if (interpolator != null) {
                animator.setInterpolator(interpolator);
            }
            // Every frame goes through the clamping setRating with fromUser false, so the listener
            // hears each frame.
            animator.addUpdateListener(animation -> SimpleRatingBar.this.setRating((float) animation.getAnimatedValue()));
            animator.start();
        }
    }
}
