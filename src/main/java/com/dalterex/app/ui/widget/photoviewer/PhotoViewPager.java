package com.dalterex.app.ui.widget.photoviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable pages: a swipe turns the page only when the current page's image shows
 * the edge on the side of the swipe (asked through a PagerEdgeListener, by default the hosting
 * activity), and swiping can be switched off.
 */
public class PhotoViewPager extends ViewPager {

    public enum EdgeState {
        NONE, LEFT, RIGHT, BOTH
    }

    public interface PagerEdgeListener {
        EdgeState edgeStateAt(float x, float y);
    }

    private boolean scrollEnable = true;
    private PagerEdgeListener edgeListener;
    private float downX;

    public PhotoViewPager(Context context) {
        this(context, null);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof PagerEdgeListener) {
            edgeListener = (PagerEdgeListener) context;
        }
    }

    public void setScrollEenable(boolean enable) {
        this.scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnable) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && edgeListener != null) {
            EdgeState state = edgeListener.edgeStateAt(ev.getX(), ev.getY());
            float dx = ev.getX() - downX;
            boolean atEdge = state == EdgeState.BOTH
                    || (dx > 0 && state == EdgeState.LEFT)
                    || (dx < 0 && state == EdgeState.RIGHT);
            if (!atEdge) {
                return false;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollEnable && super.onTouchEvent(ev);
    }
}
