/*
 * Base LinearLayout for hosted screen sections. Each constructor keeps the Context it receives,
 * and the resource lookups go through that Context. Building the views is left to the abstract
 * updateView. onResume, onPause and setContainer do nothing here, so a subclass overrides only the
 * hooks it needs.
 */
package com.dalterex.app.ui.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

/**
 * Base for hosted screen sections; subclasses build their views in updateView.
 */
public abstract class AbsHandlerViewLayout extends LinearLayout {
    /**
     * Every constructor sets this before anything else can run, and getDrawable and getString read
     * it.
     */
    public Context context;

    public AbsHandlerViewLayout(Context context) {
        super(context);
        this.context = context;
    }

    public AbsHandlerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if(isInEditMode()){

        }
    }

    public AbsHandlerViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public abstract void updateView();
    public void onResume(){}
    public void onPause(){}

    public Drawable getDrawable(int res) {
        return context.getResources().getDrawable(res);
    }

    public String getString(int res){
        return context.getString(res);
    }

    /**
     * Does nothing by default; a subclass that needs the host activity or fragment overrides it.
     */
    public void setContainer(AbsActionbarActivity mainActivity, AbsFragment curFragment, Bundle savedInstanceState) {
    }
}
