package com.dalterex.app.ui.widget.photoviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable pages; swiping can be switched off (e.g. while a video page is zoomed).
 * A zoomed PhotoView keeps the pager from turning the page until its image edge is reached.
 */
public class PhotoViewPager extends ViewPager {

    /** Which edges of the current page's image are on screen. */
    public enum EdgeState {
        NONE, LEFT, RIGHT, BOTH
    }

    /** Tells, for a touch point, which image edges of the current page are on screen. */
    public interface PagerEdgeListener {
        EdgeState edgeStateAt(float x, float y);
    }

    private boolean scrollEnable = true;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEenable(boolean enable) {
        this.scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scrollEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnable && super.onTouchEvent(ev);
    }
}
