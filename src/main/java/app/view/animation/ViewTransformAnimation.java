/*
 * Emulates view transform properties by attaching a zero-duration, fill-after Animation to a view;
 * its applyTransformation applies the stored translation, pivot, rotation, scale and alpha on each
 * draw. forView keeps one instance per view in a weak-keyed map and returns it while it is still
 * the view's current animation. Each transform setter records the transformed bounds, changes its
 * field, then invalidates the parent over the union of old and new bounds, so both the area left
 * and the area entered are redrawn.
 */
package app.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class ViewTransformAnimation extends Animation {
    /**
     * Build.VERSION.SDK holds the API level as a string, so it is parsed before comparing; the
     * flag is true below API 11.
     */
    public static final boolean LEGACY_SDK = Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB;

    /**
     * Weak keys let a view be collected while it is cached; each value reaches its view only
     * through a WeakReference, so an entry does not keep its own key alive.
     */
    private static final WeakHashMap<View, ViewTransformAnimation> HOLDERS = new WeakHashMap<View, ViewTransformAnimation>();

    private final Camera camera = new Camera();
    private final WeakReference<View> viewRef;

    private float translationX;
    private float translationY;
    private float alpha = 1;

    private boolean hasPivot;
    private float pivotX;
    private float pivotY;

    private float rotationX;
    private float rotationY;
    private float rotationZ;

    private float scaleX = 1;
    private float scaleY = 1;

    private final RectF oldBounds = new RectF();
    private final RectF newBounds = new RectF();
    private final Matrix matrix = new Matrix();

    /**
     * Duration 0 with fill-after keeps the final transformation applied after the animation
     * finishes, so the stored values take effect on every later draw.
     */
    private ViewTransformAnimation(View view) {
        setDuration(0);
        setFillAfter(true);
        view.setAnimation(this);
        viewRef = new WeakReference<View>(view);
    }

    private void computeMatrix(Matrix matrix, View view) {
        final float w = view.getWidth();
        final float h = view.getHeight();

        // With no pivot set, the centre is used: 50, 25 for a 100 by 50 view.
        final float pivotX = hasPivot ? this.pivotX : (w / 2f);
        final float pivotY = hasPivot ? this.pivotY : (h / 2f);

        final float rotationX = this.rotationX;
        final float rotationY = this.rotationY;
        final float rotationZ = this.rotationZ;

        //--- rotation ---

        if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
            Camera camera = this.camera;
            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();

            // Shifting by minus the pivot before the rotation and back after it rotates about the
            // pivot instead of the top-left corner.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }

        //--- scale ---

        float sx = scaleX;
        float sy = scaleY;

        if (sx != 1 || sy != 1) {
            matrix.postScale(sx, sy);
            // The shift keeps the pivot fixed under scaling: for w 100, pivotX 50 and sx 2 it is
            // -(0.5)(200 - 100) = -50, so x 50 scales to 100 and moves back to 50.
            matrix.postTranslate((-(pivotX / w) * ((w * sx) - w)), (-(pivotY / h) * ((h * sy) - h)));
        }

        //--- translation ---

        matrix.postTranslate(translationX, translationY);
    }

    /**
     * The cached instance is returned only while the view still holds it as its animation. If that
     * animation was cleared or replaced, a new instance with default values is attached and
     * cached, so earlier transform values do not carry over.
     */
    public static ViewTransformAnimation forView(View view) {
        ViewTransformAnimation holder = HOLDERS.get(view);
        if (holder != null && holder == view.getAnimation())
            return holder;
        holder = new ViewTransformAnimation(view);
        HOLDERS.put(view, holder);
        return holder;
    }

    /**
     * Maps the view's local rectangle through the current transform and offsets it by left and
     * top, giving bounds in parent coordinates. The shared matrix is reset first because, with no
     * rotation, computeMatrix builds on whatever it already holds.
     */
    private void computeBounds(RectF rectF, View view) {
        rectF.set(0, 0, view.getWidth(), view.getHeight());
        final Matrix matrix = this.matrix;
        matrix.reset();
        computeMatrix(matrix, view);
        matrix.mapRect(rectF);
        rectF.offset(view.getLeft(), view.getTop());
        // Straighten coords if rotations flipped them
        if (rectF.right < rectF.left) {
            final float tmp = rectF.left;
            rectF.left = rectF.right;
            rectF.right = tmp;
        }
        if (rectF.bottom < rectF.top) {
            final float tmp = rectF.top;
            rectF.top = rectF.bottom;
            rectF.bottom = tmp;
        }
    }

    /**
     * Rounding outward with floor and ceil makes the integer rectangle cover partly touched
     * pixels; the parent is cast to View.
     */
    private void invalidateParent() {
        View view = viewRef.get();
        if (view != null && view.getParent() != null) {
            RectF newBounds = this.newBounds;
            computeBounds(newBounds, view);
            newBounds.union(oldBounds);

            // redraw the area covered by both the old and the new bounds
            ((View) view.getParent()).invalidate((int) Math.floor(newBounds.left), (int) Math.floor(newBounds.top), (int) Math.ceil(newBounds.right), (int) Math.ceil(newBounds.bottom));
        }
    }

    /**
     * Must run before a field changes, so that oldBounds holds the area drawn with the previous
     * values.
     */
    private void updateBounds() {
        View view = viewRef.get();
        if (view != null) {
            computeBounds(oldBounds, view);
        }
    }

    public void setScrollY(int scrollY) {
        final View view = viewRef.get();
        if (view != null) {
            view.scrollTo(view.getScrollX(), scrollY);
        }
    }

    public void setTranslationX(float translationX) {
        if (this.translationX != translationX) {
            updateBounds();
            this.translationX = translationX;
            invalidateParent();
        }
    }

    public void setTranslationY(float translationY) {
        if (this.translationY != translationY) {
            updateBounds();
            this.translationY = translationY;
            invalidateParent();
        }
    }

    /**
     * Converts an absolute position into a translation from the view's left edge: left 20 and x 50
     * give translationX 30.
     */
    public void setX(float x) {
        final View view = viewRef.get();
        if (view != null) {
            setTranslationX(x - view.getLeft());
        }
    }

    public void setY(float y) {
        final View view = viewRef.get();
        if (view != null) {
            setTranslationY(y - view.getTop());
        }
    }

    @Override
    protected void applyTransformation(float delta, Transformation transformation) {
        final View view = viewRef.get();
        if (view != null) {
            transformation.setAlpha(alpha);
            computeMatrix(transformation.getMatrix(), view);
        }
    }

    public float getAlpha() {
        return alpha;
    }

    /**
     * Returns the stored pivot, which stays 0 until it is set, even while the centre is being
     * used.
     */
    public float getPivotX() {
        return pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public float getRotationZ() {
        return rotationZ;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public int getScrollX() {
        final View view = viewRef.get();
        return view == null ? 0 : view.getScrollX();
    }

    public int getScrollY() {
        final View view = viewRef.get();
        return view == null ? 0 : view.getScrollY();
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public float getX() {
        final View view = viewRef.get();
        return view == null ? 0f : view.getLeft() + translationX;
    }

    public float getY() {
        final View view = viewRef.get();
        return view == null ? 0f : view.getTop() + translationY;
    }

    /**
     * Alpha does not change the area the view covers, so only the view itself is invalidated.
     */
    public void setAlpha(float alpha) {
        if (this.alpha != alpha) {
            this.alpha = alpha;
            final View view = this.viewRef.get();
            if (view != null) {
                view.invalidate();
            }
        }
    }

    /**
     * The first call runs even for an equal value because it turns off the centre default; from
     * then on the other axis uses its stored value, 0 unless set, instead of the centre.
     */
    public void setPivotX(float pivotX) {
        if (!this.hasPivot || this.pivotX != pivotX) {
            updateBounds();
            this.hasPivot = true;
            this.pivotX = pivotX;
            invalidateParent();
        }
    }

    public void setPivotY(float pivotY) {
        if (!this.hasPivot || this.pivotY != pivotY) {
            updateBounds();
            this.hasPivot = true;
            this.pivotY = pivotY;
            invalidateParent();
        }
    }

    public void setRotationZ(float rotationZ) {
        if (this.rotationZ != rotationZ) {
            updateBounds();
            this.rotationZ = rotationZ;
            invalidateParent();
        }
    }

    public void setRotationX(float rotationX) {
        if (this.rotationX != rotationX) {
            updateBounds();
            this.rotationX = rotationX;
            invalidateParent();
        }
    }

    public void setRotationY(float rotationY) {
        if (this.rotationY != rotationY) {
            updateBounds();
            this.rotationY = rotationY;
            invalidateParent();
        }
    }

    public void setScaleX(float scaleX) {
        if (this.scaleX != scaleX) {
            updateBounds();
            this.scaleX = scaleX;
            invalidateParent();
        }
    }

    public void setScaleY(float scaleY) {
        if (this.scaleY != scaleY) {
            updateBounds();
            this.scaleY = scaleY;
            invalidateParent();
        }
    }

    public void setScrollX(int scrollX) {
        final View view = this.viewRef.get();
        if (view != null) {
            view.scrollTo(scrollX, view.getScrollY());
        }
    }
}
