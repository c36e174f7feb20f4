/*
 * Shows a content view as a popup at the bottom of an activity's window, lowering the whole
 * activity window's alpha while it is up and setting it back to 1 when it closes. showDelayed
 * sends a message to the handler, and the handler dims the window (if enabled) and shows the
 * popup. onDismiss, registered in the constructor, restores the alpha. The content view is made
 * focusable and uses this object as its key listener, so the back key closes the popup unless
 * backBlocked is set.
 */
package app.ui.dialog;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.bytes.Logger;
import app.share.WeakHandler;

import com.dalterex.app.R;

public class BottomPopupDialog extends PopupWindow implements PopupWindow.OnDismissListener, View.OnKeyListener {
    public Activity activity;
    public View contentView;
    public boolean shown = false;

    /**
     * When false, setBackgroundAlpha returns at once, so the window is neither dimmed on show nor
     * reset to 1 on dismiss.
     */
    public boolean dimEnabled = true;
    /**
     * Alpha applied to the activity window while the popup shows; 0.6 leaves the activity 60
     * percent opaque.
     */
    public float dimAlpha = (float) 0.6;
    /**
     * When true, onKey returns false for every key, so back no longer dismisses the popup.
     */
    public boolean backBlocked = false;

    public BottomPopupDialog(Activity activity, View contentView) {
        this(activity, contentView, false);
    }

    public BottomPopupDialog(Activity activity, View contentView, boolean overlayActionBar) {
        this.activity = activity;
        this.contentView = contentView;
        this.setAnimationStyle(R.style.widget_dialog_bottom_style);
        // Width always fills the parent; height fills it only when overlayActionBar is true and
        // otherwise wraps the content.
        this.setWindowLayoutMode(WindowManager.LayoutParams.MATCH_PARENT, overlayActionBar ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT);
        this.setContentView(contentView);
        // The view must hold focus to receive key events; without focus, onKey never sees the back
        // key.
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(this);
        super.setOnDismissListener(this);
    }

    public void setDimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
    }

    public final void setBackgroundAlpha(float bgAlpha) {
        Logger.warn("BottomPopupDialog", "setBackgroundAlpha bgAlpha = " + bgAlpha);
        if (!this.dimEnabled) {
            return;
        }

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Sets the alpha of the entire activity window, not a separate dim layer.
        lp.alpha = bgAlpha; // 0.0-1.0
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (!this.isShowing() || backBlocked) {
            return false;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            this.dismiss();
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1);
    }

    public void showDelayed() {
        // Showing is deferred to the handler instead of calling showAtLocation here.
        handler.sendEmptyMessage(MSG_SHOW);
    }

    public interface DismissCallback {
    }

    private final static int MSG_SHOW = 6688;
    public WeakHandler<BottomPopupDialog> handler = new WeakHandler<BottomPopupDialog>(this) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW) {
                // Repeated showDelayed calls while the popup is visible do nothing.
                if (BottomPopupDialog.this.isShowing()) {
                    return;
                }

                View rootView = BottomPopupDialog.this.activity.getWindow().getDecorView();
                if (BottomPopupDialog.this.dimEnabled) {
                    setBackgroundAlpha(BottomPopupDialog.this.dimAlpha);
                }
                // ADJUST_RESIZE lets the popup be resized when the soft keyboard opens.
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                BottomPopupDialog.super.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            }
        }
    };
}
