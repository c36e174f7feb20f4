/*
 * Maps long values linearly onto the width between two thumb-wide margins, converting both ways
 * with `valueToX` and `xToValue`. A down near a thumb selects it. Moves then set `selectedMin` or
 * `selectedMax`, clamped to the absolute bounds and kept `minCutTime` away from the other thumb.
 * The listener hears the down, moves when `notifyWhileDragging` is set, and the up. The MIN thumb
 * is drawn just left of its value's x and the MAX thumb just right of its own, so the outlined
 * area between them spans exactly the selected range.
 */
package com.dalterex.app.ui.widget.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-thumb bar selecting a range [selectedMin, selectedMax] of [absoluteMin, absoluteMax]; the
 * range never gets shorter than the minimum cut time. Reports down/move/up of a thumb drag.
 */
public class RangeSeekBar extends View {

    public enum Thumb {
        MIN, MAX
    }

    public interface OnRangeSeekBarChangeListener {
        void onRangeChanged(RangeSeekBar bar, long min, long max, int action, boolean isMin, Thumb thumb);
    }

    private final long absoluteMin;
    private final long absoluteMax;
    private long selectedMin;
    private long selectedMax;
    /**
     * Stays 0 until set, and only `moveThumb` applies it.
     */
    private long minCutTime;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener listener;
    /**
     * `null` when no drag is in progress; MOVE and UP are then ignored.
     */
    private Thumb pressedThumb;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp, in pixels.
     */
    private final float thumbWidth;

    public RangeSeekBar(Context context, long absoluteMin, long absoluteMax) {
        super(context);
        this.absoluteMin = absoluteMin;
        this.absoluteMax = absoluteMax;
        this.selectedMin = absoluteMin;
        this.selectedMax = absoluteMax;
        this.thumbWidth = 12 * context.getResources().getDisplayMetrics().density;
    }

    public long getSelectedMinValue() {
        return selectedMin;
    }

    public long getSelectedMaxValue() {
        return selectedMax;
    }

    public void setSelectedMinValue(long value) {
        // Clamped to [absoluteMin, selectedMax] only; `minCutTime` is not applied here.
        selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(long value) {
        selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin));
        invalidate();
    }

    public void setMin_cut_time(long minCutTime) {
        this.minCutTime = minCutTime;
    }

    public void setNotifyWhileDragging(boolean notify) {
        this.notifyWhileDragging = notify;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float valueToX(long value) {
        // Equal bounds would divide by zero, so every value is placed at the left margin.
        if (absoluteMax == absoluteMin) return thumbWidth;
        // Example: width 1000, thumb 30, range 0..10000, value 2500 gives 30 + 940 × 0.25 = 265.
        return thumbWidth + (getWidth() - 2 * thumbWidth) * (value - absoluteMin) / (float) (absoluteMax - absoluteMin);
    }

    private long xToValue(float x) {
        float usable = getWidth() - 2 * thumbWidth;
        // With no layout yet, the width is 0 and the usable span is negative, so `absoluteMin` is
        // returned.
        if (usable <= 0) return absoluteMin;
        // Touches beyond the margins snap to the ends; x = 265 in the example above gives ratio
        // 0.25 and value 2500, and the cast truncates any fraction.
        float ratio = Math.max(0f, Math.min(1f, (x - thumbWidth) / usable));
        return absoluteMin + (long) (ratio * (absoluteMax - absoluteMin));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = valueToX(selectedMin);
        float right = valueToX(selectedMax);
        int h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Dims everything outside the two thumbs.
        canvas.drawRect(0, 0, left - thumbWidth, h, paint);
        canvas.drawRect(right + thumbWidth, 0, getWidth(), h, paint);
        paint.setColor(isEnabled() ? 0xFFFFC107 : 0xFF9E9E9E);
        canvas.drawRect(left - thumbWidth, 0, left, h, paint);
        canvas.drawRect(right, 0, right + thumbWidth, h, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(left, 2, right, h - 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Distances are measured to each thumb's centre, which sits half a thumb left of
                // the min value's x and half a thumb right of the max value's x.
                float toMin = Math.abs(x - (valueToX(selectedMin) - thumbWidth / 2));
                float toMax = Math.abs(x - (valueToX(selectedMax) + thumbWidth / 2));
                // Farther than two thumb widths from both thumbs is not a drag; returning false
                // means the rest of this gesture is not delivered here.
                if (Math.min(toMin, toMax) > thumbWidth * 2) {
                    pressedThumb = null;
                    return false;
                }
                // A tie goes to MIN.
                pressedThumb = toMin <= toMax ? Thumb.MIN : Thumb.MAX;
                // Keeps the parent from taking the horizontal drag as its own scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
                notifyListener(MotionEvent.ACTION_DOWN);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb == null) return false;
                moveThumb(x);
                if (notifyWhileDragging) {
                    notifyListener(MotionEvent.ACTION_MOVE);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb == null) return false;
                moveThumb(x);
                // CANCEL is also reported as ACTION_UP, at the last touch position.
                notifyListener(MotionEvent.ACTION_UP);
                // Cleared only after notifying, so the listener still learns which thumb was
                // dragged.
                pressedThumb = null;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    private void moveThumb(float x) {
        if (pressedThumb == Thumb.MIN) {
            // Adding half a thumb turns the touch on the thumb's centre back into the value's x.
            // Example: with max 8000 and a cut time of 1000, min can go no higher than 7000.
            long value = xToValue(x + thumbWidth / 2);
            selectedMin = Math.max(absoluteMin, Math.min(value, selectedMax - minCutTime));
        } else {
            // Subtracting half a thumb does the same for the MAX thumb, and the clamp keeps max at
            // least `minCutTime` above min.
            long value = xToValue(x - thumbWidth / 2);
            selectedMax = Math.min(absoluteMax, Math.max(value, selectedMin + minCutTime));
        }
        invalidate();
    }

    private void notifyListener(int action) {
        if (listener != null) {
            listener.onRangeChanged(this, selectedMin, selectedMax, action, pressedThumb == Thumb.MIN, pressedThumb);
        }
    }
}
