/*
 * Runs the app's launch screen, showing an optional boot-screen ad while the app initializes in
 * the background, then opening the main screen, the ad link or the policy page. onCreate opens the
 * parameter store and layout, and onResume, once per instance, shows the privacy dialog or calls
 * startAfterPolicy. requestBootScreen preloads and asks the skin service for an ad in the
 * background; showBootScreen then initializes, measures the ad time still left and posts a timeout
 * or enters at once. Every exit path funnels into enterMain, which the mainStarted flag and
 * synchronized keep to one real start.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.skin.model.AppBootScreen;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.progress.CircleProgressView;

import app.bytes.Callback;
import app.bytes.LogCountTimer;
import app.bytes.Logger;
import app.core.AppCore;
import app.startup.AppInitializer;
import app.ui.dialog.PrivacyDialog;
import app.util.AppUtils;
import app.util.StringUtils;

import async.AsyncJob;

import pl.droidsonroids.gif.GifImageView;

import timer.WeakTimerTask;

public class SplashActivity extends BaseActivity {

    public static final String TAG = "SplashActivity";

    public static final String SPLASH_ACTIVITY = "com.dalterex.app.ui.activity.SplashActivity";
    public static final String SPLASH_ACTIVITY_DEFAULT = "com.dalterex.app.ui.activity.SplashDefaultActivity";
    public static final String SPLASH_ACTIVITY_UPDATE_ICON = "com.dalterex.app.ui.activity.SplashUpdateIconActivity";

    public RelativeLayout adArea;
    public GifImageView adImage;
    public RelativeLayout adSkipButton;
    public CircleProgressView adProgressView;

    //客制化APPID为了方便测试，只有Testtool包才会有此功能
    public LinearLayout customAppIdLayout;
    public Spinner customAppIdSpinner;
    public TextView customAppButton;

    /**
     * Milliseconds the ad stays up; replaced by the boot screen's showTime times 1000 and reset to
     * 2000 by startProgressTimer when that yields zero.
     */
    public long adShowTime = 2000;//广告显示时间，默认2s
    public long adStartTime;//广告开始显示的时间
    public LogCountTimer progressTimer;//进度条驱动
    /**
     * Runs from 1 to 100 across adShowTime; the timer task cancels itself once it reaches 100.
     */
    public int progress = 0;//进度条当前进度
    public long startTime;

    public AppInitializer splashHelper;
    public boolean mainStarted = false;
    /**
     * Kept so onDestroy can remove exactly this pending callback from the application-wide
     * handler.
     */
    private Runnable timeoutTask;

    public AppBootScreen bootScreen;

    /**
     * Index into the array from AppMode.getAppModes, updated by the spinner listener and read when
     * the test button is pressed.
     */
    public int selectedAppIndex = 0;
    public boolean isTestTool = false;

    /**
     * Static so it survives across instances: a second launch finds it set and finishes instead of
     * showing another splash.
     */
    public static boolean splashShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken before super.onCreate so the logged cost includes base-class setup.
        startTime = System.currentTimeMillis();
        super.onCreate(savedInstanceState);
        setStatusBarStyle(0, true);

        //解决启动页出现多个的问题
        if (splashShown) {
            // The duplicate finishes before splashHelper is created, so its onDestroy leaves the
            // flag set for the instance still showing.
            finish();
            return;
        }
        splashShown = true;
        // The store must be open before onResume reads the policy flags from it.
        DatabaseInitializer.init(SplashActivity.this, this.getPackageName() + "_dalterex_params");
        ConfigMgr.initLanguageForSplash(SplashActivity.this);
        setContentView(R.layout.splash_activity_layout);
        initViews();

        splashHelper = new AppInitializer(MyApplication.getInstance());

        Log.v(TAG, "APP start cost--- onCreate：" + (System.currentTimeMillis() - startTime));
    }

    public final void initViews() {
        adArea = findViewById(R.id.ad_area_ly);
        adImage = findViewById(R.id.ad_img);
        adSkipButton = findViewById(R.id.ad_skip_btn);
        adProgressView = findViewById(R.id.ad_step_pro);
        customAppIdLayout = findViewById(R.id.custom_appid_layout);
        String pkgName = AppUtils.getPackageName(this);
        // Only the test tool package gets the app-mode picker; every other package hides it and
        // follows the normal start path.
        isTestTool = pkgName.equalsIgnoreCase("com.dalterex.testtool");
        if (isTestTool) {
            customAppIdLayout.setVisibility(View.VISIBLE);
            customAppIdSpinner = findViewById(R.id.custom_appid_spinner);
            customAppButton = findViewById(R.id.custom_app_btn);
            String[] appIds = AppMode.getAppModes();
            ArrayAdapter appIdAdapter = new ArrayAdapter(this, R.layout.my_simple_spinner_item, appIds);
            customAppIdSpinner.setAdapter(appIdAdapter);

            //读取上次选择的model
            DatabaseInitializer.init(SplashActivity.this, this.getPackageName() + "_dalterex_params");
            // If the saved mode is empty or no longer in the list, the spinner keeps its first
            // entry.
            String lastModel = DatabaseInitializer.getString("app_last_testtool_model_tagstring", "");
            if (!StringUtils.isEmpty(lastModel)) {
                for (int i = 0; i < appIds.length; i++) {
                    if (appIds[i].equals(lastModel)) {
                        customAppIdSpinner.setSelection(i);
                        break;
                    }
                }
            }

            customAppIdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    selectedAppIndex = i;
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // Pressing the button starts the boot-screen request that the test tool path of
            // startAfterPolicy skips.
            customAppButton.setOnClickListener(view -> onTestAppSelected(appIds, view));
        } else {
            customAppIdLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        Logger.w(TAG, "onDestroy");
        super.onDestroy();
        if (timeoutTask != null) {
            MyApplication.getInstance().handler.removeCallbacks(timeoutTask);
        }
        // Only the instance that passed the duplicate guard has a splashHelper, so only it clears
        // the flag.
        if (splashHelper != null) {
            splashShown = false;
        }
    }

    public boolean first = true;

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after the privacy dialog or a returning activity; the start sequence
        // must run only once per instance.
        if (!first) {
            return;
        }
        first = false;
        Log.v(TAG, "APP start cost--- onResume：" + (System.currentTimeMillis() - startTime));
        // The dialog appears when the user never agreed or a newer policy is flagged; its confirm
        // stores agreement and continues.
        if (!DatabaseInitializer.getBoolean("APP_POLICY_AGREE_tagboolean", false) || DatabaseInitializer.getBoolean("app_policy_hasnew_tagboolean", false)) {
            PrivacyDialog pdialog = new PrivacyDialog(SplashActivity.this);
            pdialog.setConfirmListener(view -> onPolicyAgreed(pdialog, view));
            pdialog.show();
        } else {
            startAfterPolicy();
        }
    }

    private void onPolicyAgreed(PrivacyDialog pdialog, View v) {
        DatabaseInitializer.put("APP_POLICY_AGREE_tagboolean", Boolean.TRUE);
        pdialog.dismiss();
        startAfterPolicy();
    }

    private void onTestAppSelected(String[] appIds, View v) {
        // Stores the chosen mode in AppCore before the boot screen request so the loading that
        // follows uses it.
        AppCore.testToolSelectAppMode = appIds[selectedAppIndex];
        customAppButton.setText(R.string.comm_loading_simple);
        customAppButton.setEnabled(false);
        requestBootScreen();
    }

    public final void startAfterPolicy() {
        // In the test tool the ad area is shown with no skip button and nothing loads until a mode
        // is picked.
        if (isTestTool) {
            adArea.setVisibility(View.VISIBLE);
            adSkipButton.setVisibility(View.GONE);
            customAppIdLayout.setVisibility(View.VISIBLE);
        } else {
            splashHelper.prepare();
            // Marked before requestBootScreen so the application sees a restart in progress while
            // loading runs.
            MyApplication.getInstance().restarting = true;
            requestBootScreen();
        }
    }

    public final void requestBootScreen() {
        new AsyncJob<Void, AppBootScreen>() {
            @Override
            public AppBootScreen doInBackground(Void input) {
                //异步执行线程（子线程）
                splashHelper.preload();
                // Null means there is no ad to show; showBootScreen then skips the image and
                // progress ring.
                AppBootScreen tmpBootScreen = AppCore.getInstance().skinService.hasSplashNeedShow();
                return tmpBootScreen;
            }

            @Override
            public void onPostExecute(AppBootScreen obj) {
                //执行结果处理，更新UI
                showBootScreen(obj);
            }
        }.execute();
    }

    /**
     * 展示启动页
     */
    public final void showBootScreen(AppBootScreen bootScreen) {
        if (bootScreen != null) {
            this.bootScreen = bootScreen;
            // The ad image is read from its local file path rather than fetched.
            adImage.setImageURI(Uri.parse("file://" + bootScreen.adResLocalPath));
            adArea.setVisibility(View.VISIBLE);
            // For example showTime 3 gives 3000 ms; showTime 0 gives 0, which startProgressTimer
            // then turns into 2000.
            adShowTime = bootScreen.showTime * 1000;
            adProgressView.setMaxProgress(100);
            startProgressTimer();
        }
        // Taken after the progress timer starts, so the time spent in splashHelper.initialize
        // counts against the ad time.
        adStartTime = System.currentTimeMillis();
        new AsyncJob<Void, Long>() {
            @Override
            public Long doInBackground(Void input) {
                //异步执行线程（子任务线程）
                splashHelper.initialize();//开始初始化
                //剩余的广告显示时间
                return (adShowTime - (System.currentTimeMillis() - adStartTime));
            }

            @Override
            public void onPostExecute(Long obj) {
                //执行结果处理，更新UI
                if (obj > 0) {
                    if (bootScreen != null) {
                        adSkipButton.setVisibility(View.VISIBLE);
                        adSkipButton.setOnClickListener((view) -> onSkipClick(view));
                        if (bootScreen.isAdLinkVaild()) {
                            adImage.setOnClickListener((view) -> onAdClick(view));
                        }
                    }
                    // Without a boot screen this still waits out the rest of adShowTime, but shows
                    // no skip button or clickable image.
                    SplashActivity.this.timeoutTask = () -> onTimeout();
                    MyApplication.getInstance().handler.postDelayed(SplashActivity.this.timeoutTask, obj);
                } else {
                    //没有剩余显示时间，直接进APP
                    enterMain(false);
                }
            }

            private void onSkipClick(View v) {
                // Clears every pending callback and message on the shared handler, including the
                // timeout, so enterMain is not reached twice.
                MyApplication.getInstance().handler.removeCallbacksAndMessages(null);
                enterMain(false);
            }

            private void onAdClick(View v) {
                MyApplication.getInstance().handler.removeCallbacksAndMessages(null);
                enterMain(true);
            }

            private void onTimeout() {
                enterMain(false);
            }
        }.execute();
    }

    /**
     * 开启进度条驱动
     */
    public final void startProgressTimer() {
        cancelProgressTimer();
        progressTimer = new LogCountTimer("step_pro_time");
        // Prevents a zero tick period, which the schedule below would compute as adShowTime
        // divided by 100.
        if (adShowTime == 0) {
            adShowTime = 2000;
        }
        progress = 1;
        // One tick per percent: a 3000 ms ad gives a 30 ms period, so 100 ticks span the ad.
        progressTimer.schedule(new WeakTimerTask<SplashActivity>(this) {
            @Override
            public void onTick(SplashActivity target) {
                if (target.progress < 100) {
                    target.progress++;
                    target.adProgressView.setProgressNotInUiThread(target.progress);
                } else {
                    target.cancelProgressTimer();
                }
            }
        }, 0, adShowTime / 100);
    }

    /**
     * 停止进度条驱动
     */
    public final void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer.purge();
            progressTimer = null;
        }
    }

    /**
     * Skip, ad click and timeout can all call this; mainStarted plus synchronized let only the
     * first proceed.
     */
    public final synchronized void enterMain(boolean isClick) {
        if (mainStarted) {
            return;
        }
        Intent mainActivity;
        //用户同意隐私协议之后，才能进入APP
        if (!DatabaseInitializer.getBoolean("APP_POLICY_AGREE_tagboolean", false) || DatabaseInitializer.getBoolean("app_policy_hasnew_tagboolean", false)) {
            // AppPolicyActivity calls this callback back into enterMain with the same isClick once
            // the user accepts, so the original choice survives.
            startActivity(new Intent(SplashActivity.this, AppPolicyActivity.class));
            AppPolicyActivity.callBack = new Callback() {
                @Override
                public Object call(Object param) {
                    enterMain(isClick);
                    return null;
                }
            };
        } else {
            // isClick is true only from the image listener, which is attached only when bootScreen
            // is non-null with a valid link.
            if (isClick) {
                Logger.info(TAG, "ad recyclerImage on clicked.");
                mainActivity = new Intent(SplashActivity.this, WebActivity.class);
                mainActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainActivity.putExtra("web_url", bootScreen.adLink);
                mainActivity.putExtra("title", "");
                mainActivity.putExtra("extra_from_where", 1);
                MyApplication.getInstance().handler.removeCallbacksAndMessages(null);
                startActivity(mainActivity);
                finish();
            } else {
                mainActivity = new Intent(SplashActivity.this, MainActivity.class);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainActivity);
            }
            // Set only after starting the next activity; the policy branch leaves it false so the
            // callback can still enter.
            mainStarted = true;
            finish();
        }
    }
}
