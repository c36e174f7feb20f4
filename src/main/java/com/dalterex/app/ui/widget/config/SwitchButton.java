/*
 * Draws a switch entirely in onDraw instead of with drawables: a pill-shaped track filling the
 * padded area, and a white round thumb at the track's left end when unchecked or its right end
 * when checked. onMeasure derives the size from the thumb size and margins. The checked state and
 * the toggle on tap come from CompoundButton.
 */
package com.dalterex.app.ui.widget.config;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch of a setting row: a rounded track (tint colour when on, grey when off) with a round
 * white thumb at the right or left end. A tap toggles it.
 */
public class SwitchButton extends CompoundButton {

    public int tintColor = 0xFF2074FF;
    public int thumbWidth;
    public int thumbHeight;
    public float marginLeft, marginTop, marginRight, marginBottom;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        setButtonDrawable(null);
        setBackground(null);
        // The default thumb is 20 dp square, e.g. 40 px at density 2.
        thumbWidth = thumbHeight = (int) (20 * getResources().getDisplayMetrics().density);
    }

    public void setThumbMargin(float left, float top, float right, float bottom) {
        marginLeft = left;
        marginTop = top;
        marginRight = right;
        marginBottom = bottom;
        requestLayout();
    }

    public void setTintColor(int color) {
        tintColor = color;
        invalidate();
    }

    /**
     * @param height 0 takes the width, so the thumb is round
     */
    public void setThumbSize(int width, int height) {
        thumbWidth = width;
        thumbHeight = height > 0 ? height : width;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the thumb margins are negative when the thumb stands out of the track
        int w = (int) (thumbWidth * 2 + marginLeft + marginRight) + getPaddingLeft() + getPaddingRight();
        // With a 40 px thumb, zero margins and no padding, this asks for 80 x 40. Margins of -4 at
        // top and bottom give a height of 32, which the max below raises back to 40.
        int h = (int) (thumbHeight + marginTop + marginBottom) + getPaddingTop() + getPaddingBottom();
        w = Math.max(w, thumbWidth * 2);
        h = Math.max(h, thumbHeight);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A negative top or bottom margin shrinks the track by that much on both edges, so the
        // thumb, centred on the track, stands out above and below it.
        float trackInset = Math.max(0, -Math.min(marginTop, marginBottom));
        rect.set(getPaddingLeft(), getPaddingTop() + trackInset, w - getPaddingRight(), h - getPaddingBottom() - trackInset);
        // Disabled takes precedence over checked: a disabled switch shows the same pale track
        // either way.
        paint.setColor(isEnabled() ? (isChecked() ? tintColor : 0xFFCCCCCC) : 0xFFEEEEEE);
        float r = rect.height() / 2;
        canvas.drawRoundRect(rect, r, r, paint);
        float radius = Math.min(thumbWidth, thumbHeight) / 2f;
        // Negative side margins are ignored here, so the thumb stays inside the padding edge.
        float cx = isChecked() ? w - getPaddingRight() - Math.max(0, marginRight) - radius
                : getPaddingLeft() + Math.max(0, marginLeft) + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, rect.centerY(), radius, paint);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }
}
