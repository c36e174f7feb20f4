/*
 * Builds the app's directory paths as static strings from a RemoteFileHelper stored in
 * DalterexSDK.baseStorage, then prepares those directories on disk. initGlobalPath(Context) does
 * this once per process and reInitGlobalPath does it on every call. Both pick storage type 2 when
 * WRITE_EXTERNAL_STORAGE is granted and 4 otherwise. The two-argument overload derives every path
 * from the helper's roots, passes the temporary tree to FileUtils.deleteFiles, creates the folders
 * and adds .nomedia markers.
 */
package com.dalterex.app.core.modules.base.service;

import android.Manifest;
import android.content.Context;

import com.dalterex.app.core.modules.base.DalterexSDK;

import java.io.File;
import java.io.IOException;

import app.bytes.ByteUtils;
import app.bytes.FileUtils;
import app.bytes.Logger;

import storage.RemoteFileHelper;

import permission.PermissionManager;

/**目录节点管理器（记录需要用到的本地文件目录路径）*/
public class StorageMgr extends AbsMgr{

    /**
     * Set to true after the path work returns, even when isOk() was false, so later
     * initGlobalPath(Context) calls do not retry; only reInitGlobalPath does.
     */
    private static boolean isInited;
    private PhoneService phoneService;
    private Context context;
    private static final String TAG = "StorageMgr";

///////////////////////////////// 文件路径节点 ///////////////////////////////////
    /*** sd卡根目录 */
    public static String SDCARD_ROOT_PATH;
    /** 用户目录节点 */
    public static String USER_PATH_ROOT;
    //兼容老版本目录
    public static String USER_PATH_ROOT_OLD;
    /** 用户保存图片的地址 */
    public static String USER_IMG_PATH;
    /** 用户保存图片的地址 */
    public static String USER_IMG_PATH_OLD;
    /** 用户保存视频的地址 */
    public static String USER_VIDEO_PATH;
    /** 用户保存视频的地址 */
    public static String USER_VIDEO_PATH_OLD;
    /*** 用户保存轨迹的地址 */
    public static String USER_TRACk_PATH;
    /*** 用户保存轨迹的地址 */
    public static String USER_TRACk_PATH_OLD;
    /*** 分享文件夹  */
    public static String APP_SHARE_PATH;
    /*** 皮肤资源目录  */
    public static String APP_SKIN_RES_PATH;
    /*** 缩略图目录  */
    public static String APP_IMG_THUMB_PATH;
    /*** 音乐目录  */
    public static String APP_MUSIC_THUMB_PATH;
    /*** 日志目录 */
    public static String APP_LOG_PATH;
    /*** 设备缩略图目录  */
    public static String DEV_IMG_THUMB_PATH;
    /*** 内部 临时目录节点 其下有缓存、压缩、其他目录 */
    public static String INNER_PATH_TMP_ROOT;
    /*** 内部 临时其他临时文件放置 */
    public static String TEMP_OTHER_FILE_PATH;
    /*** 内部 缓存目录（图片、文件等） */
    public static String TEMP_CACHE_FILE_PATH;
    /**
     * Video thumbnail cache, nested under TEMP_CACHE_FILE_PATH and therefore inside the temporary
     * tree handled at each init.
     */
    public static String TEMP_CACHE_FILE_VIDEO_PATH;
    /*** 内部 压缩文件目录 */
    public static String TEMP_COMPRESS_FILE_PATH;
    /*** 内部 日志文件夹 INNER_PATH_LOGS */
    public static String INNER_PATH_APP_LOGS;
    /*** 内部 APP根目录 INNER_PATH_APP_ROOT */
    public static String INNER_PATH_APP_ROOT;
    /*** 是否隐藏文件夹标记文件名 */
    public static String NOMEDIA_FOLDER_FILENAME = ".nomedia";

    public StorageMgr(PhoneService manager, Context context) {
        this.phoneService = manager;
        this.context = context;
    }

    public void initDirectoryUrl(){

    }

    public void updateSDCardSpaceAlarm(){

    }

