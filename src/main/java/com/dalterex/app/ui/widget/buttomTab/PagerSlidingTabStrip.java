/*
 * Mirrors a ViewPager's pages as equal-width tabs, each an icon over a title, and keeps the
 * highlighted tab in step with the pager. setViewPager needs the pager to have its adapter
 * already. It registers a page listener that recolours the tabs when a page is selected and
 * forwards every event to the listener given through setOnPageChangeListener, then builds the
 * tabs. Tapping a tab only moves the pager; the highlight changes when the pager reports the new
 * page.
 */
package com.dalterex.app.ui.widget.buttomTab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Bottom tab bar for a ViewPager: one tab per page with the page icon above the page title.
 * Tapping a tab selects its page; the selected tab shows its selected icon and a stronger colour.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * Implemented by the pager's adapter to give each tab its icons.
     */
    public interface TabIconProvider {
        Drawable getNormalIcon(int position);

        Drawable getSelectedIcon(int position);
    }

    private static final int COLOR_NORMAL = Color.parseColor("#8A8A8A");
    private static final int COLOR_SELECTED = Color.parseColor("#1E88E5");

    private ViewPager pager;
    /**
     * Receives every pager event after this strip has handled it. It is read at each event, so it
     * may be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int selectedPosition;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The highlight is updated before the delegate hears of the new page.
                selectTab(position);
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        buildTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    private void buildTabs() {
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // Tabs are built from the page count at this call, in page order, so child i of the strip
        // stands for page i. selectTab relies on that, and on each tab holding its icon at index 0
        // and its title at index 1.
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            tab.addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            TextView title = new TextView(getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            CharSequence text = adapter.getPageTitle(i);
            title.setText(text == null ? "" : text);
            tab.addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Width 0 with weight 1 splits the strip evenly between the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        // Marks the page already showing, since no page-selected event arrives for it.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        selectedPosition = position;
        PagerAdapter adapter = pager.getAdapter();
        // When the adapter is not a TabIconProvider, the icon views stay empty and only the title
        // colour shows the selection.
        TabIconProvider icons = adapter instanceof TabIconProvider ? (TabIconProvider) adapter : null;
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == selectedPosition;
            ImageView icon = (ImageView) tab.getChildAt(0);
            TextView title = (TextView) tab.getChildAt(1);
            if (icons != null) {
                icon.setImageDrawable(selected ? icons.getSelectedIcon(i) : icons.getNormalIcon(i));
            }
            title.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
            tab.setSelected(selected);
        }
    }
}
