/*
 * A single settings row laid out in a RelativeLayout. A label column with name and hint sits on
 * the left; on the right is one control chosen by type (value text, Spinner, switch or icon), plus
 * an optional flag icon. A divider sits at the top or bottom, and a seek bar strip can appear
 * below the label. The constructor creates every child, initAttributes places and styles them from
 * attributes and sets the type, and setupListeners then installs the internal click handling.
 * setType switches which right-side control is shown. The click handlers read type and
 * switchFullArea to decide whether a row click or a switch change reaches clickListener.
 */
package com.dalterex.app.ui.widget.config;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dalterex.app.R;

import app.share.ScreenUtils;

/**
 * 设置表格控件
 */
public class ConfigTableView extends RelativeLayout {
    /**
	 * 类型：文本
	 */
	public static final int TYPE_TEXT = 0;
	/**
	 * 类型：开关
	 */
	public static final int TYPE_SWITCH = 1;
	/**
	 * 类型：选择
	 */
	public static final int TYPE_OPTION = 2;
	/**
	 * 类型：图标
	 */
	public static final int TYPE_ICON = 3;

	/**
	 * In this type the value text stays visible and seekBarContainer appears below the label
	 * column.
	 */
	public static final int TYPE_SEEKBAR = 4;
	/**
	 * 分割线显示位置：上
	 */
	public static final int LINE_GRAVITY_TOP = 0;
	/**
	 * 分割线显示位置：下
	 */
	public static final int LINE_GRAVITY_BOTTOM = 1;

	/**
	 * Any style value other than 1 or 2 gives the divider a width of 0.
	 */
	public static final int LINE_STYLE_NONE = 0;

	/**
	 * 分割显示风格：文字对齐
	 */
	public static final int LINE_STYLE_TEXT_ALIGN = 1;
	/**
	 * 分割显示风格：充满
	 */
	public static final int LINE_STYLE_FILL_WIDTH = 2;

	/**
	 * 分界线
	 */
	public final ImageView dividerView;
	/**
	 * 设置标题
	 */
	public final TextView nameView;
	/**
	 * 副标题
	 */
	public final TextView hintView;
	/**
	 * 值文本
	 */
	public final TextView valueView;
	/**
	 * 选择类型
	 */
	public final Spinner optionSpinner;
	/**
	 * 开关类型，当type=1时，seekBar不显示
	 */
	public final SwitchButton switchButton;

	/**
	 * A horizontal strip holding an optional left icon or text, the weighted SeekBar, and an
	 * optional right icon or text; it is positioned below the label column.
	 */
	public final LinearLayout seekBarContainer;
	/**
	 * image 类型
	 */
	public final ImageView iconView;
	/**
	 * 标示类型
	 */
	public final ImageView flagIcon;
	public final SeekBar seekBar;
	public final ImageView seekBarLeftIcon;
	public final ImageView seekBarRightIcon;
	/**
	 * Stored by initAttributes and used later by setNextIcon and the seek bar setters.
	 */
	public Context context;

	/**
	 * seekBar 两侧图标的尺寸
	 */
	public int iconSize;
	/**
	 * 根据type变化显示switch或spinner
	 */
	public int type = TYPE_TEXT;
	/**
	 * 是否点击整行，或只是switch组件,默认是整行
	 */
	public boolean switchFullArea = true;

	/**
	 * Kept so that setTableViewOnlyShow(false) can restore the icon after read-only mode removed
	 * it.
	 */
	public BitmapDrawable nextIconDrawable;

	/**
	 * 表格只读模式，点击没有效果
	 */
	public boolean onlyShow = false;

	public ConfigTableView(Context context) {
		this(context, null);
	}

