/*
 * Panel views that keep a reference to the BaseActivity hosting them. Each constructor resolves it
 * from the given context, and the resume, pause and destroy hooks replace it with the activity
 * passed in, so a subclass that overrides them should call super to keep activity current.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * Base of the sport data panels: the screen they are shown on (activity) and its life cycle.
 */
public abstract class AbsPanelView extends FrameLayout {
    public BaseActivity activity;

    public AbsPanelView(Context context) {
        super(context);
        activity = findActivity(context);
    }

    public AbsPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = findActivity(context);
    }

    public AbsPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        activity = findActivity(context);
    }

    /**
     * Walks the chain of wrapped contexts until it meets a BaseActivity; when the chain ends in a
     * context that is not a ContextWrapper without finding one, activity stays null.
     */
    private static BaseActivity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof BaseActivity) {
                return (BaseActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void resumeView(BaseActivity activity) {
        this.activity = activity;
    }

    public void pauseView(BaseActivity activity) {
        this.activity = activity;
    }

    public void destroyView(BaseActivity activity) {
        this.activity = activity;
    }
}
