/*
 * Shows the item strings as a column of fixed-height rows inside a ScrollView measured to exactly
 * 2*offset+1 rows, with offset blank rows at each end so every item can sit in the middle row.
 * When a touch ends, scrollerTask polls the scroll position every 50 ms until it stops changing,
 * snaps to the nearest row and passes it to onSelected, which recolours the rows and calls the
 * listener. selectedIndex counts the blank rows, so it is also the child index of the highlighted
 * view.
 */
package com.dalterex.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: the items scroll under a middle line and the one that stops there is
 * selected. offset blank rows above and below let the first and last item reach the middle, so
 * the listener gets positions counted with them (list index + offset).
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onWheelSelected(int selectedIndex, String item);
    }

    public int offset = 1;
    public int itemHeight;
    /**
     * With offset 1 this starts on the first item; setItems moves it back there when it points
     * past a new list.
     */
    public int selectedIndex = 1;
    public final List<String> items = new ArrayList<>();
    public LinearLayout views;
    public OnWheelViewListener onWheelViewListener;
    /**
     * -1 means no poll is running; scrollerTask sets it back to -1 once the scroll has settled.
     */
    public int lastScrollY = -1;

    public final Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            lastScrollY = -1;
            if (itemHeight == 0) {
                return;
            }
            // Scroll y divided by row height gives the item in the middle row. E.g. with 120 px
            // rows, a stop at y = 100 rounds to 1, snaps to 120 and reports position 2 with offset
            // 1. An empty list clamps to 0, and onSelected then skips the listener.
            int index = Math.round(y / (float) itemHeight);
            index = Math.max(0, Math.min(items.size() - 1, index));
            smoothScrollTo(0, index * itemHeight);
            onSelected(index + offset);
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
    }

    public void setItems(List<String> list) {
        items.clear();
        items.addAll(list);
        views.removeAllViews();
        for (int i = 0; i < offset; i++) {
            views.addView(createItemView(""));
        }
        for (String item : items) {
            views.addView(createItemView(item));
        }
        for (int i = 0; i < offset; i++) {
            views.addView(createItemView(""));
        }
        // A selection that still fits the new list is kept; otherwise it falls back to the first
        // item.
        if (selectedIndex - offset >= items.size()) {
            selectedIndex = offset;
        }
        requestLayout();
        refreshItemColors();
    }

    public final TextView createItemView(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tv.setSingleLine(true);
        tv.setText(text);
        return tv;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * @param position index in the item list (without offset)
     */
    public void setSeletion(int position) {
        // The scroll is posted so it runs after the rows are laid out; the listener is not called
        // here.
        selectedIndex = position + offset;
        refreshItemColors();
        post(() -> scrollTo(0, position * itemHeight));
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.onWheelViewListener = listener;
    }

    public final void onSelected(int index) {
        selectedIndex = index;
        refreshItemColors();
        if (onWheelViewListener != null && index - offset >= 0 && index - offset < items.size()) {
            onWheelViewListener.onWheelSelected(index, items.get(index - offset));
        }
    }

    public final void refreshItemColors() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? Color.BLACK : Color.GRAY);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With offset 1 the wheel is three rows high, whatever height the parent offers.
        setMeasuredDimension(getMeasuredWidth(), itemHeight * (offset * 2 + 1));
    }

    @Override
    public void fling(int velocityY) {
        // Passing on a third of the velocity makes flings travel a shorter distance.
        super.fling(velocityY / 3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Any earlier poll is removed first, so only one runs. The view may keep scrolling after
        // the finger lifts, which is why the position is polled rather than read once.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(scrollerTask);
            lastScrollY = getScrollY();
            postDelayed(scrollerTask, 50);
        }
        return super.onTouchEvent(ev);
    }
}
