/*
 * Holds SDK-wide constants: build-type names, the SDK version, the keys services are registered
 * under, a preferences-name suffix and the marker file name for a hidden folder.
 */
package com.dalterex.app.core.modules.base;

/**
 * Sdk内部特有常量
 */
public final class DalterexConstant {

    public static final String SDK_BUILD_TYPE_BETA = "beta";
    public static final String SDK_BUILD_TYPE_RELEASE = "release";

    /** 版本控制 */
    public static final String SDK_VERSION="v1.0.0.1";
    public static final int SDK_TYPE_ANDROID=0;

    /**
     * Keys under which DalterexSDK stores each service.
     */
    public static final String MODULE_CONFIG="module_config";
    /**
     * DalterexSDK registers ConfigMgr under MODULE_CONFIG and the phone, camera, album, msger,
     * update and cloud services under their keys; lookups need the exact string.
     */
    public static final String MODULE_PHONE="module_phone";
    public static final String MODULE_ACCOUNT="module_account";
    public static final String MODULE_CAMERA="module_camera";
    public static final String MODULE_ALBUM="module_album";
    public static final String MODULE_MSGER="module_msger";
    public static final String MODULE_MEDIA="module_media";
    public static final String MODULE_CLOUD="module_cloud";
    public static final String MODULE_UPDATE="module_update";
    public static final String MODULE_CUSTOM="module_custom";


    /** 内部用，运用SharedPreferences保存 */
    public static final String SHARED_PREFERENCES_NAME="_dalterex_params";

    /*空文件，用于标示这个目录隐藏*/
    public static final String SHUN_ALBUM_TAG=".nomedia";

}