	public ConfigTableView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ConfigTableView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	/**
	 * The final child views must exist before initAttributes adds them. setupListeners runs last,
	 * so the initial setChecked does not reach the listeners.
	 */
	public ConfigTableView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		dividerView = new ImageView(context);
		nameView = new TextView(context);
		hintView = new TextView(context);
		valueView = new TextView(context);
		optionSpinner = new Spinner(context);
		switchButton = new SwitchButton(context);
		iconView = new ImageView(context);
		flagIcon = new ImageView(context);
		seekBarContainer = new LinearLayout(context);
		seekBarContainer.setOrientation(LinearLayout.HORIZONTAL);
		seekBar = new SeekBar(context);
		seekBarLeftIcon = new ImageView(context);
		seekBarRightIcon = new ImageView(context);
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.ConfigTableView, defStyleAttr, defStyleRes);
		initAttributes(context, array);
		array.recycle();
		setupListeners();
	}

	public final void initAttributes(Context context, TypedArray array) {
		this.context = context;
		// This 14dp value is reused for the label, value and control margins, the text-aligned
		// divider and the seek bar padding.
		final int maring = ScreenUtils.dpToPx(context, 14);//左右边距

		// An empty 1px-wide, 56dp-tall TextView gives the row a minimum height of 56dp when the
		// row wraps its content.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(1, ScreenUtils.dpToPx(context, 56));
		TextView textView = new TextView(context);
		addView(textView,layoutParams);
		// ----topLineView---
		RelativeLayout.LayoutParams dividerLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, array.getDimensionPixelSize(
						9,
						getResources().getDimensionPixelSize(R.dimen.divider_line)));
		// Index 7 is the divider color, index 10 its style and index 8 its position.
		int color = array.getColor(7,
				getResources().getColor(R.color.comm_view_divider_color));
		dividerView.setBackgroundColor(color);
		int marginType = array.getInteger(10, LINE_STYLE_TEXT_ALIGN);
		int postionType = array.getInteger(8, LINE_GRAVITY_TOP);
		// Example: style 1 gives a full-width line inset 14dp on each side, style 2 gives a
		// full-width line with no inset, and style 0 gives a zero-width line.
		switch (marginType) {
		case LINE_STYLE_TEXT_ALIGN:
			dividerLayoutParams.leftMargin = maring;
			dividerLayoutParams.rightMargin = maring;
			dividerLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			break;
		case LINE_STYLE_FILL_WIDTH:
			dividerLayoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			break;
		default:
			dividerLayoutParams.width = 0;
			break;
		}
		// Top needs no rule because RelativeLayout places children at the top by default.
		switch (postionType) {
		case LINE_GRAVITY_TOP:
			break;
		case LINE_GRAVITY_BOTTOM:
			dividerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			break;
		default:
			break;
		}
		addView(dividerView, dividerLayoutParams);
		//name控件，提示文本控件，放到LinearLayout中
		RelativeLayout.LayoutParams paramsLL = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		paramsLL.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsLL.leftMargin = maring;
		// The 110dp right margin reserves room for the right-side controls, so a long name wraps
		// before reaching them.
		paramsLL.rightMargin = ScreenUtils.dpToPx(context, 110);
		// Example: a 14dp margin gives 7dp above and below the label column.
		int dimensionPixelSize = maring / 2;
		paramsLL.topMargin = dimensionPixelSize;
		paramsLL.bottomMargin = dimensionPixelSize;
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		// The seek bar strip is placed BELOW this id.
		ll.setId(R.id.table_lable_ll);
		addView(ll, paramsLL);

		// ---- table name ----
		LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		nameView.setId(R.id.table_lable);
		nameView.setTextColor(array.getColor(12,
				getResources().getColor(R.color.black_full)));
		nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimensionPixelSize(
				13, getResources().getDimensionPixelSize(R.dimen.font_size_16)));
		ll.addView(nameView, nameParams);
		setName(array.getString(11));

		// ----table hint ------
		hintView.setId(R.id.table_hint);
		hintView.setTextColor(array.getColor(3,
				getResources().getColor(R.color.color_afafaf)));
		hintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimensionPixelSize(
				4, getResources().getDimensionPixelSize(R.dimen.sp_11)));
		ll.addView(hintView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		setHint(array.getString(2));
		//value text
		RelativeLayout.LayoutParams valueParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		valueParams.rightMargin = maring;
		valueParams.addRule(ALIGN_PARENT_RIGHT);
		valueParams.addRule(CENTER_VERTICAL);
		// The cast requires the attribute to be a bitmap; any other drawable type throws
		// ClassCastException here. The same applies to indexes 5, 0 and 1 below.
		nextIconDrawable = (BitmapDrawable) array.getDrawable(14);
		// onlyShow is still false here, so the icon is shown whenever the attribute provides one.
		setNextIcon(nextIconDrawable);
		valueView.setTextColor(array.getColor(18,
				getResources().getColor(R.color.color_afafaf)));
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, array.getDimensionPixelSize(
				19, getResources().getDimensionPixelSize(R.dimen.sp_14)));
		valueView.setId(R.id.table_text);
		addView(valueView, valueParams);
		// Index 17 is the initial value text; index 18 is its color and index 19 its size.
		setText(array.getString(17));

		//flagIcon
		RelativeLayout.LayoutParams flagParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		flagParam.addRule(ALIGN_PARENT_RIGHT);
		flagParam.addRule(CENTER_VERTICAL);
		// The 40dp right margin places the flag to the left of the right-side controls, which use
		// a 14dp margin.
		flagParam.rightMargin = ScreenUtils.dpToPx(context, 40);
		addView(flagIcon,flagParam);

		// ----- select value
		LayoutParams valueParams2 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		valueParams2.rightMargin = maring;
		valueParams2.addRule(ALIGN_PARENT_RIGHT);
		valueParams2.addRule(CENTER_VERTICAL);
		optionSpinner.setId(R.id.table_option);
		addView(optionSpinner, valueParams2);
		// ------ check box ------
		LayoutParams valueParams3 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		valueParams3.rightMargin = maring;
		valueParams3.addRule(ALIGN_PARENT_RIGHT);
		valueParams3.addRule(CENTER_VERTICAL);
		switchButton.setId(R.id.table_switch);
		int negativeMargin = ScreenUtils.dpToPx(context, -5);
		switchButton.setThumbMargin(negativeMargin, negativeMargin, negativeMargin, negativeMargin);
		switchButton.setTintColor(getResources().getColor(R.color.color_theme));
		addView(switchButton, valueParams3);
		switchButton.setThumbSize(ScreenUtils.dpToPx(context, 20), 0);
		// Index 16 is the initial switch state.
		setChecked(array.getBoolean(16, false));
		//------ image ------
		LayoutParams imageParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		imageParams.addRule(ALIGN_PARENT_RIGHT);
		imageParams.addRule(CENTER_VERTICAL);
		imageParams.rightMargin = maring;
		BitmapDrawable icon = (BitmapDrawable) array.getDrawable(5);
		if (icon != null) {
			iconView.setBackground(icon);
			// Index 6 sets both width and height, and only when it is positive; otherwise the icon
			// wraps its background.
			int iconDpi = array.getDimensionPixelSize(6, 0);
			if(iconDpi > 0){
				imageParams.width = iconDpi;
				imageParams.height = iconDpi;
			}
		}
		addView(iconView, imageParams);
		//-------- SeekBar ---
		//初始化左侧图标
		this.iconSize = ScreenUtils.dpToPx(context,16);
		// Each side icon is added only when its attribute is present. Otherwise the strip starts
		// with just the SeekBar, and the setters can add the icon later.
		BitmapDrawable leftIcon = (BitmapDrawable) array.getDrawable(0);
		if(leftIcon != null) {
			LinearLayout.LayoutParams paramLeft = new LinearLayout.LayoutParams(iconSize,iconSize);
			seekBarLeftIcon.setImageDrawable(leftIcon);
			seekBarContainer.addView(seekBarLeftIcon, paramLeft);
		}
		//初始化中间进度条
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		// Zero width with weight 1 gives the SeekBar all the space left between the side views.
		params4.weight = 1;
		Drawable tumb = context.getDrawable(R.drawable.seekbar_thumb);
		seekBar.setThumb(tumb);
		seekBar.setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.color_theme)));
		//设置上下边距
		seekBar.setPadding(seekBar.getPaddingLeft() ,maring,seekBar.getPaddingRight(),maring);
		seekBarContainer.addView(seekBar,params4);
		//初始化右侧图标
		BitmapDrawable rightIcon = (BitmapDrawable) array.getDrawable(1);
		if(rightIcon != null) {
			LinearLayout.LayoutParams paramsRight = new LinearLayout.LayoutParams(iconSize,iconSize);
			seekBarRightIcon.setImageDrawable(rightIcon);
			seekBarContainer.addView(seekBarRightIcon, paramsRight);
		}
		RelativeLayout.LayoutParams paramsContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramsContainer.rightMargin = maring;
		paramsContainer.leftMargin = maring;
		// A negative top margin of 7dp pulls the strip up by the label column's bottom margin.
		paramsContainer.topMargin = -maring/2;
		paramsContainer.addRule(RelativeLayout.BELOW,R.id.table_lable_ll);
		seekBarContainer.setGravity(Gravity.CENTER_VERTICAL);
		addView(seekBarContainer,paramsContainer);
		//-------- 设置类型 ---
		int type = array.getInteger(20, TYPE_TEXT);
		setType(type);
		setFlagIcon(null);
	}

	/**
	 * 设置整行点击监听器
	 */
	public final void setupListeners() {
		// super is called because this class overrides setOnClickListener to store only the
		// caller's listener; going through the override would never install this handler.
		super.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For a switch row this acts only in full-area mode and only when a listener is
				// set. With no listener, tapping the row does not touch the switch.
				if(type == TYPE_SWITCH){
					if(switchFullArea && clickListener != null){
						//整行点击，模拟开关点击
						switchButton.performClick();
						clickListener.onClick(ConfigTableView.this);
					}
				}else{
					if(clickListener != null){
						clickListener.onClick(view);
					}
				}
			}
		});

		// In full-area mode, changes come from the row handler, which already notifies the
		// listener; this check keeps that from reporting twice.
		switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				//类型为开关且只有开关可点击时
				if(type == TYPE_SWITCH && !switchFullArea) {
					if(clickListener != null){
						clickListener.onClick(ConfigTableView.this);
					}
				}
			}
		});
	}

	public void setFlagIcon(Drawable drawable){
		if(drawable == null){
			flagIcon.setVisibility(GONE);
		}else{
			flagIcon.setImageDrawable(drawable);
			flagIcon.setVisibility(VISIBLE);
		}
	}
	/**
	 * 设置副标题
	 * @param hint
	 */
	public void setHint(String hint){
		// A whitespace-only hint also hides the view, but the previous hint text is not cleared.
		if(TextUtils.isEmpty(hint)||TextUtils.isEmpty(hint.trim())){
			hintView.setVisibility(GONE);
		}else{
			hintView.setVisibility(VISIBLE);
			hintView.setText(hint);
		}
	}
	/**
	 * 在文字右侧添加 小图标
	 * @param drawable
	 */

	public void setNextIcon(Drawable drawable){
		// Read-only mode suppresses the icon even when a drawable is passed.
		if(drawable == null || onlyShow ){
			valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,null);
		}else{
			valueView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,drawable,null);
			valueView.setCompoundDrawablePadding(ScreenUtils.dpToPx(context,1));
		}
	}
	/**
	 * The argument is a drawable resource id. Repeated calls replace the image, and the view is
	 * inserted at index 0 only while it has no parent.
	 */
	public void setSeekBarLeftIcon(int left_icon){
		if(left_icon > 0) {
			LinearLayout.LayoutParams paramLeft =
					new LinearLayout.LayoutParams(iconSize,iconSize);
			seekBarLeftIcon.setImageDrawable(context.getDrawable(left_icon));
			if (seekBarLeftIcon.getParent() == null) {
				seekBarContainer.addView(seekBarLeftIcon,0, paramLeft);
			}
		}
	}
	/**
	 * Each call inserts a new TextView at index 0, so repeated calls stack labels. Example: with a
	 * left icon present, the result is text, icon, SeekBar.
	 */
	public void setSeekBarLeftString(String left_str){
		if(!TextUtils.isEmpty(left_str)){
			TextView textView = new TextView(context);
			textView.setText(left_str);
			textView.setTextColor(ContextCompat.getColor(context,R.color.color_font_normal));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.font_size_16));
			seekBarContainer.addView(textView,0,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * This mirrors setSeekBarLeftIcon, but appends at the end of the strip.
	 */
	public void setSeekBarRightIcon(int right_icon){
		if(right_icon > 0) {
			LinearLayout.LayoutParams paramLeft =
					new LinearLayout.LayoutParams(iconSize,iconSize);
			seekBarRightIcon.setImageDrawable(context.getDrawable(right_icon));
			if (seekBarRightIcon.getParent() == null) {
				seekBarContainer.addView(seekBarRightIcon, paramLeft);
			}
		}
	}
	/**
	 * Each call appends another TextView, placed after any right icon.
	 */
	public void setSeekBarRightString(String right_str){
		if(!TextUtils.isEmpty(right_str)){
			TextView textView = new TextView(context);
			textView.setText(right_str);
			textView.setTextColor(ContextCompat.getColor(context,R.color.color_font_normal));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.font_size_16));
			seekBarContainer.addView(textView,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}

	public boolean isChecked(){
		return switchButton.isChecked();
	}
	public void setChecked(boolean bool){
		switchButton.setChecked(bool);
	}

	public void setName(String name){
		nameView.setText(name);
	}

	/**
	 * Holds only the caller's listener; the handler installed in setupListeners decides when to
	 * call it.
	 */
	public View.OnClickListener clickListener;
	@Override
	public void setOnClickListener(View.OnClickListener l) {
		clickListener = l;
	}

	public void setTableNameTextColor(int resId){
		nameView.setTextColor(getResources().getColor(resId));
	}

	/**
	 * The flag is passed straight through as unsupport, so true disables the row.
	 */
	public void setTableViewDisable(boolean enableState, boolean enableAnimation){
		setTableViewUnsupport(enableState, enableAnimation);
	}

	/**
	 * A true flag greys the name, disables the row and replaces the value text. A false flag
	 * restores the color and enabled state but not the previous text.
	 */
	public void setTableViewUnsupport(boolean unsupport, boolean enableAnimation){
		setTableNameTextColor(unsupport ? R.color.black_d1_half:  R.color.black_full);
		setEnabled(!unsupport);
		if(unsupport) {
			setText(getResources().getString(R.string.comm_unsupport));
		}
		if(enableAnimation) {
			// When enableAnimation is set, the switch is swapped for the value text, which shows
			// the unsupported label.
			switchButton.setVisibility(unsupport ? View.GONE : View.VISIBLE);
			valueView.setVisibility(unsupport ? View.VISIBLE : View.GONE);
		}
	}

	public void setText(String text){
		valueView.setText(text);
	}

	public void setValueTextVisiable(boolean visiable){
		// Hiding uses INVISIBLE, so the value keeps its space in the layout.
		valueView.setVisibility(visiable ? View.VISIBLE : INVISIBLE);
	}

	/**
	 * 设置类型
	 * @param type
	 */
	public void setType(int type){
		this.type = type;
		// The strip is hidden first and shown again only for TYPE_SEEKBAR. Any unknown type falls
		// to the text branch.
		seekBarContainer.setVisibility(GONE);
		if(type == TYPE_SWITCH){
			valueView.setVisibility(View.INVISIBLE);
			switchButton.setVisibility(View.VISIBLE);
			optionSpinner.setVisibility(View.INVISIBLE);
			iconView.setVisibility(View.INVISIBLE);
		}else if(type == TYPE_OPTION){
			valueView.setVisibility(View.INVISIBLE);
			switchButton.setVisibility(View.INVISIBLE);
			optionSpinner.setVisibility(View.VISIBLE);
			iconView.setVisibility(View.INVISIBLE);
		}else if(type == TYPE_ICON){
			valueView.setVisibility(View.INVISIBLE);
			switchButton.setVisibility(View.INVISIBLE);
			optionSpinner.setVisibility(View.INVISIBLE);
			iconView.setVisibility(View.VISIBLE);
		}else if(type == TYPE_SEEKBAR){
			valueView.setVisibility(View.VISIBLE);
			// In the seek bar type, unused controls are GONE rather than INVISIBLE, so they take
			// no space.
			switchButton.setVisibility(View.GONE);
			optionSpinner.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);
			seekBarContainer.setVisibility(VISIBLE);
		}
		else{
			valueView.setVisibility(View.VISIBLE);
			switchButton.setVisibility(View.INVISIBLE);
			optionSpinner.setVisibility(View.INVISIBLE);
			iconView.setVisibility(View.INVISIBLE);
		}
		// Reapplies the current mode so the switch's enabled state stays in step with
		// switchFullArea after a type change.
		setSwitchFullArea(switchFullArea);
	}

	/**
	 * 设置开关是否点击整行，类型为TYPE_SWITCH 有效
	 * @param fullArea
	 */
	public void setSwitchFullArea(boolean fullArea){
		switchFullArea = fullArea;
		//开关为全区域可点击，则开关不能点击，开关只是开关可点击，则开关可点击
		switchButton.setEnabled(!switchFullArea);
	}


	/**
	 * 隐藏nextIcon
	 * @param onlyShow
	 */
	public void setTableViewOnlyShow(boolean onlyShow){
		this.onlyShow = onlyShow;
		// A disabled row does not deliver clicks, so the internal handler and clickListener stay
		// silent.
		this.setEnabled(!onlyShow);
		setNextIcon(onlyShow ? null : nextIconDrawable);
	}

}
