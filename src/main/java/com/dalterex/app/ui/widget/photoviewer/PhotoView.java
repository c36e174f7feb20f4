/*
 * Shows one drawable through a matrix built from two parts. `baseMatrix` fits and centres the
 * image's intrinsic size in the view, and `suppMatrix` holds the user's zoom and pan on top of
 * that. Pinches and double taps change `suppMatrix` through `zoomBy`, and drags translate it
 * directly. Every change ends in `applyMatrix`, which composes `drawMatrix`, corrects it so the
 * image has no gap at an edge and stays centred on an axis where it is smaller, then shows it. A
 * new drawable resets the zoom, and a new drawable or view size rebuilds the fit.
 */
package com.dalterex.app.ui.widget.photoviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image page of the photo pagers: shows one bitmap fitted to the view, pinch zoom and drag while
 * zoomed, double tap toggles zoom. While zoomed it keeps the pager from turning the page until the
 * image's left/right edge is on screen in the drag direction.
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Upper bound of the zoom in `suppMatrix`, relative to the fitted size; `zoomBy` keeps it
     * within [1, 4].
     */
    private static final float MAX_SCALE = 4.0f;

    /**
     * Fit-to-view transform, rebuilt by `updateBaseMatrix`; it stays identity while the view or
     * drawable has no size.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan; `getScale` reads its x scale, so 1 means not zoomed.
     */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Base followed by supp; this is what is drawn and what `getDisplayRect` maps through.
     */
    private final Matrix drawMatrix = new Matrix();
    /**
     * Shared rect returned by `getDisplayRect`, overwritten on each call.
     */
    private final RectF displayRect = new RectF();

    private Bitmap photo;
    private boolean zoomable = true;
    private float maxInitialScale = Float.MAX_VALUE;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The MATRIX scale type is needed for `setImageMatrix` to take effect.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, so `zoomBy` clamps the
                // running product.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // `dx` is the previous x minus the current x, so `dx < 0` is a drag to the right,
                // which brings the left part into view; hence the left edge is checked. Drags
                // while not zoomed are consumed and ignored.
                if (getScale() > 1.0f) {
                    suppMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                    // at the image edge in the drag direction the pager may take over the swipe
                    boolean atEdge = dx < 0 ? isLeftEdge(e2.getX(), e2.getY()) : isRightEdge(e2.getX(), e2.getY());
                    if (atEdge && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!zoomable) return false;
                // Toggles between the two states: any zoom above 1 goes back to the fit, otherwise
                // the image zooms to 2 around the tap point.
                if (getScale() > 1.0f) {
                    resetScale();
                } else {
                    zoomBy(2.0f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    /** Largest scale used to fit the image on first show; 1 keeps small images at their size. */
    public void setMaxInitialScale(float maxInitialScale) {
        this.maxInitialScale = maxInitialScale;
        // Rebuilds right away so the cap applies to the image already shown.
        updateBaseMatrix();
    }

    public void setZoomable(boolean zoomable) {
        this.zoomable = zoomable;
        if (!zoomable) {
            resetScale();
        }
    }

    public void setPhoto(Bitmap bitmap) {
        photo = bitmap;
        setImageBitmap(bitmap);
    }

    public Bitmap getPhoto() {
        return photo;
    }

    /** Drops the image; the caller recycles the bitmap itself. */
    public void release() {
        photo = null;
        // A null drawable also goes through the override below, which clears the zoom and the base
        // fit.
        setImageDrawable(null);
    }

    public void resetScale() {
        suppMatrix.reset();
        applyMatrix();
    }

    public boolean isLeftEdge(float x, float y) {
        RectF rect = getDisplayRect();
        // A 1 px tolerance applies, so a left of -0.5 still counts as the edge; with no image,
        // both edges count as shown.
        return rect == null || rect.left >= -1f;
    }

    public boolean isRightEdge(float x, float y) {
        RectF rect = getDisplayRect();
        return rect == null || rect.right <= getWidth() + 1f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // `super` must run first so that `updateBaseMatrix` measures the new drawable; the zoom is
        // cleared so a new image starts fitted.
        super.setImageDrawable(drawable);
        suppMatrix.reset();
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without zoom or an image, plain `ImageView` handling applies and the pager is free to
        // swipe.
        if (!zoomable || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            // while zoomed, a drag pans the image instead of turning the page
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1.0f);
        }
        // A second finger means a pinch, so the parent must not intercept even when not zoomed.
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to both detectors.
        return true;
    }

    private float getScale() {
        float[] values = new float[9];
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(1.0f, Math.min(MAX_SCALE, scale * factor));
        // Example: at scale 3 with factor 2 the target is 4, so 4/3 is posted around the focus; at
        // scale 1 with factor 0.5 the target stays 1 and nothing changes.
        suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    private void updateBaseMatrix() {
        Drawable d = getDrawable();
        baseMatrix.reset();
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth();
            float dh = d.getIntrinsicHeight();
            // Example: a 1080x1920 view and a 4000x3000 image give min(0.27, 0.64) = 0.27, so the
            // image is drawn 1080x810 and shifted down by (1920 - 810) / 2 = 555.
            float scale = Math.min(getWidth() / dw, getHeight() / dh);
            if (scale > maxInitialScale) {
                scale = maxInitialScale;
            }
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        }
        applyMatrix();
    }

    /** Keeps the zoomed image covering the view (or centred where it is smaller) and shows it. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        RectF rect = getDisplayRect();
        if (rect != null) {
            float dx = 0, dy = 0;
            // Example for width 1000: a rect 800 wide at left 50 gets dx = 100 - 50 = 50, which
            // centres it; a rect 2000 wide at left 100 gets dx = -100.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2f - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2f - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction is stored in `suppMatrix`, so later drags start from the corrected
            // position, and `drawMatrix` is then rebuilt from it.
            suppMatrix.postTranslate(dx, dy);
            drawMatrix.set(baseMatrix);
            drawMatrix.postConcat(suppMatrix);
        }
        setImageMatrix(drawMatrix);
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) return null;
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }
}
