package com.dalterex.app.ui.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view whose bitmap may be recycled elsewhere (a frame of the live preview): a recycled
 * bitmap is not drawn.
 */
public class RecycledImageView extends AppCompatImageView {

    public RecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) d;
            if (bd.getBitmap() != null && bd.getBitmap().isRecycled()) {
                return;
            }
        }
        super.onDraw(canvas);
    }
}
