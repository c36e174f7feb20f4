/*
 * Holds the process-wide core object that reads the build properties, picks the app mode and
 * starts the SDK, skin and config services. The context field must be set before init2, because
 * loadBuildConfig opens the assets through it. init2 sets initialized last. waitForModulesInit
 * then starts the SDK modules and polls them under a shared time budget. release clears the static
 * instance and flag, so the next getInstance builds a fresh object whose context is null.
 */
package app.core;

import android.content.Context;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.skin.service.SkinService;

import app.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import app.bytes.IoUtils;
import app.bytes.Logger;
import app.bytes.TaskExecutor;
import app.bytes.ThreadUtils;

import app.config.ConfigHelper;

public class AppCore {
    public static final String TAG = "AppLib";
    /**
     * When non-empty, this replaces the app_type read in loadBuildConfig and is saved to the
     * database under its own key.
     */
    public static String testToolSelectAppMode;
    //允许所有的wifi名称开头
    public static final String[] ALL_KNOW_WIFI_HEAD = {"aa_", "bb_", "cc_"};
    /**
     * Polling budget in milliseconds for waitForModulesInit. The loop subtracts from this static
     * field, so a later call gets only what earlier calls left, and a value of zero or less skips
     * waiting.
     */
    public static int waitTimeoutMs = 5 * 1000;
    public Context context;
    public static AppCore instance;
    /**
     * Only a null instance is replaced. An existing instance that is not yet initialized is
     * returned as it is.
     */
    public static AppCore getInstance() {
        if (instance == null || !initialized) {
            synchronized (AppCore.class) {
                if (instance == null) {
                    instance = new AppCore();
                }
            }
        }

        return instance;
    }

    public volatile  static boolean initialized = false;

    public SkinService skinService;

    /**
     * The parts started in AppInitializer's third step.
     */
    public final ModuleMgr moduleMgr = new ModuleMgr();

    /**
     * State shared by the screens and services for a run of the app.
     */
    public final Components components = new Components();

    public static class Components {
        /** remote files by path whose download is under way for the moment; emptied with each new remote file list */
        public final Map<String, RemoteFile> tmpDownMap = new ConcurrentHashMap<>();
    }

    public static class ModuleMgr {
        public final SdkModule sdkModule = new SdkModule();
    }

    /**
     * The camera SDK's command worker, which the routers and the live player queue their device
     * work on; started here once instead of on first use.
     */
    public static class SdkModule {
        public void init() {
            TaskExecutor.init();
        }
    }

    /**
     * The flag is cleared before the SDK is destroyed and the instance dropped, so isInitialized
     * already reads false during teardown.
     */
    public void release(){
        initialized = false;

        DalterexSDK.destroy();

        instance = null;
    }

    public ConfigHelper configHelper ;


