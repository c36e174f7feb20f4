/*
 * Static entry point that builds the SDK once. init sets up storage, the database, thread pools,
 * ConfigMgr, the log path and crash capture, then creates each service by reflection. Each service
 * is constructed with the application Context, has preInit run, and is stored under its MODULE_*
 * key; a service that fails is logged and left out. getModule finds services by key or by exact
 * class and blocks until the service reports isInited. destroy calls each service's private
 * destroy and empties the map, after which init can run again.
 */
package com.dalterex.app.core.modules.base;

import android.content.Context;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.db.DaoSessionBuilder;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.modules.base.model.VTimeFormat;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import app.detect.SettingTable;

import app.bytes.ThreadUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;

import app.bytes.Logger;
import common.DeviceCapabilities;

import storage.RemoteFileHelper;

import app.db.AppDaoSession;

import xcrash.XCrash;

/**
 * 配件可以直接使用该对象的上下文
 */
public class DalterexSDK {

    public static final String REGION_CHINA = "china";
    public static final String REGION_OTHER = "other";

    private static final String TAG = "DalterexSDK";
    public static AppMode appMode;
    public static ConfigMgr configMgr;
    public static boolean IS_DEBUG = false;
    public static RemoteFileHelper baseStorage;

    private static Context mContext;

    /**
     * Keyed by the DalterexConstant MODULE_* aliases. A service appears only after its preInit has
     * returned.
     */
    private static final ConcurrentHashMap<String, AbsService> serviceMap=new ConcurrentHashMap<String, AbsService>();


    /**  设置内部所有模块的Debug状态
     *
     * @param debug  默认false
     */
    public static void debugLog(boolean debug) {
        IS_DEBUG = debug;
        Logger.setLevel(debug ? 2 : 4);
    }

    public static AppDaoSession daoSession;
    public static SettingTable settingTable;

    private DalterexSDK() {
    }

    private static boolean isInited=false;

    public static synchronized void destroy() {
        // Does nothing before init. Afterward isInited is reset, so a later init rebuilds
        // everything.
        if (!isInited) return;

        // 清空SDK 各个模块
        for (AbsService value : serviceMap.values()) {
            try {
                // destroy is looked up on the immediate superclass only, so a service that extends
                // AbsService through another class fails here and is only logged.
                Method method= value.getClass().getSuperclass().getDeclaredMethod("destroy");
                method.setAccessible(true);
                method.invoke(value);
            } catch (Exception e) {
                Logger.d(TAG, "destroy module fail, not found service method: destroy()");
            }
        }

        // The map is emptied only after every service has had its destroy call.
        serviceMap.clear();

        //清空SDK引用
        baseStorage=null;

        isInited=false;
    }

    /**
     * 获取模块
     *
     * @param module 模块对应的id
     */
    public static AbsService getModule(String module) {
        AbsService service = serviceMap.get(module);
        if (service != null) {
            // 等待模块初始化完成
            while (!service.isInited()) {
                ThreadUtils.sleep(10L);
            }
            Logger.d(TAG, "found module: " + module + "  SDK isInited: " + isInited);
        } else {
            Logger.d(TAG, "not found module: " + module + "  SDK isInited: " + isInited);
        }
        // Returns null for an unknown key without waiting.
        return service;
    }

    /**
     * 初始化SDK：底层及各个模块
     *
     * @param ctx
     */
    public static synchronized void init(Context ctx) {
        // synchronized plus this flag make repeated or concurrent calls initialize only once.
        if (isInited) return;

        initBase(ctx);
        initModules();

        isInited = true;
    }


    /**
     * 初始化底层,包括日志相关、存储路径相关，初始化线程池相关
     *
     * @param ctx
     * @see com.dalterex.app.core.modules.base.model.VTimeFormat
     */
    public static void initBase(Context ctx) {
        // Stores the application Context, which every service later receives through its
        // constructor.
        DalterexSDK.mContext = ctx.getApplicationContext();

        initStorage();

        initThreadPools();

        // ConfigMgr is created before the other modules and is also registered under
        // MODULE_CONFIG, so destroy reaches it along with the rest.
        configMgr = (ConfigMgr) initModule(DalterexConstant.MODULE_CONFIG, "com.dalterex.app.core.modules.base.service.ConfigMgr");
        //--------------  日志路径 ------------------
        Logger.setLogPath(StorageMgr.APP_LOG_PATH);
        //------------------------------------
        // 崩溃日志收集
        XCrash.init(ctx.getApplicationContext(), new XCrash.InitParameters()
                        .setJavaRethrow(true)
                        .setJavaLogCountMax(10)
                        .setNativeRethrow(true)
                        .setNativeLogCountMax(10)
                        .setAnrRethrow(true)
                        .setAnrLogCountMax(10)
                        .setLogDir(StorageMgr.APP_LOG_PATH)
        );
    }

