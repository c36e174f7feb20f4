/*
 * Privacy consent dialog registered under the id PrivacyDialog. It inflates its own layout at 70
 * percent of the screen's shorter side and builds its message from two string resources with a
 * clickable span between them. Clicking the span opens AppPolicyActivity and gives it a callback
 * that clicks this dialog's confirm button, so confirming there acts like confirming here. Cancel
 * stores a false agreement flag, dismisses the dialog and asks the application to exit. The back
 * key is consumed, and the confirm action is whatever setConfirmListener supplies.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.bytes.Callback;
import app.share.ScreenUtils;
import app.span.LinkClickSpan;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.AppPolicyActivity;

/**
 * 隐私政策对话框
 */
public class PrivacyDialog extends DefaultDialog {

    public final static String TAG = "PrivacyDialog";

    public TextView contentText;
    public View privacyView;
    // 按钮.
    public TextView cancelButton;
    public TextView confirmButton;

    /**
     * 构造函数
     *
     * @param context Context
     */
    public PrivacyDialog(Context context) {
        // initViews must come before bindListeners, because the listeners attach to buttons that
        // initViews finds.
        super(context, TAG);
        setCanceledOnTouchOutside(false);
        initViews();
        bindListeners();
    }

    /**
     * No default confirm action is set, so the confirm button does nothing until this is called.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    /**
     * 绑定监听
     */
    public final void bindListeners() {
        cancelButton.setOnClickListener(btn1 -> onCancelClick(btn1));
        // The key listener returns true for back, which consumes the key and keeps the dialog
        // open.
        setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));
    }

    /**
     * 初始化view组件
     */
    public final void initViews() {
        privacyView = View.inflate(context, R.layout.dialog_privacy_layout, null);
        // 设置窗口大小
        int width = 0;
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(this.context);
        if (metrics.widthPixels > metrics.heightPixels) {
            width = (int) ((float) metrics.heightPixels * 0.7);
        } else {
            width = (int) ((float) metrics.widthPixels * 0.7);
        }
        // The content view is set before the findViewById calls below, because they search the
        // dialog's content.
        setContentView(privacyView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // 方法内调用，初始化控件信息，
        contentText = findViewById(R.id.privacy_content);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);
        LinkClickSpan span = new LinkClickSpan() {
            @Override
            public void onClick(View widget) {
                context.startActivity(new Intent(context, AppPolicyActivity.class));
                // AppPolicyActivity.callBack is a static field; each span click replaces it with a
                // callback tied to this dialog's confirm button.
                AppPolicyActivity.callBack = new Callback() {
                    @Override
                    public Object call(Object param) {
                        confirmButton.callOnClick();
                        return null;
                    }
                };
            }
        };
        span.setLinkColor(getContext().getColor(R.color.color_005aff));
        span.setUnderline(true);
        SpannableString spanStr = new SpannableString(context.getString(R.string.app_treaty_text));
        // The span covers the whole treaty string, so any tap on that part of the text opens the
        // policy screen.
        spanStr.setSpan(span, 0, spanStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentText.setText(R.string.content_privacy_policy_1);
        contentText.append(spanStr);
        contentText.append(context.getString(R.string.content_privacy_policy_3));
        // LinkMovementMethod is what routes taps on the span to its onClick.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setLongClickable(false);
    }

    /**
     * onCancelClick
     */
    private void onCancelClick(View v) {
        // The refusal is stored before the dialog closes and the application exit is requested.
        DatabaseInitializer.put("APP_POLICY_AGREE_tagboolean", Boolean.FALSE);
        dismiss();
        MyApplication.getInstance().waitAndExit();
    }

    /**
     * 判断是否是返回键
     *
     * @param dialog DialogInterface
     * @return true or false.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns true for back on both its down and up events, and false for every other key.
        boolean isReturn = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // 返回键，这里直接展示不关闭.
            isReturn = true;
            break;
        default:
            break;
        }
        return isReturn;
    }

    @Override
    public void dismiss() {
        // Exceptions from DefaultDialog.dismiss are ignored here as well.
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }
}
