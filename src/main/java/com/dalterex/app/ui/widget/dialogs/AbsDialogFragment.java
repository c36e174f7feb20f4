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

    /**
     * Closes the dialog when the system re-created it through the empty constructor, so that what
     * the caller handed in (given) is gone; true when it did.
     */
    protected boolean closeIfRecreated(Object given) {
        if (given != null) {
            return false;
        }
        dismissAllowingStateLoss();
        return true;
    }
}
