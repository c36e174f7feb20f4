package com.dalterex.app.ui.widget.photoviewer;

import android.content.Context;
import android.util.AttributeSet;

import com.dalterex.app.ui.widget.viewpager.MyViewPager;

/**
 * Pager of the file viewers; swiping can be switched off (e.g. while a video page is zoomed).
 * The edge types are what the viewer screen tells of its current PhotoView.
 */
public class PhotoViewPager extends MyViewPager {

    /** Which edges of the current page's image are on screen. */
    public enum EdgeState {
        NONE, LEFT, RIGHT, BOTH
    }

    /** Tells, for a touch point, which image edges of the current page are on screen. */
    public interface PagerEdgeListener {
        EdgeState edgeStateAt(float x, float y);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEenable(boolean enable) {
        setScrollEnable(enable);
    }
}
