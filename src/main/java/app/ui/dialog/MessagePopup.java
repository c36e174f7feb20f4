/*
 * Shows a one-off text popup over an activity: it inflates a message layout, sets its text, and
 * wraps it in a touchable, focusable PopupWindow sized to its content, centered on the decor view.
 * The resource-id overload resolves the string and calls the text version.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalterex.app.R;

public class MessagePopup extends PopupWindow {

    public static void showMessage(Activity activity, String msg) {
        View popView = View.inflate(activity, R.layout.widget_dialog_msg, null);
        TextView textView = popView.findViewById(R.id.msg_text);
        textView.setText(msg);
        PopupWindow popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        // Focusable lets the popup take key focus from the activity while it shows.
        popupWindow.setFocusable(true);

        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        popupWindow.showAsDropDown(popView, 100, 100);

    }

    public static void showMessage(Activity activity, int resId) {
        showMessage(activity, activity.getString(resId));
    }
}
