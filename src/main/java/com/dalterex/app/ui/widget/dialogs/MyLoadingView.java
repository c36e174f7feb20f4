/*
 * Custom view that shows a loading spinner made of two images turning at the same time, plus a
 * text line. Every constructor inflates the layout into this view and starts the animation, so the
 * spinner runs as soon as the view exists. The setters only change the text view.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.dalterex.app.R;

public class MyLoadingView extends LinearLayout {

    public FrameLayout progressContainer;
    public TextView textView;

    public MyLoadingView(Context context) {
        super(context);
        initView(context);
    }

    public MyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MyLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates into this LinearLayout and finds progressContainer, which startLoadingAnimation
     * needs, so the inflate must come first.
     */
    public final void initView(Context context) {
        View.inflate(context, R.layout.widget_waiting_loading, this);
        progressContainer = findViewById(R.id.progress);
        textView = findViewById(R.id.text);
        startLoadingAnimation(context);
    }

    /**
     * Stacks two images in progressContainer, mirroring the second with a 180 degree turn around
     * the Y axis, and gives each its own looping rotation; the linear interpolator keeps the speed
     * constant. Each call adds two more images, so it is called once, from initView.
     */
    public final void startLoadingAnimation(Context context) {
        ImageView imageView1 = new ImageView(context);
        ImageView imageView2 = new ImageView(context);
        imageView1.setImageResource(R.drawable.common_icon_load_02);
        imageView2.setImageResource(R.drawable.common_icon_load_01);
        imageView2.setRotationY(180);
        progressContainer.addView(imageView1);
        progressContainer.addView(imageView2);

        Animation rotate1Animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever);
        rotate1Animation.setInterpolator(new LinearInterpolator());
        imageView1.startAnimation(rotate1Animation);

        Animation rotate2Animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_forever_2);
        rotate2Animation.setInterpolator(new LinearInterpolator());
        imageView2.startAnimation(rotate2Animation);
    }

    /**
     * Returns the TextView itself, so callers can change any of its properties.
     */
    public TextView getText() {
        return textView;
    }

    public void setText(String value) {
        textView.setText(value);
    }

    public void setTextColor(@ColorRes int colorResId) {
        // Takes a color resource id, not a color value, and resolves it through the view's
        // resources.
        textView.setTextColor(getResources().getColor(colorResId));
    }

    public void setTextVisibility(int visibility) {
        textView.setVisibility(visibility);
    }
}
