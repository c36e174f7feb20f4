/*
 * Shared base for the app's screens: it logs each lifecycle step, applies the app's chosen locale
 * to the base context, plays fade transitions on open and close, and offers toast, loading-dialog,
 * status-bar and orientation helpers. A main-thread handler carries a background check: onStop
 * posts a short-delayed check, and if the app is then in the background it queues a disconnect
 * message that onResume removes and finish clears. When auto-rotation is off, a RotationListener
 * snaps sensor angles into lastRotation and requests a fixed orientation. Registered ActivityHook
 * objects are called from resume, pause, stop and destroy.
 */
package com.dalterex.app.ui.activity.abs;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.fragment.abs.BaseFragment;

import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;
import async.BackgroundExecutor;
import app.activity.hook.ActivityHook;
import app.bytes.Logger;
import setup.AppSetup;
import app.util.AppUtils;
import app.util.LanguageUtils;

import java.util.ArrayList;
import java.util.Locale;

public class BaseActivity extends AppCompatActivity {
    /**
     * Simple class name, used as the log tag and as the prefix of every lifecycle log line.
     */
    public final String className;
    public ActionBar actionBar;
    public InputMethodManager inputMethodManager;
    public DefaultDialog loadingDialog;
    public Configuration currentConfig;
    /**
     * Bound to the main looper, so handled messages and posted runnables always run on the UI
     * thread.
     */
    public final Handler handler;
    /**
     * Message code for the background disconnect; any other message code is passed on to
     * onHandleMessage.
     */
    public static final int APP_BACKGROUND_CHECK = 9001;
    /**
     * True lets the requested orientation drive rotation; false lets RotationListener pick the
     * orientation from sensor angles. Starts as true.
     */
    public boolean autoRotate;
    /**
     * Last snapped sensor angle (0, 90, 180 or 270), or -1 when no reading counts.
     */
    public int lastRotation;
    /**
     * True only between onResume and onPause.
     */
    public boolean resumed;
    public RotationListener orientationListener;
    /**
     * Hooks without duplicates, filled by addLifecycleListener and emptied in onDestroy.
     */
    public ArrayList<ActivityHook> lifecycleListeners;

    /**
     * Empty by default; subclasses override it to react when a fragment attaches.
     */
    public void onFragmentAttached(BaseFragment fragment) {
    }

    public BaseActivity() {
        this.className = this.getClass().getSimpleName();
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The disconnect runs on BackgroundExecutor rather than the main thread, and only
                // when a camera device is connected at that moment.
                if (msg.what == APP_BACKGROUND_CHECK) {
                    Logger.log(className, "APP_BACKGROUND_CHECK device disconnected.");
                    CameraService camSvr = DalterexSDK.getModule(CameraService.class);
                    if(camSvr!=null && camSvr.curConnectedDevice!=null){
                        BackgroundExecutor.execute(() -> disconnectDevice(camSvr));
                    }
                } else {
                    // Every other message code goes to the subclass override.
                    onHandleMessage(msg);
                }
            }

