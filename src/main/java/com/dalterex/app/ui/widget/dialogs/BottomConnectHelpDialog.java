/*
 * Shows a bottom sheet of connection help options and reports the user's choice as an int code
 * through a Callback. The base class builds the view and first calls bindViews, which hooks one
 * shared click listener to five text views. It then calls updateViews, which shows the
 * another-device row only when device is set. Each tap first dismisses the sheet and then maps the
 * tapped view to one of the three GOTO_ codes.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.view.View;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.util.GeneralUtils;

import app.bytes.Callback;

public class BottomConnectHelpDialog extends BottomFragmentDialog {

    public TextView anotherDevText;
    private Callback listener;
    /**
     * Must be set before the view is built, since updateViews reads it during onCreateView; null
     * hides both tv_another_dev and tv_another_dev_line.
     */
    public Device device;

    /**
     * Option codes passed to Callback.call.
     */
    public static final int GOTO_WIFI_LIST = 0;
    public static final int GOTO_ANOTHER_DEVICE = 1;
    public static final int GOTO_ADD_NEW_DEVICE = 2;

    public BottomConnectHelpDialog() {
    }

    @Override
    public void updateViews() {
        if (device != null) {
            anotherDevText.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_another_dev_line).setVisibility(View.VISIBLE);
            // device.deviceName, passed through GeneralUtils.truncateMiddle with 22, fills the
            // placeholder in dlg_connect_another_wifi.
            anotherDevText.setText(String.format(getString(R.string.dlg_connect_another_wifi), GeneralUtils.truncateMiddle(device.deviceName, 22)));
        } else {
            anotherDevText.setVisibility(View.GONE);
            findViewById(R.id.tv_another_dev_line).setVisibility(View.GONE);
        }
    }

    @Override
    public void bindViews() {
        anotherDevText = (TextView) findViewById(R.id.tv_another_dev);
        anotherDevText.setOnClickListener(clickListener);
        findViewById(R.id.tv_add_new_dev).setOnClickListener(clickListener);
        findViewById(R.id.tv_wifi).setOnClickListener(clickListener);
        findViewById(R.id.tv_cause).setOnClickListener(clickListener);
        findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            // tv_cause and tv_cancel match no case, so tapping them only dismisses and the
            // listener is not called.
            switch (v.getId()) {
                case R.id.tv_another_dev:
                    listener.call(GOTO_ANOTHER_DEVICE);
                    break;
                case R.id.tv_add_new_dev:
                    listener.call(GOTO_ADD_NEW_DEVICE);
                    break;
                case R.id.tv_wifi:
                    listener.call(GOTO_WIFI_LIST);
                    break;
            }
        }
    };

    public BottomConnectHelpDialog(BaseActivity activity, Callback listener) {
        super(activity, R.layout.dialog_bottom_connect_error_layout);
        this.listener = listener;
    }
}