    /**
     * Reads custom_build.properties from the assets and publishes the chosen mode to
     * DalterexSDK.appMode. The mode is assigned in the finally block, so an unreadable file still
     * publishes the default set on the first line. The method is synchronized on the instance, so
     * concurrent calls run one at a time.
     */
    public synchronized void loadBuildConfig() {
        AppMode mode = AppMode.Viidure;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open("custom_build.properties");

            Properties prop = new Properties();
            prop.load(inputStream);

            String type = prop.getProperty("app_type");

            String langs = prop.getProperty("all_lan");
            // A missing release_type gives Boolean.valueOf(null), which is false, so debug logging
            // is on unless the file says true.
            boolean releaseType = Boolean.valueOf(prop.getProperty("release_type"));

            DalterexSDK.debugLog(!releaseType);
            // An empty or missing app_type falls back to the default type string, which maps to
            // the same mode as the initial value.
            if(StringUtils.isEmpty(type)) {
                type = "6zhentan";
            }

            // The test-tool choice wins over the file and is stored in the database.
            if(!StringUtils.isEmpty(testToolSelectAppMode)){
                type = testToolSelectAppMode;
                DatabaseInitializer.putString("app_last_testtool_model_tagstring", type);
            }
            // An unrecognized type matches no case and keeps the default mode, without setting its
            // variant. Some cases set variant or write "*" into wifiHeads[0]. These writes change
            // the object held by the AppMode constant, so every later reader of that mode sees
            // them.
            switch (type) {
                case "6zhentan":
                    mode = AppMode.Viidure;
                    mode.variant = 0;
                    break;
                case "xiaoshuai":
                    mode = AppMode.xiaoshuai;
                    if(mode.wifiHeads!= null) {
                        mode.wifiHeads[0] = "*";
                    }
                    break;
                case "yilu":
                    mode = AppMode.yilu;
                    if(mode.wifiHeads!= null) {
                        mode.wifiHeads[0] = "*";
                    }
                    break;
                case "looking":
                    mode = AppMode.looking;
                    if(mode.wifiHeads!= null) {
                        mode.wifiHeads[0] = "*";
                    }
                    mode.variant = 1;
                    break;
                case "lufengzhe":
                    mode = AppMode.lufengzhe;
                    mode.variant = 0;
                    break;
                case "hpmizhi":
                    mode = AppMode.hpmizhi;
                    break;
                case "mufu":
                    mode = AppMode.mufuvideo;
                    break;
                case "gomotoplus":
                    mode = AppMode.gomotoplus;
                    break;
                case "pasens":
                    mode = AppMode.pasens;
                    break;
                case "onreal":
                    mode = AppMode.onreal;
                    break;
                case "fenghang":
                    mode = AppMode.fenghang;
                    break;
                case "honourrobot":
                    mode = AppMode.honourrobot;
                    break;
                case "lingjing":
                    mode = AppMode.lingjing;
                    break;
                case "feichang":
                    mode = AppMode.feichang;
                    break;
                case "xbhk":
                    mode = AppMode.xbhk;
                    mode.variant = 1;
                    break;
                case "pacam":
                    mode = AppMode.pacam;
                    break;
                case "6zhentan_daping":
                    mode = AppMode.Viidure_daping;
                    break;
                case "peztio":
                    mode = AppMode.peztio;
                    break;
                case "aspiring":
                    mode = AppMode.aspiring;
                    break;
                case "pioneer":
                    mode = AppMode.pioneer;
                    break;
                case "luzhitong":
                    mode = AppMode.luzhitong;
                    break;
                case "xiaoshuai_daping":
                    mode = AppMode.xiaoshuai_daping;
                    if(mode.wifiHeads!= null) {
                        mode.wifiHeads[0] = "*";
                    }
                    break;
                case "yilu_daping":
                    mode = AppMode.yilu_daping;
                    if(mode.wifiHeads!= null) {
                        mode.wifiHeads[0] = "*";
                    }
                    break;

                case "papago":
                    mode = AppMode.papago;
                    break;
                case "gomoto":
                    mode = AppMode.gomoto;
                    break;
                case "aoedi":
                    mode = AppMode.aoedi;
                    break;
                case "wuling":
                    mode = AppMode.wuling;
                    break;
                case "fitcamx":
                    mode = AppMode.fitcamx;
                    break;
                    case"kycam2":
                    mode = AppMode.kycam2;
                    break;
                case "baoshida":
                    mode = AppMode.baoshida;
                    break;
            }

            // The value is split on '/', so "en/zh" gives two languages. An empty value keeps the
            // mode's own list.
            if(!StringUtils.isEmpty(langs))
            mode.languages = langs.split("/");
        } catch (IOException e) {
            Logger.logException(TAG, e);
        }finally {
            IoUtils.closeQuietly(inputStream);
            DalterexSDK.appMode = mode;
        }
    }


    /**
     * loadBuildConfig must run first, because configHelper.init reads the mode it publishes.
     * initialized becomes true only after the skin and config helpers exist.
     */
    public void init2() {
        loadBuildConfig();

        DalterexSDK.initBase(context);

        skinService = new SkinService(context);
        skinService.init();

        configHelper = new ConfigHelper();
        configHelper.init(DalterexSDK.appMode);

        initialized = true;
    }


    /**
     * Starts the modules, then sleeps 200 ms per round until they report ready or the budget runs
     * out. With the 5000 ms default that is at most 25 rounds. The final log is written either
     * way, so it does not prove that every module finished.
     */
    public void waitForModulesInit() {
        DalterexSDK.initModules();
        while (waitTimeoutMs > 0
                && !DalterexSDK.isAllModelesInited()) {
            ThreadUtils.sleep(200L);
            waitTimeoutMs -= 200;
            Logger.w(TAG, "wait business model init... ");
        }

        Logger.w(TAG, "wait business model init done. ");
    }

    public boolean isInitialized() {

        return initialized;
    }
}
