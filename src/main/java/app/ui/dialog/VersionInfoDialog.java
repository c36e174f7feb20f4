/*
 * Shows release notes for a list of Version entries in a scrollable HTML text view under a fixed
 * title, with cancel and confirm buttons. The constructor stores the context and list, initViews
 * inflates the layout and finds the views, and populateViews fills them and attaches the cancel
 * and key listeners. populateViews therefore depends on initViews having run first. Cancel only
 * dismisses, confirm does whatever setConfirmListener supplies, and the back key is consumed.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.update.model.Version;

import java.util.List;

/**
 * 版本信息的对话框
 */
public class VersionInfoDialog extends DefaultDialog {

    public final static String TAG = "UpdateVersionInfoDialog";
    // 数据
    public List<Version> versions;
    public TextView titleText;
    public TextView versionText;
    public View versionView;
    // 按钮.
    public TextView cancelButton;
    public TextView confirmButton;
    // 上下文.
    public Context context3;

    /**
     * 构造函数
     *
     * @param context  Context
     * @param versions 版本集合
     */
    public VersionInfoDialog(Context context, List<Version> versions) {
        super(context, R.style.widget_dialog_style, TAG);
        // context3 is used instead of the base class's context field; both hold the same Context.
        this.context3 = context;
        this.versions = versions;
        // 点击外部不关闭.
        setCanceledOnTouchOutside(false);
        // 初始化控件.
        initViews();
        // 显示数据到控件.
        populateViews();
    }

    /**
     * 显示数据并绑定监听
     */
    public final void populateViews() {
        titleText.setText(context3.getString(R.string.update_title_version_info));
        // Html.fromHtml turns the built markup into styled text for the version view.
        versionText.setText(Html.fromHtml(buildVersionHtml(versions)));
        // ScrollingMovementMethod lets long release notes scroll inside the TextView.
        versionText.setMovementMethod(ScrollingMovementMethod.getInstance());
        cancelButton.setOnClickListener(btn -> onCancelClick(btn));
        setOnKeyListener((dialog, keyCode, event) -> isBackKey(dialog, keyCode, event));
    }

    /**
     * 初始化view组件
     */
    public final void initViews() {
        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // The layout params wrap the content, with a bottom margin taken from the dp_96 dimension
        // resource.
        params.bottomMargin = context3.getResources().getDimensionPixelSize(R.dimen.dp_96);
        versionView = View.inflate(context3, R.layout.dialog_update_versioninfo_layout, null);
        setContentView(versionView, params);
        // 方法内调用，初始化控件信息，
        titleText = findViewById(R.id.des_title);
        versionText = findViewById(R.id.dialog_content);
        confirmButton = findViewById(R.id.tv_confirm);
        cancelButton = findViewById(R.id.tv_cancel);
    }

    /**
     * buildVersionHtml.
     *
     * @return String
     */
    public final String buildVersionHtml(List<Version> versions) {
        StringBuilder sb = new StringBuilder();
        // Each version adds a heading line and a description line; an empty list gives an empty
        // string.
        for (Version version : versions) {
            sb.append("<font color='#333333' size='14px'\"> ");
            //设备的固件版本号需要拼接上机型
            if (version.model.split("@@").length > 1) {
                String model = version.model.split("@@")[1];
                if (version.version.startsWith(model)) {
                    sb.append(version.version);
                } else {
                    sb.append(version.model.split("@@")[1]);
                    sb.append(" ");
                    sb.append(version.version);
                }
            } else {
                sb.append(version.version);
            }
            sb.append("</font><br>");
            sb.append("<font color='#76777A' size='14px'\"> ");
            // Newlines in the description become <br>, because HTML rendering would otherwise
            // collapse them.
            sb.append(version.getShowDesc().replace("\n", "<br>"));
            sb.append("</font><br>");
        }
        return sb.toString();
    }

    /**
     * 设置取消按钮是否显示.
     *
     * @param show show.
     */
    public void setCancelVisible(boolean show) {
        // GONE also removes the button's space from the layout, unlike INVISIBLE.
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置确认按钮的点击监听
     */
    public void setConfirmListener(View.OnClickListener listener) {
        confirmButton.setOnClickListener(listener);
    }

    /**
     * onCancelClick.
     */
    private void onCancelClick(View v) {
        dismiss();
    }

    /**
     * 判断是否是返回键
     *
     * @param dialog DialogInterface
     * @return true or false.
     */
    private static boolean isBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returns true for back on both down and up events, which keeps the dialog open; other
        // keys are not consumed.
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
        try {
            super.dismiss();
        } catch (Exception ignored) {
        }
    }
}
