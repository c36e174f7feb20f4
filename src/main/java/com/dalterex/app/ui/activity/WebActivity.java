/*
 * Shows one web page in a WebView built in code and set up from intent extras read in onCreate:
 * the URL, the title, whether there is a refresh button, whether back steps through web history,
 * and where the screen was opened from. WebViewCallback reports page start and finish into
 * onPageStarted and onPageFinished, which keep curUrl on the last reported page so a refresh
 * reloads it. onResume does the loading: the first resume always loads curUrl, and later resumes
 * reload only when a refresh button is allowed. finish picks where the user lands next, and
 * onDestroy detaches the JS bridge and tears down the WebView.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import app.web.WebJsBridge;
import app.bytes.Logger;
import app.util.LanguageUtils;
import app.util.StringUtils;
import web.WebChromeCallback;
import web.WebViewCallback;

public class WebActivity extends AbsActionbarActivity implements WebViewCallback.PageEvents {

    /**
     * Intent extra; when true, finish opens MainActivity with clear-top and new-task flags before
     * this screen closes.
     */
    public static final String EXTRA_IS_JUMP_INTO_MAIN_ACTIVITY = "extra_jumpInto_main";

    /**
     * Values for EXTRA_FROM_WHERE: FROM_SPLASH_AD turns on the version check in finish, and
     * FROM_PUSH_MSG makes onCreate call readIntentData.
     */
    public static final int FROM_SPLASH_AD = 0x01;
    public static final int FROM_PUSH_MSG = 0x02;          //用于判断网页时从何处跳转过来的

    public static final String EXTRA_FROM_WHERE = "extra_from_where";

    public static PageListener pageListener;

    /*---------------- Members of instance state ----------------*/
    public String curUrl = "";
    public WebChromeCallback webChromeClient;
    public WebView webView;
    public FrameLayout parentLayout;

    /**
     * -1 means no source was given, the same default onCreate passes to getIntExtra.
     */
    public int fromWhere = -1;

    /**
     * Besides showing the refresh button, this decides whether every onResume reloads the page.
     */
    public boolean hasRefreshBtn = true;
    /**
     * When false, back closes the activity instead of stepping back through web history.
     */
    public boolean canGoBack = true;
    public boolean jumpIntoMain;
    /**
     * Set on the first onResume; once true and with no refresh button, later resumes skip
     * reloading.
     */
    public boolean pageLoaded = false;
    public boolean isLocal = false;
    public RelativeLayout dialogLayout;
    public WebJsBridge webHelper;

    public RelativeLayout rootLayout;

    public ProgressBar progressBar;

    /**
     * Reloads the last URL reported by the page callbacks, which after in-page navigation can
     * differ from the URL in the intent.
     */
    public void doRefresh() {
        Logger.debug("WebActivity", "doRefresh() curUrl:" + curUrl);
        loadUrl(curUrl);
    }

    /**
     * Ignored before onCreate creates the WebView, after onDestroy nulls it, and for a null URL.
     * If the WebView throws, the activity closes through finish, so its redirects to other screens
     * still apply.
     */
    public final void loadUrl(String url) {
        if (webView == null || null == url) {
            return;
        }
        try {
            webView.loadUrl(url);
        }
        catch (Exception e) {
            finish();
            Logger.logError("WebActivity", "loading url:" + url, e);
        }
    }

    @Override
    public void onActionBack(View view) {
        // The action-bar back button closes the screen at once and skips the web history that
        // onBackPressed walks.
        finish();
    }

    public void onActionRefresh(View view) {
        doRefresh();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.debug("WebActivity", "onPageStarted curUrl:" + this.curUrl);
        // Tracks the page as soon as it starts, so a refresh during loading reloads that page; a
        // null URL is stored as an empty string.
        this.curUrl = url == null ? "" : url;
    }

    /**
     * Runs the next-screen logic before super.finish, so the back action and a failed load both
     * pass through it. After a splash ad, the stored version is compared with
     * ConfigMgr.appInfo.appVersion: if StringUtils.isCurrentVersion rejects the pair, the new
     * version is saved and the intro screen opens, otherwise MainActivity opens.
     */
    @Override
    public void finish() {
        // Back to home page if required.
        if (jumpIntoMain) {
            Intent intent = new Intent(WebActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else {
            if (fromWhere == FROM_SPLASH_AD) {
                String version = DatabaseInitializer.getString("app_last_version_tagstring", "v1.0.0.0");
                if (!StringUtils.isCurrentVersion(version, ConfigMgr.appInfo.appVersion)) {
                    // The version is stored before the intro opens, so the intro shows once for
                    // each new version.
                    DatabaseInitializer.putString("app_last_version_tagstring", ConfigMgr.appInfo.appVersion);
                    //新版本，跳到介绍界面
                    Intent intent = new Intent(this, NewUserIntroActivity.class);
                    intent.putExtra("form_where", 1);
                    startActivity(intent);
                }
                else {
                    //老版本，跳到首页
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }
        super.finish();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        Logger.debug("WebActivity", "onPageFinished curUrl:" + this.curUrl);
        this.curUrl = url == null ? "" : url;
        // Hides the wait spinner once a page reports it has finished.
        progressBar.setVisibility(View.GONE);

    }

    @Override
    public void onBackPressed() {
        // Index 0 of the copied history is the first page, so back then closes the activity
        // instead of calling goBack.
        if (canGoBack && webView.canGoBack()) {
            WebBackForwardList wbfl = webView.copyBackForwardList();
            if (wbfl.getCurrentIndex() == 0) {
                // 首页
                super.onBackPressed();
            }
            else {
                webView.goBack();
            }
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests hardware acceleration for this window, which the WebView draws in.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_webview_layout);

        curUrl = getIntent().getStringExtra("web_url");
        if (curUrl == null) {
            curUrl = "";
        }
        Logger.info("WebActivity", "curUrl=" + curUrl);

        // Setup state
        isLocal = getIntent().getBooleanExtra("islocal", false)
                || curUrl.startsWith("file://");
        if (!isLocal && !curUrl.startsWith("http")) {
            curUrl = "http://" + curUrl.trim();
        }
        String curWebTitle = getIntent().getStringExtra("title");
        // The refresh button defaults to true only for non-local pages; the "hasRefeshBtn" extra,
        // spelled as it stands, overrides that.
        hasRefreshBtn = getIntent().getBooleanExtra("hasRefeshBtn", hasRefreshBtn
                && !isLocal);
        canGoBack = getIntent().getBooleanExtra("isCanGoBack", canGoBack);
        jumpIntoMain = getIntent().getBooleanExtra(EXTRA_IS_JUMP_INTO_MAIN_ACTIVITY, false);//是否在推出页面返回首页

        fromWhere = getIntent().getIntExtra(EXTRA_FROM_WHERE, -1);
        if (fromWhere == FROM_PUSH_MSG) {
            readIntentData();
        }

        // Setup views
        findViewById(R.id.refresh_btn).setVisibility(hasRefreshBtn ? View.VISIBLE : View.INVISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText(curWebTitle == null ? "" : curWebTitle);
        // Built with the application context and added to parentLayout in code; onDestroy removes
        // it from that layout before destroying it.
        webView = new WebView(getApplicationContext());
        parentLayout = (FrameLayout) findViewById(R.id.parentLayout);
        parentLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        rootLayout = (RelativeLayout) findViewById(R.id.rlyt_root);
        progressBar = (ProgressBar) findViewById(R.id.wait_progress);
        // Both callbacks take this activity, so page events come back through the PageEvents
        // methods above.
        webView.setWebViewClient(new WebViewCallback(this));
        webChromeClient = new WebChromeCallback(this);
        webView.setWebChromeClient(webChromeClient);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Clears history, form data and the cache before the first load; with LOAD_NO_CACHE, each
        // open starts without cached content.
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);

        dialogLayout = (RelativeLayout) findViewById(R.id.dlg_layout);
        // The bridge gets this activity and the WebView, and must be detached in onDestroy before
        // the WebView is destroyed.
        webHelper = new WebJsBridge(this, webView);
        // Applies the configured locale to the SDK context and to this activity's resource
        // configuration.
        LanguageUtils.setAppLocale(DalterexSDK.getContext(), ConfigMgr.appInfo.curLocale);
        LanguageUtils.updateConfigLocale(this, getResources()
                .getConfiguration(), ConfigMgr.appInfo.curLocale);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bridge is detached first, then the WebView is removed from its parent and destroyed;
        // nulling it makes later loadUrl calls do nothing.
        webHelper.detach();
        webView.clearCache(true);
        webView.clearHistory();

        parentLayout.removeAllViews();
        try {
            webView.destroy();
            webView = null;
        } catch (Exception e) {
            Logger.logException("WebActivity",e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //强制重载url
        if (!hasRefreshBtn && pageLoaded) {
            return;
        }
        pageLoaded = true;

        //刷新屏幕
        if (isLocal) {
            loadUrl(curUrl);
        }
        else {
            loadUrl(curUrl);
        }
    }

    public final void readIntentData() {
        getIntent().getData();
    }

    public interface PageListener {
    }
}