    /**
     * 初始化存储路径、时间格式及数据库
     */
    private static void initStorage() {
        // The preferences name is the package name followed by SHARED_PREFERENCES_NAME.
        DatabaseInitializer.init(mContext, mContext.getPackageName() + DalterexConstant.SHARED_PREFERENCES_NAME);

        StorageMgr.initGlobalPath(mContext);

        //初始化时间格式
        VTimeFormat.init(mContext);

        //初始化数据库
        daoSession = new DaoSessionBuilder().build(mContext);
    }

    private static void initThreadPools() {
        DeviceCapabilities.setThreadPoolSize(16, 64, 4);
    }

    public static void initModules() {
        // Services are created in this order, each running through preInit before the next starts;
        // a failure in one doesn't stop the rest.
        initModule(DalterexConstant.MODULE_PHONE, "com.dalterex.app.core.modules.base.service.PhoneService");
        initModule(DalterexConstant.MODULE_CAMERA, "com.dalterex.app.core.modules.camera.service.CameraService");
        initModule(DalterexConstant.MODULE_ALBUM, "com.dalterex.app.core.modules.album.service.AlbumService");
        initModule(DalterexConstant.MODULE_MSGER, "com.dalterex.app.core.modules.msger.service.MsgerService");
        initModule(DalterexConstant.MODULE_UPDATE, "com.dalterex.app.core.modules.update.service.UpdateService");
        initModule(DalterexConstant.MODULE_CLOUD, "com.dalterex.app.core.modules.cloud.service.CloudService");
    }

    private static AbsService initModule(String moduleAlias, String serviceClassName) {
        try {
            Class srvClass = Class.forName(serviceClassName);
            Constructor constructor = srvClass.getConstructor(Context.class);
            constructor.setAccessible(true);
            // getConstructor finds only public constructors, so each service class needs a public
            // constructor taking a Context.
            AbsService service = (AbsService) constructor.newInstance(mContext);

            // preInit is looked up on the immediate superclass, so a service must extend
            // AbsService directly or initialization fails and null is returned.
            Method method = srvClass.getSuperclass().getDeclaredMethod("preInit");
            method.setAccessible(true);
            method.invoke(service);

            // Registration happens only after preInit returns, so a lookup during preInit finds
            // nothing instead of waiting.
            serviceMap.put(moduleAlias, service);
            return service;

        } catch (Exception e) {
            Logger.e(TAG, e.getMessage() + "---init module fail, not found service: " + serviceClassName, e);
            return null;
        }

    }

    public static Context getContext() {
        return mContext;
    }

    public static boolean isAllModelesInited() {
        boolean isInted = true;
        for (AbsService value : serviceMap.values()) {
            // An empty map yields true.
            isInted &= value.isInited();
        }
        return isInted;
    }

    public static boolean isModuleInited(String module) {
        return serviceMap.get(module) != null && serviceMap.get(module).isInited();
    }

    /**
     * 获取模块
     *  @param module 模块对应的class
     */
    @SuppressWarnings("unchecked")
    public static <T extends AbsService> T getModule(Class<T> module) {
        T service = null;
        for (AbsService value : serviceMap.values()) {
            // The match uses equals on the runtime class, so asking for a parent type of a service
            // finds nothing.
            if (value.getClass().equals(module)) {
                // 等待模块初始化完成
                while (!value.isInited()) {
                    ThreadUtils.sleep(10L);
                }
                service = (T) value;
                break;
            }
        }
        if (service == null) {
            Logger.d(TAG, "not found module: " + module.getSimpleName() + "  SDK isInited: " + isInited);
        }

        return service;
    }
}
