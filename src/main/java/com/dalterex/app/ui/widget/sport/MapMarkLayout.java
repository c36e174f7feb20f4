package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.core.modules.base.DalterexSDK;

import app.util.GeneralUtils;
import gps.GpsFix;

/**
 * The label of the position marker on the track map: the speed of the fix in the app's speed
 * unit. It is drawn into the marker's icon, so it is never attached to a window.
 */
public class MapMarkLayout extends LinearLayout {
    private final TextView speedText;

    public MapMarkLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int pad = dp(6);
        setPadding(pad, pad / 2, pad, pad / 2);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(dp(4));
        setBackground(bg);
        speedText = new TextView(context);
        speedText.setTextColor(Color.WHITE);
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        addView(speedText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the fix's speed, truncated to a whole number; "-" when the fix has no speed (negative).
     */
    public void setData(GpsFix fix) {
        String unit = DalterexSDK.configMgr.config.speedUnit;
        if (fix == null || fix.speed < 0) {
            speedText.setText("- " + unit);
        } else {
            speedText.setText((int) GeneralUtils.convertSpeedUnit(fix.speed, unit) + " " + unit);
        }
        // the text changed: lay out again before the next drawing into a bitmap
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }
}
