package com.dalterex.app.ui.widget.dialogs;

import androidx.fragment.app.DialogFragment;

import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * Base of the app's fragment dialogs: each one is shown in its activity's fragment manager.
 */
public abstract class AbsDialogFragment extends DialogFragment {

    public void showDialog(BaseActivity activity) {
        show(activity.getSupportFragmentManager(), getClass().getSimpleName());
    }
}
