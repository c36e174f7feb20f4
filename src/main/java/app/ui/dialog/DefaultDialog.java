/*
 * Base dialog that inflates one of three layouts chosen by DialogViewType and sizes it from the
 * screen's shorter side. It tracks live dialogs in a static registry keyed by dialogId. show
 * stores the dialog in current and in the registry. dismiss runs only once: it clears current,
 * cancels any auto-close timer, and removes the registry entry only if it still maps to this
 * instance. A setup method has to run before the text and button setters, because they look up
 * views inside dialogView. showForSeconds adds a timer that dismisses the dialog after the given
 * number of seconds.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.bytes.LogCountTimer;
import app.bytes.Logger;
import app.share.ScreenUtils;

import com.dalterex.app.R;

import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 对话框部件
 */
public class DefaultDialog extends Dialog {

    public final static String TAG = "DefaultDialog";

    /**
     * Last dialog shown. Any dialog's dismiss resets it to null, even if another dialog is still
     * showing.
     */
    public static DefaultDialog current = null;
    /**
     * Keyed by dialogId. show overwrites an existing entry with the same id, so only the newest
     * dialog for an id can be looked up.
     */
    public static Map<String, DefaultDialog> dialogs = new ConcurrentHashMap<>();
    public String dialogId = "";
    public TextView desTitle = null;          //标题
    public View dialogView = null;

    /**
     * Set by the first dismiss and never cleared, so later dismiss calls and any pending timer
     * task return without doing anything.
     */
    public boolean dismissed = false;
    public LogCountTimer timer;
    public Context context;

    public EditText inputEdit = null;    // 输入框
    public boolean backDismissable = false;

    public DefaultDialog(Context context, String dialogId) {
        super(context, R.style.widget_dialog_style);
        this.context = context;
        // Touches outside the dialog do not close it; closing goes through the buttons, the timer,
        // or back when backDismissable is set.
        setCanceledOnTouchOutside(false);
        this.dialogId = dialogId;
    }

    public DefaultDialog(Context context, int theme, String dialogId) {
        super(context, theme);
        this.context = context;
        setCanceledOnTouchOutside(false);
        this.dialogId = dialogId;
    }

    /**
     * Exceptions from cancel are swallowed, so dismiss always gets past this step.
     */
    public final void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public synchronized void dismiss() {
        if (dismissed) {
            return;
        }

        Logger.info(TAG, "dimisss dialogId:" + dialogId);
        dismissed = true;
        DefaultDialog.current = null;
        cancelTimer();
        // The identity check keeps a newer dialog registered under the same id when an older
        // instance closes.
        if (dialogs.get(dialogId) != null) {
            if (dialogs.get(dialogId) == this) {
                DefaultDialog.dialogs.remove(dialogId);
            }
        }

        // Exceptions from the platform dismiss are ignored, so the bookkeeping above still counts
        // as done.
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }

    public String getInputText() {
        if (inputEdit != null) {
            return inputEdit.getText().toString();
        }
        // Returns an empty string when no input view was set up.
        return "";
    }

    public void setInfoText(String text) {
        TextView infoTextView = dialogView.findViewById(R.id.info_text);
        infoTextView.setText(text);
    }

    public void setInfoTextStyled(String text, int style) {
        TextView infoTextView = dialogView.findViewById(R.id.info_text);
        infoTextView.setText(text);
        infoTextView.setTypeface(null, style);
    }

    /**
     * 设置窗口上显示的按纽
     *
     * @param viewType 视图类型
     */
    public void setupInputView(DialogViewType viewType) {
        int width = 0;
        int height = 0;
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(this.context);
        // Both sizes come from the shorter and longer screen sides, so rotation gives the same
        // size: 1080x1920 portrait and 1920x1080 landscape both give width 756 and height 384.
        if (metrics.widthPixels > metrics.heightPixels) {
            width = (int) ((float) metrics.heightPixels * 0.7);
            height = (int) ((float) metrics.widthPixels * 0.2);
        } else {
            width = (int) ((float) metrics.widthPixels * 0.7);
            height = (int) ((float) metrics.heightPixels * 0.2);
        }
        dialogView = View.inflate(context, DialogViewType.getLayoutRes(viewType), null);
        setContentView(dialogView, new ViewGroup.LayoutParams(width, height));
        //按钮
        dialogView.findViewById(R.id.first_btn).setOnClickListener(v -> onFirstButtonClick(v));
        inputEdit = dialogView.findViewById(R.id.input_edit);
    }

