/*
 * Builds one equal-width `TextView` per entry of `SPEEDS`, each tagged with its index. A click
 * selects that index, recolours every item and tells the listener the chosen speed.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of playback speeds to pick from; the listener is told the speed picked.
 */
public class PlaySpeedView extends LinearLayout {
    public static final float[] SPEEDS = {0.5f, 1f, 2f, 4f};
    public OnSpeedChangedListener listener;
    /**
     * Index into `SPEEDS`; 1 highlights 1x at start without calling the listener.
     */
    public int selected = 1;

    public interface OnSpeedChangedListener {
        void onSpeedChanged(float showSpeed);
    }

    public PlaySpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < SPEEDS.length; i++) {
            TextView item = new TextView(context);
            float s = SPEEDS[i];
            // Whole speeds drop the decimal: 1f gives "1x", 0.5f gives "0.5x".
            item.setText((s == (int) s ? String.valueOf((int) s) : String.valueOf(s)) + "x");
            item.setGravity(Gravity.CENTER);
            item.setTag(i);
            item.setOnClickListener(v -> select((Integer) v.getTag()));
            // Width 0 with weight 1 gives each item an equal share of the row.
            addView(item, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        show();
    }

    private void select(int index) {
        selected = index;
        show();
        if (listener != null) {
            listener.onSpeedChanged(SPEEDS[index]);
        }
    }

    /**
     * Relies on the children being the `TextView` items added by `init`, in `SPEEDS` order.
     */
    private void show() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? Color.rgb(0x2E, 0x9B, 0xFF) : Color.WHITE);
        }
    }

    public void setOnSpeedChangedListener(OnSpeedChangedListener listener) {
        this.listener = listener;
    }
}
