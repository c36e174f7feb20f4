/*
 * Runs application start-up in three phases, prepare, preload and initialize, each bracketed by
 * UiResInit log lines. prepare resets the font scale, installs the crash handler, records whether
 * the screen is tall enough to count as full screen, runs AppSetup and sets the StrictMode VM
 * policy. preload hands the application context to AppCore before calling init2. initialize starts
 * the share, SDK-module and map services, calls waitForModulesInit, then loads the error-code
 * strings for the current locale.
 */
package app.startup;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.StrictMode;
import android.util.DisplayMetrics;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.fw.crash.CrashHandler;

import app.bytes.Logger;
import app.core.AppCore;
import app.share.ScreenUtils;
import app.share.ShareUtils;
import app.util.CrashLogUtils;

import setup.AppSetup;

public class AppInitializer {
    public MyApplication app;

    public AppInitializer(MyApplication app) {
        this.app = app;
    }

    public void prepare() {
        Logger.w("UiResInit", "[start] do first step init. ");

        adjustFontScale();
        setupCrashHandler();

        //check isFullScreen of the device at the begining
        setFullScreenFlag();

        AppSetup.init(app);

        // On API 24 and later this installs a VM policy with no checks enabled, replacing any
        // policy set before.
        if (Build.VERSION.SDK_INT >= 24) {
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .build());
        }

        Logger.w("UiResInit", "[end] do first step init. ");
    }

    public void preload() {
        Logger.w("UiResInit", "[start] do second step init. ");

        AppCore.getInstance().context = MyApplication.getAppContext();
        AppCore.getInstance().init2();

        Logger.w("UiResInit", "[end] do second step init. ");
    }

    public void initialize() {
        Logger.w("UiResInit", "[start] do third step init. ");

        readDebugFlag();
        initDeferredServices();
        AppCore.getInstance().waitForModulesInit();
        ErrorCodeTranslator.loadErrorCodes(app);

        Logger.w("UiResInit", "[end] do third step init. ");
    }

    public final void adjustFontScale() {
        Resources resources = app.getResources();
        // A non-default font scale is undone by applying a whole default Configuration, so every
        // other field is reset to its default along with fontScale.
        if (resources.getConfiguration().fontScale != 1) {//非默认值
            Configuration configuration = new Configuration();
            configuration.setToDefaults();//设置默认
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * 设置应用是否以全屏方式呈现
     */
    public void setFullScreenFlag() {
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics(MyApplication.getAppContext());
        float shortSide = metrics.widthPixels;
        float longSide = metrics.heightPixels;
        // make shortSide the smaller dimension
        if (shortSide > longSide) {
            shortSide = metrics.heightPixels;
            longSide = metrics.widthPixels;
        }
        float ios_fullScreenRatio = 1.888888888888889f;
        // With 1080x2340 the ratio is 2.17 and the flag is set, while 1080x1920 gives 1.78 and
        // leaves it alone; this method only ever sets the flag true, never clears it.
        if (longSide / shortSide >= ios_fullScreenRatio) {
            PhoneService.IS_FULL_SCREEN = true;
        }
    }

    public final void initShareUtils() {
        System.currentTimeMillis();
        long total = System.currentTimeMillis();
        ShareUtils.getInstance().initShareTargets(MyApplication.getAppContext());
        // Elapsed milliseconds spent registering share targets.
        total = System.currentTimeMillis() - total;
        Logger.w("UiResInit", "ShareUtils.init cost = " + total);
    }

    public final void initDeferredServices() {
        // Runs in this order: an empty placeholder, share targets, the SDK module, then the map
        // SDK.
        initReserved();
        initShareUtils();
        initSdkComponents();
        initMapSdk();
    }

    public final void readDebugFlag() {
        //debug 信息
        boolean is_debug = DalterexSDK.IS_DEBUG;
    }

    public void initMapSdk() {
        //初始化百度地图
        MyApplication.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the application handler, so this may not have run yet when initialize
                // returns; the coordinate type is set only after the SDK is initialized.
                SDKInitializer.initialize(MyApplication.getAppContext());
                SDKInitializer.setCoordType(CoordType.BD09LL);
            }
        });
    }

    public final void initSdkComponents() {
        AppCore.getInstance().moduleMgr.sdkModule.init();
    }

    public final void initReserved() {
    }

    public void setupCrashHandler() {
        Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(app, new CrashHandler.Callback() {

            @Override
            public void onCrash(String exception) {
                Logger.w("UiResInit", exception);
                // After logging the crash text, saved logcat output goes into the logger's folder.
                CrashLogUtils.saveLogcat(Logger.FolderPath);
            }

            @Override
            public void onExit() {
                // The anonymous callback reaches the owning instance's app through
                // AppInitializer.this.
                getApp(AppInitializer.this).waitAndExit();
            }
        }));
    }

    public static MyApplication getApp(AppInitializer initer) {
        return initer.app;
    }
}
