/*
 * Shows a caller-built view in the bottom-sheet base; both hooks are empty, so the base only
 * wraps, positions and dismisses it.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.view.View;

import com.dalterex.app.ui.activity.abs.BaseActivity;

public class BottomShareDialog extends BottomFragmentDialog {

    public BottomShareDialog() {
    }

    public BottomShareDialog(BaseActivity activity, View view, boolean fullscreen) {
        super(activity, view, fullscreen);
    }

    @Override
    public void updateViews() {

    }

    @Override
    public void bindViews() {

    }
}
