/*
 * `setProgress` clamps the value to 0..100 and requests a redraw. `onDraw` sizes the stroke, ring
 * and text from the smaller side of the view, so the dial stays round whatever the view's shape.
 */
package com.dalterex.app.ui.widget.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress as a ring filled clockwise from the top, with the percent in its middle.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(0xFF1E88E5);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(MAX, progress));
        // `postInvalidate` lets progress be set from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the smaller side, at least 2 px; a 120 px side gives 12.
        float stroke = Math.max(2f, size / 10f);
        ringPaint.setStrokeWidth(stroke);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Taking a whole stroke off the radius keeps the stroke, which is centred on the path,
        // inside the view; a 120 px side gives radius 48.
        float radius = size / 2f - stroke;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        ringPaint.setColor(0x66888888);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        ringPaint.setColor(0xFF1E88E5);
        // Starts at the top (-90°); progress 25 sweeps 90° clockwise.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, ringPaint);

        textPaint.setTextSize(size / 4f);
        // The ascent is negative and the descent positive, so subtracting half their sum centres
        // the text vertically on `cy`.
        canvas.drawText(progress + "%", cx, cy - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }
}
