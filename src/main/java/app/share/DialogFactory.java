/*
 * Builds the app's dialogs in fixed shapes. Three methods return an unshown DefaultDialog with a
 * tag, a button layout and a message. The bottom share dialog wraps a ShareViewLayout in a
 * BottomShareDialog, so cancel dismisses it and share clicks reach the caller's listener.
 */
package app.share;

import android.content.Context;
import android.view.View;

import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.dialogs.BottomShareDialog;

import app.ui.dialog.DefaultDialog;

public class DialogFactory {

    /**
     * The caller sets button texts and listeners and then calls show, as
     * PermissionUtils.showSettingsDialog does.
     */
    public static DefaultDialog createTwoButtonDialog(Context ctx, String dialogInfoMsg, String dialogTag) {
        DefaultDialog dialog = new DefaultDialog(ctx, dialogTag);
        dialog.setupInputView(DefaultDialog.DialogViewType.TWO_BUTTON_VIEW);
        dialog.setInfoText(dialogInfoMsg);
        return dialog;
    }

    public static DefaultDialog createOneButtonDialog(Context ctx, String dialogInfoMsg, String dialogTag) {
        DefaultDialog dialog = new DefaultDialog(ctx, dialogTag);
        dialog.setupInputView(DefaultDialog.DialogViewType.ONE_BUTTON_VIEW);
        dialog.setInfoText(dialogInfoMsg);
        return dialog;
    }

    public static DefaultDialog createTwoButtonInputDialog(Context ctx, String dialogInfoMsg, String dialogTag) {
        DefaultDialog dialog = new DefaultDialog(ctx, dialogTag);
        dialog.setupInputView(DefaultDialog.DialogViewType.TWO_BUTTON_INPUT_VIEW);
        dialog.setInfoText(dialogInfoMsg);
        return dialog;
    }

    /**
     * The layout is built first because the dialog wraps it, and the cancel lambda can capture the
     * dialog only once it exists.
     */
    public static BottomShareDialog createBottomShareDialog(BaseActivity ctx, int shareType, ShareViewLayout.ShareInfoListener shareClick) {
        ShareViewLayout layout = new ShareViewLayout(ctx, shareType);
        BottomShareDialog dialog = new BottomShareDialog(ctx, layout, false);
        layout.setCancelOnClickListener(v -> dismissDialog(dialog, v));
        layout.setShareInfoListenser(shareClick);
        return dialog;
    }

    /**
     * Takes the clicked view only to match the click-listener shape, and just dismisses.
     */
    public static void dismissDialog(BottomShareDialog dialog, View v) {
        dialog.dismiss();
    }
}