    /**
     * 初始化 全局通用的路径信息
     * @param context
     */
    public static void initGlobalPath(Context context){
        if (isInited){
            return;
        }
        // The storage type depends only on whether the permission is granted at the moment of the
        // call.
        int type = PermissionManager.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)? 2:4;
        initGlobalPath(context,type);
        isInited = true;
    }

    /**
     * 重新 初始化 全局通用的路径信息
     * @param context
     */
    public static synchronized void reInitGlobalPath(Context context){
        // Runs even when isInited is already true, and replaces every path and the shared helper.
        int type = PermissionManager.isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)? 2:4;
        initGlobalPath(context,type);
        isInited = true;
    }

    /**
     * 父节点初始化功能 所有路径初始化
     * @param context
     * @param type 存储类型
     */
    public static void initGlobalPath(Context context, int type){
        // Every call replaces DalterexSDK.baseStorage. If isOk() is false, all static paths keep
        // their previous values, which are null on a first call.
        DalterexSDK.baseStorage = new RemoteFileHelper(context, type,
                DalterexSDK.appMode.storageDir);
        Logger.warn(TAG, "initGlobalPath type = " + type + ", isOk = "
                + DalterexSDK.baseStorage.isOk() + ", root = "+DalterexSDK.baseStorage.getRootPath());
        if (DalterexSDK.baseStorage.isOk()) {
            // Each root gets a trailing separator so subfolders can be appended directly. For
            // example, an inner path "/a" gives INNER_PATH_TMP_ROOT "/a/clean/" and
            // TEMP_CACHE_FILE_PATH "/a/clean/cache/".
            SDCARD_ROOT_PATH = DalterexSDK.baseStorage.getRootPath() + File.separator;

            USER_PATH_ROOT = DalterexSDK.baseStorage.getUserRootPath()
                    + File.separator;
            INNER_PATH_TMP_ROOT = DalterexSDK.baseStorage.getInnerPath()
                    + File.separator + "clean/";
            INNER_PATH_APP_LOGS = DalterexSDK.baseStorage.getInnerPath()
                    + File.separator + "logs/";
            INNER_PATH_APP_ROOT = DalterexSDK.baseStorage.getAppRootPath()
                    + File.separator;

            // Images and videos share the user root.
            USER_VIDEO_PATH = USER_IMG_PATH = USER_PATH_ROOT;
            //兼容老目录,轨迹存储在APP内部目录
            if (ByteUtils.isAndroidROrLater()){
                USER_TRACk_PATH = INNER_PATH_APP_ROOT + "gps/";
                USER_PATH_ROOT_OLD = DalterexSDK.baseStorage.getOldUserRootPath()
                        + File.separator;
                USER_IMG_PATH_OLD = USER_PATH_ROOT_OLD;
                USER_VIDEO_PATH_OLD = USER_PATH_ROOT_OLD;
                USER_TRACk_PATH_OLD = USER_PATH_ROOT_OLD + "gps/";
            }else {
                USER_TRACk_PATH = USER_PATH_ROOT + "gps/";
            }

            APP_LOG_PATH = INNER_PATH_APP_ROOT + "log/";
            APP_SKIN_RES_PATH = INNER_PATH_APP_ROOT + "skin/";
            APP_SHARE_PATH = DalterexSDK.baseStorage.getSharePath()
                    + File.separator ;

            APP_IMG_THUMB_PATH = INNER_PATH_APP_ROOT + "thumb/";
            APP_MUSIC_THUMB_PATH = INNER_PATH_APP_ROOT + "music/";
            DEV_IMG_THUMB_PATH = INNER_PATH_APP_ROOT + "thumb/dev/";

            TEMP_CACHE_FILE_PATH = INNER_PATH_TMP_ROOT+ "cache/";
            TEMP_CACHE_FILE_VIDEO_PATH = TEMP_CACHE_FILE_PATH+ "video_thumb/";
            TEMP_COMPRESS_FILE_PATH = INNER_PATH_TMP_ROOT+ "compress/";
            TEMP_OTHER_FILE_PATH = INNER_PATH_TMP_ROOT + "other/";

            // 内存清理行为需清除的文件夹
            File tmpFile = new File(INNER_PATH_TMP_ROOT);
            if (tmpFile.exists()) {
                FileUtils.deleteFiles(INNER_PATH_TMP_ROOT, null);
            }

            // USER_IMG_PATH and USER_VIDEO_PATH are the same string, so the second call repeats
            // the first.
            FileUtils.makeDirs(USER_IMG_PATH);
            FileUtils.makeDirs(USER_VIDEO_PATH);
            FileUtils.makeDirs(USER_TRACk_PATH);
            FileUtils.makeDirs(APP_LOG_PATH);
            FileUtils.makeDirs(APP_SKIN_RES_PATH);
            FileUtils.makeDirs(APP_IMG_THUMB_PATH);
            FileUtils.makeDirs(APP_MUSIC_THUMB_PATH);
            FileUtils.makeDirs(DEV_IMG_THUMB_PATH);
            FileUtils.makeDirs(TEMP_CACHE_FILE_PATH);
            FileUtils.makeDirs(TEMP_CACHE_FILE_VIDEO_PATH);
            FileUtils.makeDirs(TEMP_COMPRESS_FILE_PATH);
            FileUtils.makeDirs(TEMP_OTHER_FILE_PATH);

            // Markers are created only if they are absent. An IOException is logged and
            // initialisation carries on.
            File appNoMediaFile = new File(INNER_PATH_APP_ROOT+ NOMEDIA_FOLDER_FILENAME);
            if (!appNoMediaFile.exists()) {
                try {
                    appNoMediaFile.createNewFile();
                } catch (IOException e) {
                    Logger.exception(TAG, e);
                }
            }
            // By this point makeDirs has created subfolders of the temporary root, so its parent
            // path exists.
            File tmpNoMediaFile = new File(INNER_PATH_TMP_ROOT+ NOMEDIA_FOLDER_FILENAME);
            if (!tmpNoMediaFile.exists()) {
                try {
                    tmpNoMediaFile.createNewFile();
                } catch (IOException e) {
                    Logger.exception(TAG, e);
                }
            }
        } else {
            // Only an error is logged, and the static paths keep whatever they held before.
            Logger.error(TAG, "baseStorage init failed.");
        }
    }

    @Override
    public void destroy() {

    }

    @Override
    public void init() {

    }
}
