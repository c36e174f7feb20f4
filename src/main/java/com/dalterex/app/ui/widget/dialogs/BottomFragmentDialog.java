/*
 * Hosts a caller-supplied content view in a DialogFragment shown at the bottom of the screen, next
 * to an empty ImageView backdrop that takes the remaining space through layout weight 1 and
 * dismisses on tap while cancelable is true. The constructors only store the activity, the content
 * view and the fullscreen flag. onCreate applies the fullscreen theme, onCreateView builds the
 * LinearLayout and calls the subclass hooks bindViews then updateViews, and onStart sets the
 * window's bottom gravity, width and animation. Subclasses look up views through findViewById,
 * which searches that layout.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

public abstract class BottomFragmentDialog extends AbsDialogFragment {

    protected BaseActivity activity;
    protected View contentView;
    protected boolean fullscreen;

    protected LinearLayout rootLayout;
    protected View backdropView;
    protected Window window;

    protected boolean cancelable = true;
    private boolean backKeyEnabled = true;

    public BottomFragmentDialog() {

    }

    public BottomFragmentDialog(BaseActivity activity, int layoutId) {
        this(activity, layoutId, false);
    }

    public BottomFragmentDialog(BaseActivity activity, int layoutId, boolean fullscreen) {
        // Inflating with a null root drops the layout root's own layout params; onCreateView
        // supplies MATCH_PARENT by WRAP_CONTENT instead.
        this(activity, View.inflate(activity, layoutId, null), fullscreen);
    }

    public BottomFragmentDialog(BaseActivity activity, View contentView, boolean fullscreen) {
        this.activity = activity;
        this.contentView = contentView;
        this.fullscreen = fullscreen;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (fullscreen) {
            setStyle(STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When closeIfRecreated reports true for contentView, null is returned and no hooks run;
        // the empty constructor leaves contentView and activity null.
        if (closeIfRecreated(contentView)) {
            return null;
        }

        // Transparent area above the content; tapping it dismisses the dialog
        backdropView = new ImageView(activity);

        rootLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0);
        lp1.weight = 1;
        rootLayout.addView(backdropView, lp1);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A View may have only one parent, so a content view still attached from an earlier
        // onCreateView is detached first; addView would otherwise throw IllegalStateException.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        rootLayout.addView(contentView, lp2);

        backdropView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Swallow the back key while it is disabled
                if (!backKeyEnabled && keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        // bindViews runs before updateViews because subclasses fill their view fields in bindViews
        // and read them in updateViews.
        bindViews();
        updateViews();
        return rootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Window attributes are set here, once the dialog exists; the transparent background
        // leaves the empty backdrop see-through.
        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.widget_dialog_bottom_style);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = getResources().getDisplayMetrics().widthPixels;

        window.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        // Any exception from the parent dismiss is caught and dropped, so click handlers can call
        // dismiss without a guard.
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Searches rootLayout, so it works only after onCreateView has built the layout.
     */
    public final <T extends View> T findViewById(@IdRes int id) {
        return rootLayout.findViewById(id);
    }

    public abstract void updateViews();

    public abstract void bindViews();

    public void setOutsideCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void showForActivity() {
        showDialog(activity);
    }
}