    /**
     * 设置窗口上显示的按纽
     *
     * @param viewType 视图类型
     */
    public void setupOneButtonView(DialogViewType viewType) {
        int width = 0;
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(this.context);
        if (metrics.widthPixels > metrics.heightPixels) {
            // Width is 80 percent of the shorter side, e.g. 864 on a 1080-wide screen; height
            // wraps the content.
            width = (int) ((float) metrics.heightPixels * 0.8);
        } else {
            width = (int) ((float) metrics.widthPixels * 0.8);
        }
        dialogView = View.inflate(context, DialogViewType.getLayoutRes(viewType), null);
        setContentView(dialogView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        //按钮
        dialogView.findViewById(R.id.first_btn).setOnClickListener(v -> onSecondButtonClick(v));
    }

    /**
     * 设置窗口上显示的按纽的点击监听
     */
    public void setFirstButtonListener(View.OnClickListener listener) {
        TextView firstButton = dialogView.findViewById(R.id.first_btn);
        // The null check lets this setter run on layouts that have no such button.
        if (firstButton != null) {
            firstButton.setOnClickListener(listener);
        }
    }

    /**
     * 设置第一个按钮的文本
     */
    public void setFirstButtonText(String text) {
        TextView firstButton = dialogView.findViewById(R.id.first_btn);
        if (firstButton != null) {
            firstButton.setText(text);
        }
    }

    /**
     * 设置第二个按钮的文字颜色
     */
    public void setSecondButtonColor(int resColor) {
        TextView secondButton = dialogView.findViewById(R.id.second_btn);
        if (secondButton != null) {
            // resColor is a color resource id, resolved through the context's resources before it
            // is applied.
            secondButton.setTextColor(getContext().getResources().getColor(resColor));
        }
    }

    /**
     * 输入视图中第一个按钮的点击事件
     */
    private void onFirstButtonClick(View v) {
        dismiss();
    }

    /**
     * 单按钮视图中按钮的点击事件
     */
    private void onSecondButtonClick(View v) {
        dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless backDismissable is true.
        if (backDismissable) {
            dismiss();
        }
    }

    /**
     * 设置第二个按钮的文本
     */
    public void setSecondButtonText(String text) {
        TextView secondButton = dialogView.findViewById(R.id.second_btn);
        if (secondButton != null) {
            secondButton.setText(text);
        }
    }

    /**
     * 设置窗口上显示的按纽的点击监听
     */
    public void setSecondButtonListener(View.OnClickListener listener) {
        TextView secondButton = dialogView.findViewById(R.id.second_btn);
        if (secondButton != null) {
            secondButton.setOnClickListener(listener);
        }
    }

    /**
     * 设置窗口上显示的标题
     */
    public void setDesTitle(String title) {
        // Unlike the button setters, this does not check for null, so the layout must contain
        // des_title.
        desTitle = dialogView.findViewById(R.id.des_title);
        desTitle.setVisibility(View.VISIBLE);
        desTitle.setText(title);
    }

    /**
     * Shows first and then replaces any earlier timer. The delay is seconds times 1000
     * milliseconds, so 3 gives 3000.
     */
    public void showForSeconds(final int seconds) {
        show();
        cancelTimer();
        try {
            timer = new LogCountTimer("dialog_show_timer");
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Skips the dismiss if the dialog was already closed before the timer fired.
                    if (dismissed) {
                        return;
                    }
                    dismiss();
                }
            }, seconds * 1000);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    @Override
    public void show() {
        // The dialog is registered only here, so getDialog cannot find a dialog that has been
        // built but not yet shown.
        DefaultDialog.current = this;
        dialogs.put(dialogId, this);
        super.show();
    }

    public static DefaultDialog getDialog(String dialogId) {
        return DefaultDialog.dialogs.get(dialogId);
    }

    /**
     * 窗口支持的按钮显示
     */
    public enum DialogViewType {
        ONE_BUTTON_VIEW(R.layout.dialog_view_1bt),          // 一个按钮
        TWO_BUTTON_VIEW(R.layout.dialog_view_2bt),          // 两个按钮
        TWO_BUTTON_INPUT_VIEW(R.layout.dialog_view_input_2bt);   // 输入,默认两个按钮

        /**
         * LayoutRes
         */
        public int layoutRes;

        /**
         * DialogViewType
         */
        DialogViewType(int res) {
            layoutRes = res;
        }

        /**
         * allViews
         *
         * @return DialogViewType[]
         */
        public static DialogViewType[] allViews() {
            // Returns a new array in declaration order on every call.
            return new DialogViewType[]{
                ONE_BUTTON_VIEW,
                TWO_BUTTON_VIEW,
                TWO_BUTTON_INPUT_VIEW
            };
        }

        /**
         * 获取ViewLayout
         *
         * @param viewType ViewType
         * @return LayoutRes
         */
        public static int getLayoutRes(DialogViewType viewType) {
            return viewType.layoutRes;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // These call and D-pad keys are consumed and never reach the dialog's views; all other
        // keys go to the default handling.
        switch (keyCode) {
        case KeyEvent.KEYCODE_CALL:
        case KeyEvent.KEYCODE_ENDCALL:
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