            private void disconnectDevice(CameraService camSvr) {
                //如果在后台超时，则断开连接设备
                camSvr.deviceDisconnect(camSvr.curConnectedDevice);
            }
        };
        this.autoRotate = true;
        this.lastRotation = -1;
        this.lifecycleListeners = new ArrayList<>();
    }

    /**
     * Queues the disconnect only if the activity is not destroyed and the app is in the
     * background. The delay is 30000 ms, or 5000 ms when the connected device's sp equals "APICAL"
     * ignoring case, so such a device is dropped after 5 s in the background.
     */
    private void scheduleBackgroundCheck() {
        if (!this.isDestroyed() && AppUtils.isAppInBackground(this.getBaseContext())) {
            Logger.log(this.className, "send APP_BACKGROUND_CHECK msg");
            long timeMs = 30000;
            CameraService camSvr = DalterexSDK.getModule(CameraService.class);
            if (camSvr != null && camSvr.curConnectedDevice != null && "APICAL".equalsIgnoreCase(camSvr.curConnectedDevice.sp)) {
                timeMs = 5000;
            }
            // onResume removes this message, so returning within the delay keeps the device
            // connected.
            this.handler.sendEmptyMessageDelayed(APP_BACKGROUND_CHECK, timeMs);
        }
    }

    public void onHandleMessage(Message msg) {
    }

    /**
     * A zero or negative delay goes through post, so the runnable runs on the next loop turn
     * instead of being given a delay.
     */
    public void postDelayed2(Runnable runnable, long delayMillis) {
        if (delayMillis <= 0) {
            post(runnable);
        } else {
            this.handler.postDelayed(runnable, delayMillis);
        }
    }

    public boolean isActivityResumed(){
        return this.resumed;
    }
    /**
     * Reapplies the landscape lock with the current autoRotate value; the portrait variant below
     * does the same.
     */
    public void reapplyLandscapeLock() {
        setSensorLandscape(autoRotate);
    }

    public void reapplyPortraitLock() {
        setSensorPortrait(autoRotate);
    }

    /**
     * Clears autoRotate so the listener acts on sensor angles, and starts the listener if none
     * exists.
     */
    public void unlockOrientation() {
        autoRotate = false;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        enableOrientationListener();
    }

    /**
     * With rotate true the sensor-landscape lock stays; with false it is replaced at once by
     * UNSPECIFIED and the manual listener takes over choosing the orientation.
     */
    public void setSensorLandscape(boolean rotate) {
        this.autoRotate = rotate;
        //改为横屏(根据传感器确定方向)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        if (!rotate) {
            //转屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            enableOrientationListener();
        }
    }

    public void setSensorPortrait(boolean rotate) {
        this.autoRotate = rotate;
        //改回竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        if (!rotate) {
            //转屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            enableOrientationListener();
        }
    }

    /**
     * 设置状态栏
     */
    public void setStatusBarStyle(int color, boolean darkFont) {
        // The light status bar flag gives dark icons for a light color; without it the flag value
        // is 0 and icons stay light.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //增加了标志后，会布局变成全屏 FLAG_LAYOUT_FULLSCREEN
        // 这里要配置深色字体的话，需要改为以下
        int fontModel = darkFont ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | fontModel);
        getWindow().setStatusBarColor(color);
    }

    /**
     * true 时取消全屏，false 时设置全屏
     */
    public void setFullScreen(boolean full) {
        if (full) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attrs);
            // Clearing FLAG_LAYOUT_NO_LIMITS again limits the window to the screen bounds.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Id variants resolve the text through getString with the activity's localized resources, then
     * hand it to AppSetup.
     */
    public void showToast(int msgId) {
        AppSetup.showToast(getString(msgId));
    }

    public void showToast(String msg) {
        AppSetup.showToast(msg);
    }

    public void showError(String msg) {
        AppSetup.showError(msg);
    }

    public void showError(int msgId) {
        AppSetup.showError(getString(msgId));
    }

    /**
     * The View parameter lets a layout use this as an onClick handler for a back button.
     */
    public void onActionBack(View view) {
        onBackPressed();
    }


    /**
     * True when the ACCELEROMETER_ROTATION system setting is nonzero; a missing setting counts as
     * false.
     */
    public boolean isAccelerometerRotationEnabled() {
        int isAutoRotation = 0;
        try {
            isAutoRotation = android.provider.Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return isAutoRotation == 0 ? false : true;
    }

    /**
     * 当设备旋转的时候，调用此方法
     */
    public static class RotationListener extends OrientationEventListener {
        /**
         * Set to null by release, after which every sensor callback returns at once.
         */
        public BaseActivity activity;

        public RotationListener(BaseActivity activity) {
            super(activity, SensorManager.SENSOR_DELAY_NORMAL);
            this.activity = activity;
        }

        /**
         * Called from onDestroy; drops the activity reference and stops sensor updates.
         */
        public void release() {
            this.activity = null;
            disable();
        }

        @Override
        public void onOrientationChanged(int rotation) {
            //不是自动旋转，则进行手动旋转
            if (activity == null || isAutoRotate(activity) || activity.isFinishing() || rotation == ORIENTATION_UNKNOWN) {
                // When auto-rotate is on, the activity is finishing or the angle is unknown,
                // lastRotation is reset to -1 so the next valid reading counts as a change.
                if (activity != null) {
                    setLastRotation(activity, -1);
                }
                return;
            }
            // Snapshot taken before snapping, to detect whether this reading moved to a new
            // quadrant.
            int lastRot = BaseActivity.getLastRotation(activity);

            // Only angles within 10 degrees of 0, 90, 180 or 270 snap; for example 95 gives 90 and
            // 355 gives 0, while 45 leaves lastRotation unchanged, so nothing is requested.
            if ((rotation > 350) || (rotation < 10)) {
                setLastRotation(activity, 0);
            } else if ((rotation > 80) && (rotation < 100)) {
                setLastRotation(activity, 90);
            } else if ((rotation > 170) && (rotation < 190)) {
                setLastRotation(activity, 180);
            } else if ((rotation > 260) && (rotation < 280)) {
                setLastRotation(activity, 270);
            }
            //旋转角度与上一次角度不一样
            if (lastRot != getLastRotation(activity)) {

                // With system auto-rotate off, the snapped angle picks a fixed orientation: 90
                // gives reverse landscape, 270 landscape, 180 reverse portrait, and 0 portrait.
                // With it on, UNSPECIFIED leaves rotation to the system.
                if (!activity.isAccelerometerRotationEnabled()) {
                    if (getLastRotation(activity) == 90) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    } else if (getLastRotation(activity) == 270) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else if (getLastRotation(activity) == 180) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            }
        }
    }

    /**
     * Static accessors used by RotationListener to read and write the activity's rotation state.
     */
    public static int getLastRotation(BaseActivity activity) {
        return activity.lastRotation;
    }
    public static int setLastRotation(BaseActivity activity, int rotation) {
        return activity.lastRotation = rotation;
    }
    public static boolean isAutoRotate(BaseActivity activity) {
        return activity.autoRotate;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed by returning true, so no default menu handling runs.
        if(keyCode == KeyEvent.KEYCODE_MENU){
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        // With no app locale set, the system locale is kept.
        Locale appLocale = ConfigMgr.appInfo.curLocale;
        if (appLocale != null) {
            newBase = LanguageUtils.createLocalizedContext(newBase, appLocale);
        }
        // On Android 7.0 and newer, any override configuration applied to the wrapper is first
        // overwritten with the localized configuration, so the override keeps the app locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Configuration configuration = newBase.getResources().getConfiguration();
            final Configuration config = configuration;
            final ContextThemeWrapper wrapper = new ContextThemeWrapper(newBase, R.style.Theme_AppCompat) {
                @Override
                public void applyOverrideConfiguration(Configuration overrideConfiguration) {
                    if (overrideConfiguration != null) {
                        overrideConfiguration.setTo(config);
                    }
                    super.applyOverrideConfiguration(overrideConfiguration);
                }
            };
            super.attachBaseContext(wrapper);
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(className, className + " onCreate...");
        // The open transition is set before super.onCreate.
        overridePendingTransition(getOpenEnterAnim(), getOpenExitAnim());
        super.onCreate(savedInstanceState);
        actionBar = getSupportActionBar();
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }
    /**
     * Subclasses may override these animation getters; the open pair is used in onCreate and the
     * close pair in finish.
     */
    public int getCloseEnterAnim(){
        return R.anim.window_fade_close_enter;
    }
    public int getCloseExitAnim(){
        return R.anim.window_fade_close_exit;
    }
    public int getOpenEnterAnim(){
        return R.anim.window_fade_open_enter;
    }
    public int getOpenExitAnim(){
        return R.anim.window_fade_open_exit;
    }
    @Override
    public void onStart() {
        Logger.log(this.className, this.className + " onStart...");
        super.onStart();
    }

    @Override
    public void onResume() {
        Logger.log(this.className, this.className + " onResume...");
        super.onResume();
        this.resumed = true;
        // Returning to the screen cancels a pending background disconnect.
        this.handler.removeMessages(APP_BACKGROUND_CHECK);
        // A listener exists only after manual rotation was enabled.
        if (orientationListener != null) {
            orientationListener.enable();
        }
        // Each lifecycle step calls one fixed hook method: onResume calls resume, onPause calls
        // pause, onStop calls attach, and onDestroy calls detach.
        for (ActivityHook hook : lifecycleListeners) {
            hook.resume(this);
        }
    }

    @Override
    public void onPause() {
        Logger.log(this.className, this.className + " onPause...");
        super.onPause();
        this.resumed = false;
        // Sensor updates stop while the screen is not in the foreground and resume in onResume.
        if (orientationListener != null) {
            orientationListener.disable();
        }
        for (ActivityHook hook : lifecycleListeners) {
            hook.pause(this);
        }
    }

    @Override
    public void onStop() {
        Logger.log(this.className, this.className + " onStop...");
        super.onStop();
        for (ActivityHook hook : lifecycleListeners) {
            hook.attach(this);
        }
        BaseActivity activity = this;
        // The check runs 200 ms after stop; if the app is not in the background by then, for
        // example because another screen opened, nothing is queued.
        this.handler.postDelayed(() -> activity.scheduleBackgroundCheck(), 200);
    }

    @Override
    public void onDestroy() {
        Logger.log(this.className, this.className + " onDestroy...");
        super.onDestroy();
        // The loading dialog is dismissed and its reference dropped when the activity is
        // destroyed.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
        if (this.orientationListener != null) {
            this.orientationListener.release();
        }
        for (ActivityHook hook : lifecycleListeners) {
            hook.detach(this);
        }
        // Cleared after detach so no hook is called again; addLifecycleListener refuses new hooks
        // once finishing.
        lifecycleListeners.clear();
    }

    @Override
    public void onRestart() {
        Logger.log(this.className, this.className + " onRestart...");
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        Logger.log(this.className, this.className + " onBackPressed");
        try {
            // Any exception from the default back handling is logged and not rethrown.
            super.onBackPressed();
        } catch (Exception e) {
            Logger.logException(this.className, e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.log(this.className, "onConfigurationChanged");
        // If the system changed the locale away from the app's, it is rewritten to the app locale
        // before super handles the change.
        if (newConfig != null && !newConfig.locale.equals(ConfigMgr.appInfo.curLocale)) {
            Logger.log(this.className, "onConfigurationChanged newConfig.locale = " + newConfig.locale + ", appInfo.curLocale = " + ConfigMgr.appInfo.curLocale);
            LanguageUtils.updateConfigLocale(this, newConfig, ConfigMgr.appInfo.curLocale);
        }
        super.onConfigurationChanged(newConfig);
        // Cached for isLandscape and isPortrait.
        this.currentConfig = newConfig;
        Logger.log(this.className, "orientation:" + newConfig.orientation); //获取屏幕方向
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Logger.log(this.className, this.className + " onWindowFocusChanged..." + hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void finish() {
        Logger.log(this.className, this.className + " finish...");
        super.finish();
        // The close transition is set after super.finish.
        overridePendingTransition(getCloseEnterAnim(), getCloseExitAnim());
        // Drops every queued message and runnable, including a pending background check and
        // delayed posts.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void addLifecycleListener(ActivityHook h) {
        // Null, already-present (by equals) or late hooks while finishing are ignored.
        if (h != null && !lifecycleListeners.contains(h) && !isFinishing()) {
            lifecycleListeners.add(h);
        }
    }

    /**
     * Each call replaces loadingDialog; showForSeconds bounds how long it shows.
     */
    public void showLoading(int timeoutSeconds) {
        this.loadingDialog = WaitingDialog.showWaiting(this, getString(R.string.comm_wait_simple), true);
        this.loadingDialog.showForSeconds(timeoutSeconds);
    }

    public final void enableOrientationListener(){
        // Creates the listener at most once, and only while manual rotation is on and the activity
        // is not finishing.
        if(!autoRotate && !isFinishing() && orientationListener == null){
            orientationListener = new RotationListener(this);
            orientationListener.enable();
        }
    }

    public void dismissLoading() {
        // Dismisses only a showing dialog and keeps the reference.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    //是否为横屏
    public boolean isLandscape() {
        // Before any configuration change arrives, the current resources' configuration is used
        // instead.
        if (currentConfig == null) {
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return currentConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    //是否为竖屏
    public boolean isPortrait() {
        if (currentConfig == null) {
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        }
        return currentConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
