/*
 * Loading dialog whose content is a MyLoadingView with a message and a gray or white style chosen
 * by a flag. showWaiting returns the dialog registered under the fixed id general_waiting_dlg in
 * DefaultDialog's registry, or builds a new one if none is registered, then updates its message. A
 * dialog is registered only once it is shown, so until then each call builds a new instance.
 * dismissWaiting dismisses whatever is registered under that id. Both methods hold the shared
 * lock, so the lookup and the creation or dismissal happen as one step.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.ViewGroup;

import app.util.StringUtils;

import com.dalterex.app.R;
import com.dalterex.app.ui.widget.dialogs.MyLoadingView;

/**
 * 等待对话框部件
 */
public class WaitingDialog extends DefaultDialog {
    // 同步锁.
    public static final Object lock = new Object();

    // 大小,宽度和高度
    public int width = 0;
    public int height = 0;

    // 视图.
    public MyLoadingView loadingView;

    /**
     * 构造函数
     *
     * @param context  Context
     * @param dialogId dialogId
     * @param message  message
     */
    public WaitingDialog(Context context, String dialogId, String message, boolean isWhite) {
        super(context, dialogId);
        // 在屏幕上显示的位置和大小
        this.loadSize(context);
        // 加载进度
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        loadingView = new MyLoadingView(context);
        setContentView(loadingView, params);
        if (isWhite) {
            // isWhite selects white text on a gray background; otherwise dark text on a white
            // background.
            loadingView.setTextColor(R.color.white_full);
            loadingView.setBackgroundResource(R.drawable.wait_progress_gray_bg);
        } else {
            loadingView.setTextColor(R.color.color_333333);
            loadingView.setBackgroundResource(R.drawable.wait_progress_white_bg);
        }
        setMessage(message);
    }

    /**
     * 获取等待对话框，一次只允许存在一个等待对话框.
     *
     * @param context          context
     * @param message          message
     * @param isGrayOrWhiteBut isGrayOrWhiteBut.
     */
    public static WaitingDialog showWaiting(Context context, String message, Boolean isGrayOrWhiteBut) {
        synchronized (lock) {
            // 已经存在返回
            DefaultDialog dialog = DefaultDialog.getDialog("general_waiting_dlg");
            WaitingDialog waiting = null;
            if (dialog == null) {
                waiting = new WaitingDialog(context, "general_waiting_dlg", message, isGrayOrWhiteBut);
            } else {
                // Assumes the entry under this id is a WaitingDialog; any other DefaultDialog
                // registered under it would throw ClassCastException.
                waiting = (WaitingDialog) dialog;
            }
            waiting.setMessage(message);
            return waiting;
        }
    }

    /**
     * 设置显示的消息
     */
    public void setMessage(String message) {
        // A message that StringUtils treats as empty is replaced with an empty string before it
        // reaches the view.
        if (StringUtils.isEmpty(message)) {
            message = "";
        }
        loadingView.setText(message);
    }

    /**
     * 关闭当前在等待对话框.
     */
    public static void dismissWaiting() {
        synchronized (lock) {
            DefaultDialog dialog = getWaitingDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * 获取当前的等待对话框.
     */
    public static DefaultDialog getWaitingDialog() {
        DefaultDialog dialog = DefaultDialog.getDialog("general_waiting_dlg");
        if (dialog != null) {
            return dialog;
        }
        return null;
    }

    /**
     * 计算大小
     *
     * @param context context
     */
    public final void loadSize(Context context) {
        context.getResources().getDisplayMetrics();
        // -2 equals ViewGroup.LayoutParams.WRAP_CONTENT, so the dialog wraps the loading view in
        // both directions.
        width = -2;
        height = -2;
    }
}
