package com.dalterex.app.ui.widget.edittext;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit box with a fixed text in front (e.g. a Wi-Fi name head) that the user cannot change:
 * it is drawn before the typed text and is not part of getText().
 */
public class FixedEditText extends AppCompatEditText {

    public String fixedText;
    public int basePaddingLeft;

    public FixedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FixedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        basePaddingLeft = getPaddingLeft();
    }

    public void setFixedText(String text) {
        fixedText = text;
        int width = text == null ? 0 : (int) Math.ceil(getPaint().measureText(text));
        setPadding(basePaddingLeft + width, getPaddingTop(), getPaddingRight(), getPaddingBottom());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fixedText != null && !fixedText.isEmpty()) {
            getPaint().setColor(getCurrentTextColor());
            canvas.drawText(fixedText, basePaddingLeft + getScrollX(), getBaseline(), getPaint());
        }
    }
}
