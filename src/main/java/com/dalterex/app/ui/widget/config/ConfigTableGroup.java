/*
 * A vertical LinearLayout that groups setting rows under a header made of a divider line and a
 * group title, both built in code and inserted at child indexes 0 and 1 so rows added later sit
 * from index 2 on. Styled attributes give the divider height and color and the title height,
 * color, size and text. setGroupName shows the header only when showGroup is true, the title is
 * non-empty and at least one row from index 2 on is VISIBLE. onLayout re-runs that check after
 * each layout pass, so hiding or showing rows updates the header.
 */
package com.dalterex.app.ui.widget.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;

import app.share.ScreenUtils;

/**
 * 设置表格组件，用于对设置表格分组
 */
public class ConfigTableGroup extends LinearLayout {
    public static final int MARGING_DP = 14;//左边距设为14dp
	//是否显示组标题
	public static final boolean SHOW_GROUP_NAME = false;

	/**
	 * Both header views are created before initAttributes adds them at indexes 0 and 1;
	 * setGroupName depends on those positions when it starts its row scan at index 2.
	 */
	public final TextView groupNameView;
	public final ImageView dividerView;
	//是否显示组
	public boolean showGroup = false;

	public ConfigTableGroup(Context context) {
        this(context, null);
    }

    public ConfigTableGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ConfigTableGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public ConfigTableGroup(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        //组标题
        groupNameView = new TextView(context);
        //分割线
        dividerView = new ImageView(context);
        // Attributes are read by index into R.styleable.ConfigTableGroup; the array is recycled
        // only after initAttributes has finished reading it.
        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.ConfigTableGroup, defStyleAttr, defStyleRes);
        initAttributes(context, array);
        array.recycle();
    }

    public final void initAttributes(Context context, TypedArray array) {
        setOrientation(VERTICAL);
        LayoutParams dividerParams = null;
        // Index 1 is the divider height, falling back to R.dimen.divider_line.
        int activedDivider = array.getDimensionPixelSize(
                1,
                getResources().getDimensionPixelSize(R.dimen.divider_line));
        
        dividerParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, activedDivider);
        // Index 0 is the divider color.
        int color = array.getColor(0, getResources().getColor(R.color.color_e2e2e2));
        dividerView.setBackgroundColor(color);
        // Added at index 0 during construction, before any children declared inside this group in
        // XML, so the divider always leads the group.
        addView(dividerView, 0, dividerParams);
        //组标题按钮的高度，默认50dp
        int height = array.getDimensionPixelSize(
                4,
                ScreenUtils.dpToPx(context, 50));
        LayoutParams groupNameParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, height);
        groupNameParams.leftMargin = ScreenUtils.dpToPx(context, MARGING_DP);
        groupNameView.setGravity(Gravity.CENTER_VERTICAL);
        groupNameView.setTextColor(array.getColor(3,
                getResources().getColor(R.color.color_6d6d6d)));
        // The size is read in pixels, so it is applied with COMPLEX_UNIT_PX to avoid scaling it a
        // second time.
        groupNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                array.getDimensionPixelSize(5,
                        getResources().getDimensionPixelSize(R.dimen.sp_14)));
        addView(groupNameView, 1, groupNameParams);
        // Index 2 is the title. Only the two header views exist at this point, so the scan finds
        // no rows and the header starts GONE.
        setGroupName(array.getString(2));
    }

    /**
     * 设置标题
     * @param name
     */
    public void setGroupName(CharSequence name){
        groupNameView.setText(name);
        boolean groupVisible = false;
        // An empty or null title skips the scan, so the header stays hidden whatever showGroup
        // says.
        if(!TextUtils.isEmpty(name)) {
            try {
                // Example: rows at indexes 2, 3 and 4, where 2 and 3 are GONE and 4 is VISIBLE;
                // the loop stops at 4 with groupVisible true.
                for (int i = 2; i < getChildCount(); i++) {
                    if(getChildAt(i).getVisibility() == VISIBLE) {
                        groupVisible = true;
                        break;
                    }
                }
            }catch (Exception e){
            }
        }

        // The divider and the title always share one visibility.
        dividerView.setVisibility(showGroup  && groupVisible ? VISIBLE : GONE);
        groupNameView.setVisibility((showGroup  && groupVisible)? VISIBLE : GONE);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    		super.onLayout(changed, l, t, r, b);
    		// Reuses the current title so that visibility changes made to rows since the last pass
    		// are taken into account.
    		setGroupName(groupNameView.getText());
    }
}
