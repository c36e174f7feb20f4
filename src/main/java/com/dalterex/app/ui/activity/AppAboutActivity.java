/*
 * About screen that shows the app version and a list of info, link, contact, update, feedback and
 * policy rows. A row backed by a string resource is hidden when that string is empty, and the
 * grade row is always hidden. A click on a visible row copies a string to the clipboard, opens it
 * as a URI through openUrl, starts another activity, or asks the UpdateHandler to check for
 * updates. onCreate looks up the extend and feedback rows and creates the UpdateHandler before
 * initView registers click listeners on them.
 */
package com.dalterex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.config.ConfigTableView;

import app.util.StringUtils;
import app.web.UpdateHandler;

public class AppAboutActivity extends AbsActionbarActivity implements View.OnClickListener {
    public static final String TAG = "AppAboutActivity";

    public TextView versionText;
    public UpdateHandler updateChecker;
    public ConfigTableView feedbackItem;

    /**
     * Puts the value on the clipboard as plain text labeled text, then reports success through
     * showError with the copy-success message.
     */
    public final void copyText(String value) {
        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("text", value));
        showError(getString(R.string.comm_msg_copy_success));
    }

    public final void initView() {
        versionText.setText(ConfigMgr.appInfo.appVersion);

        findViewById(R.id.app_about_grade).setVisibility(View.GONE);
        if (StringUtils.isEmpty(getString(R.string.app_website))) {
            findViewById(R.id.app_about_website).setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(getString(R.string.app_email))) {
            findViewById(R.id.app_about_email).setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(getString(R.string.app_weibo))) {
            findViewById(R.id.app_about_weibo).setVisibility(View.GONE);
        }
        if (StringUtils.isEmpty(getString(R.string.app_wechat))) {
            findViewById(R.id.app_about_wechat).setVisibility(View.GONE);
        }

        // When the update module already knows of a newer app version, the update row gets the
        // new-version flag icon.
        UpdateService service = DalterexSDK.getModule(UpdateService.class);
        if (service.getNewAppVersion() != null) {
            ConfigTableView itemView = findViewById(R.id.app_about_update);
            itemView.setFlagIcon(getDrawable(R.drawable.more_icon_version_new));
        }
        
        findViewById(R.id.app_about_grade).setOnClickListener(this);
        findViewById(R.id.app_about_website).setOnClickListener(this);
        findViewById(R.id.app_about_email).setOnClickListener(this);
        findViewById(R.id.app_about_weibo).setOnClickListener(this);
        findViewById(R.id.app_about_wechat).setOnClickListener(this);
        findViewById(R.id.app_about_update).setOnClickListener(this);
        // These rows are looked up in onCreate before initView is called; a null here would throw.
        extendInfo0Item.setOnClickListener(this);
        extendInfo1Item.setOnClickListener(this);
        extendLink0Item.setOnClickListener(this);
        extendLink1Item.setOnClickListener(this);
        findViewById(R.id.app_treaty_text).setOnClickListener(this);

        feedbackItem.setOnClickListener(this);
    }

    public final void openUrl(String url) {
        if (!url.startsWith("http") && !url.startsWith("tmall") && !url.startsWith("mailto:")) {
            url = "http://" + url;
        }
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        startActivity(intent);
    }

    /**
     * Routes each row id to its action. The extend info rows copy their value strings, and the
     * extend link rows open their app_link_url strings.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_about_update:
                updateChecker.checkForUpdate(true);
                break;
            case R.id.app_about_email:
                openUrl(getString(R.string.app_email));
                break;
            case R.id.app_about_website:
                openUrl(getString(R.string.app_website));
                break;
            case R.id.app_about_wechat:
                startActivity(new Intent(this, WechatPublicActivity.class));
                break;
            case R.id.app_about_weibo:
                copyText(getString(R.string.app_weibo));
                break;
            case R.id.app_about_extend_info_0:
                copyText(getString(R.string.app_info_value_0));
                break;
            case R.id.app_about_extend_info_1:
                copyText(getString(R.string.app_info_value_1));
                break;
            case R.id.app_about_extend_link_0:
                openUrl(getString(R.string.app_link_url_0));
                break;
            case R.id.app_about_extend_link_1:
                openUrl(getString(R.string.app_link_url_1));
                break;
            case R.id.app_about_feedback:
                startActivity(new Intent(this, AppFeedbackOptionActivity.class));
                break;
            case R.id.app_treaty_text:
                startActivity(new Intent(this, AppPolicyActivity.class));
                break;
        }
    }
    
    /**
     * Looked up and shown or hidden in onCreate. The link rows' visibility depends on the
     * app_link_value strings, not on the app_link_url strings opened on click.
     */
    public ConfigTableView extendInfo0Item;
    public ConfigTableView extendInfo1Item;
    public ConfigTableView extendLink0Item;
    public ConfigTableView extendLink1Item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_about);

        feedbackItem = findViewById(R.id.app_about_feedback);
        extendInfo0Item = findViewById(R.id.app_about_extend_info_0);
        extendInfo0Item.setVisibility(StringUtils.isEmpty(getString(R.string.app_info_value_0)) ? View.GONE : View.VISIBLE);
        extendInfo1Item = findViewById(R.id.app_about_extend_info_1);
        extendInfo1Item.setVisibility(StringUtils.isEmpty(getString(R.string.app_info_value_1)) ? View.GONE : View.VISIBLE);
        extendLink0Item = findViewById(R.id.app_about_extend_link_0);
        extendLink0Item.setVisibility(StringUtils.isEmpty(getString(R.string.app_link_value_0)) ? View.GONE : View.VISIBLE);
        extendLink1Item = findViewById(R.id.app_about_extend_link_1);
        extendLink1Item.setVisibility(StringUtils.isEmpty(getString(R.string.app_link_value_1)) ? View.GONE : View.VISIBLE);

        versionText = findViewById(R.id.app_version_text);
        // Created before initView so the update row already has a checker when it is clicked.
        updateChecker = new UpdateHandler(this);
        initView();
    }
}
