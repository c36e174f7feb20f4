/*
 * `setSpeed` stores speed and bearing and redraws. `onDraw` paints a 270° background arc, a blue
 * arc over the part of it in proportion to speed, and a white needle from the centre pointing
 * along the bearing.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The speed dial of the vertical sport panel: an arc filled up to the speed (full at 200) and
 * the heading as a short needle.
 */
public class PanelSpeedVer extends View {
    public static final float MAX_SPEED = 200f;
    public float speed = 0;
    public float bearing = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PanelSpeedVer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(float speed, float bearing) {
        this.speed = speed;
        this.bearing = bearing;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the smaller side, at least 4 px; the oval is inset by it.
        float stroke = Math.max(4, Math.min(getWidth(), getHeight()) / 12f);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x55FFFFFF);
        // Starts at 135° (lower left, counted clockwise from three o'clock) and ends at 45°,
        // leaving the gap at the bottom.
        canvas.drawArc(oval, 135, 270, false, paint);
        paint.setColor(Color.rgb(0x2E, 0x9B, 0xFF));
        // The fraction is clamped to [0, 1]: speed 50 sweeps 67.5°, a negative speed sweeps
        // nothing, and anything above 200 fills the arc.
        canvas.drawArc(oval, 135, 270 * Math.min(1f, Math.max(0, speed) / MAX_SPEED), false, paint);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The needle stops a stroke short of the arc's inner side.
        float r = Math.min(oval.width(), oval.height()) / 2 - stroke;
        // Bearing 0 gives -90°, a needle pointing straight up; bearing 90 points right, since
        // canvas y grows downward.
        double a = Math.toRadians(bearing - 90);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(stroke / 2);
        canvas.drawLine(cx, cy, cx + (float) (r * Math.cos(a)), cy + (float) (r * Math.sin(a)), paint);
    }
}
