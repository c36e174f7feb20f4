/*
 * Shows the license text and records whether the user agrees to it; the back button does nothing,
 * so only agree or reject leaves the screen.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import app.bytes.Callback;

import java.text.MessageFormat;

public class AppPolicyActivity extends BaseActivity {
    /**
     * Public and static, so it can be set before this activity starts; finish runs it once and
     * then clears it.
     */
    public static Callback callBack;
    public TextView titleView;
    public TextView contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_policy);
        initViews();
    }

    public final void initViews() {
        titleView = findViewById(R.id.tv_policy_title);
        contentView = findViewById(R.id.tv_policy_content);
        // The license string's placeholders are filled with the app name and the company name, in
        // that order.
        contentView.setText(MessageFormat.format(getString(R.string.app_license), getString(R.string.app_name), getString(R.string.privacy_company)));
    }

    @Override
    public void finish() {
        super.finish();
        if (callBack != null) {
            callBack.call(null);
            callBack = null;
        }
    }

    public void onActionAgree(View view) {
        DatabaseInitializer.put("APP_POLICY_AGREE_tagboolean", Boolean.TRUE);
        finish();
    }

    public void onActionReject(View view) {
        DatabaseInitializer.put("APP_POLICY_AGREE_tagboolean", Boolean.FALSE);
        // Cleared before exiting so that a later finish does not run the callback.
        callBack = null;
        MyApplication.getInstance().waitAndExit();
    }

    @Override
    public void onBackPressed() {
    }
}
