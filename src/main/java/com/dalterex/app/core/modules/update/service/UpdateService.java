/*
 * Keeps a local table of app and device firmware versions in step with a server list, and pushes
 * downloaded firmware to connected devices. checkVersion moves itself off the calling thread and
 * fetches the server list through updateNao. It then deletes local rows and files whose model the
 * server no longer lists, and merges each server entry into its versionDao row, dropping the saved
 * file when the path, version or checksum changed. getNewAppVersion and getNewDevVersion read
 * those rows and use isLower to pick newer ones. updateDev hands some devType 2 devices to
 * dedicated updaters and uploads the rest through uploadDevFw.
 */
package com.dalterex.app.core.modules.update.service;

import android.content.Context;

import app.bytes.Logger;
import app.bytes.NamedThread;
import app.download.FileUploader;
import app.error.CodedException;
import app.nvt.NvtUtils;
import app.util.AppUtils;
import app.util.CollectionUtils;
import app.util.GeneralUtils;
import app.util.StringUtils;
import app.util.UrlUtils;

import listener.UploadListener;
import listener.UploadListener2;

import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.AppInfo;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.db.UpdateNao;
import com.dalterex.app.core.modules.update.db.VersionDaoPlus;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.custom.Mstar833XUpdater;
import com.dalterex.app.core.modules.update.service.custom.MstarV2Updater;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;

import app.transport.parser.apitype1.MenuXmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateService extends AbsService {
    public final static String TAG = "UpdateService";

    /**
     * Source of the server's version list; when queryVersion returns null, checkVersion stops
     * without touching the local table.
     */
    public UpdateNao updateNao;
    /**
     * Local Version rows keyed by model; checkVersion writes them and the getNew methods read
     * them.
     */
    public VersionDaoPlus versionDao;
    /**
     * Created on the first uploadDevFw call and reused for later uploads.
     */
    private FileUploader fwUploader;

    /**
     * Set while updateDev runs, so a second call fails at once with code 2; the 833x and v2
     * branches and the finally block clear it again.
     */
    public boolean isUploading = false;

    /**
     * Update channel codes; getUpdateType chooses between FORMAL_VER and EXP_VER.
     */
    public static final int FORMAL_VER = 1;
    public static final int EXP_VER = 2;
    public static final int EXP_NIGHTLY = 3;
    public static final String DEV_UMODEL_SPLIT = "@@";

    @Override
    public void init() {
        // Only the stores are created here; initDelay then starts the first check, which needs
        // updateNao and versionDao to exist.
        versionDao = new VersionDaoPlus();
        updateNao = new UpdateNao();
    }

    @Override
    public void initDelay() {
        // Passing true makes the check run on a new thread even when this is already called off
        // the main thread.
        checkVersion(true);
    }

    @Override
    public void onDestroy() {

    }

    public UpdateService(Context context) {
        super(context);
    }

    public static int getUpdateType() {
        // Develop and beta builds both use the experimental channel; every other build uses the
        // formal one.
        if (AppInfo.isDevelopVersion()|| AppInfo.isBetaVersion()) {
            return EXP_VER;
        }
        return FORMAL_VER;
    }

    public static String getUpdateRegion() {
        String local = ConfigMgr.appInfo.curLocale.toString();
        Logger.warn(TAG, "getUpdateRegion local:" + local);
        // Locale strings starting with zh_CN, such as "zh_CN" or "zh_CN_#Hans", give "china"; any
        // other locale, including "zh_TW", gives "other".
        if (local.startsWith("zh_CN")) {
            return "china";
        }
        return "other";
    }

    /**
     * Works in two passes. A first check, or any call on the main thread, starts a worker thread
     * that re-enters with false. Only that re-entry, or a direct call from a background thread,
     * does the network and database work, so the main thread never blocks on it.
     */
    public void checkVersion(boolean isFirstCheck) {
        if (isFirstCheck || AppUtils.isMainThread()) {
            new NamedThread("UpdateService_checkVersion") {
                @Override
                public void vrun() {
                    checkVersion(false);
                }
            }.start();
            return;
        }

        List<Version> list = updateNao.queryVersion();
        if (list == null) {
            return;
        }

        //删除服务器端删除的版本
        List<Version> delList = versionDao.findAll();
        int delListSize = delList.size();
        for (int i = 0; i < delListSize; i++) {
            Version ver = delList.get(i);
            // Matching is by model only, so a server entry with the same model but a different
            // version keeps the row here; the loop below handles version changes.
            Version serverVer = CollectionUtils.findFirst(list, v -> {
                return v.model.equals(ver.model);
            });
            if (serverVer == null) {
                Logger.warn(TAG, "delete database version:" + ver);
                UrlUtils.deleteFile(ver.localPath);
                versionDao.delete(ver.getId());
            }
        }

        Version dbVer;
        int listSize = list.size();
        for (int i = 0; i < listSize; i++) {
            Version ver = list.get(i);
            // An existing row is looked up by model; when none exists a fresh Version is made, so
            // the server entry becomes a new row.
            dbVer = versionDao.findVersion(ver.model);
            if (dbVer == null) {
                dbVer = new Version();
            }

            //1.判断服务器上之前的记录下载路径与本地保存的是否一致,如果不一致，则下载路径已更改（删除本地资源信息）
            //2. 判断服务器端返回的版本号是否与本地数据库的版本号一致，不一致,则删除本地资源信息
            //3. 判断服务器端返回的MD5验证码是否一致，不一致，则删除本地资源信息
            if (!StringUtils.isEmpty(dbVer.localPath)) {
                boolean isNeedDeleteLocalInfo = false;
                if (!StringUtils.isEmpty(ver.downloadPath) && !ver.downloadPath.equalsIgnoreCase(dbVer.downloadPath)) {
                    isNeedDeleteLocalInfo = true;
                }
                if (!StringUtils.isEmpty(ver.version) && !ver.version.equalsIgnoreCase(dbVer.version)) {
                    isNeedDeleteLocalInfo = true;
                }
                // Checksums are compared ignoring case, so "ABC1" and "abc1" count as equal; an
                // empty server field never forces a delete.
                if (!StringUtils.isEmpty(ver.md5) && !ver.md5.equalsIgnoreCase(dbVer.md5)) {
                    isNeedDeleteLocalInfo = true;
                }

                // This is the path the file would have under the current download path; if the
                // saved path differs, ignoring case, the local file is also discarded.
                String newLocalPath = ver.getLocalPathByDownloadPath();
                if (!dbVer.localPath.equalsIgnoreCase(newLocalPath)) {
                    isNeedDeleteLocalInfo = true;
                }
                Logger.warn(TAG, "isNeedDeleteLocalInfo " + isNeedDeleteLocalInfo + " " + dbVer);
                if (isNeedDeleteLocalInfo) {
                    UrlUtils.deleteFile(dbVer.localPath);
                    // A null localPath marks the firmware as not downloaded; uploadDevFw builds
                    // its File from this field.
                    dbVer.localPath = null;
                }
            }
            // Server fields are copied onto the stored row rather than saving ver, so the row
            // found by model is the one written back.
            ver.copyServerData(dbVer);
            versionDao.save(dbVer);
        }
    }

    public Version getNewAppVersion() {
        Version version = versionDao.findVersion(DalterexSDK.appMode.getAppModel());
        // An empty installed version makes isLower true, so in that case any stored entry for this
        // app's model is returned.
        if (version != null && isLower(ConfigMgr.appInfo.appVersion, version.version)) {
            return version;
        }
        return null;
    }

    /**
     * Collects stored rows of categories 1, 4 and 5 and, for each row, scans the devices for a
     * matching model key. A device-model match ends the scan for that row whether or not the row
     * is added. An edog or radar match ends it only when the installed version is lower. Each row
     * is added at most once. Returns null for a null or empty device list, otherwise a list that
     * may be empty.
     */
    public List<Version> getNewDevVersion(List<Device> devList) {
        if (devList == null || devList.isEmpty()) {
            return null;
        }

        List<Version> tmpList = new ArrayList<>();
        List<Version> list = new ArrayList<>();

        List<Version> i = versionDao.findVersionsByCategory(1);
        if (i != null) {
            tmpList.addAll(i);
        }
        List<Version> ii = versionDao.findVersionsByCategory(4);
        if (ii != null) {
            tmpList.addAll(ii);
        }
        List<Version> iii = versionDao.findVersionsByCategory(5);
        if (iii != null) {
            tmpList.addAll(iii);
        }

        for (Version v : tmpList) {
            for (Device device : devList) {
                // A key is null when the brand or that model is empty; equals(null) is false, so
                // such a device cannot match that branch.
                String devUmodel = makeUpdateDeviceUmodel(device);
                String edogUmodel = makeUpdateEdogUmodel(device);
                String radarUmodel = makeUpdateRadarUmodel(device);
                if (v.getModel().equals(devUmodel)) {
                    // Device firmware is offered only from the exact starting version: OTA version
                    // "1.2" with oldversion "1.2" adds the row, while "1.1" or an empty OTA
                    // version does not.
                    if (StringUtils.isNotEmpty(device.getOtaVersion()) && device.getOtaVersion().equalsIgnoreCase(v.oldversion)) {
                        list.add(v);
                    }
                    break;
                } else if (v.getModel().equals(edogUmodel) && isLower(device.getEdogVersion(), v.version)) {
                    list.add(v);
                    break;
                } else if (v.getModel().equals(radarUmodel) && isLower(device.getRadarVersion(), v.version)) {
                    list.add(v);
                    break;
                }
            }
        }
        return list;
    }

    /**
     * True when curVer should be upgraded to newVer. An empty curVer counts as lower, even when
     * newVer is also empty; an empty newVer alone counts as not newer. Otherwise only a negative
     * compareVersions result gives true, so a result of 0 for equal versions gives false.
     */
    public static boolean isLower(String curVer, String newVer) {
        if (StringUtils.isEmpty(curVer)) {
            return true;
        }

        if (StringUtils.isEmpty(newVer)) {
            return false;
        }

        int c = GeneralUtils.compareVersions(curVer, newVer);
        Logger.warn(TAG, "isLower curVer = " + curVer + ",newVer = " + newVer + ",  CommonUtil.versionCompare rst = " + c);
        if (c >= 0) {
            return false;
        }
        return true;
    }

    private static String makeUpdateModel(String brand, String inerModel) {
        // If either part is empty, no key is made, and callers comparing against it find no match.
        if (StringUtils.isEmpty(brand) || StringUtils.isEmpty(inerModel)) {
            return null;
        }
        return brand + DEV_UMODEL_SPLIT + inerModel;
    }

    public static String makeUpdateDeviceUmodel(Device device) {
        return makeUpdateModel(device.getBrand(), device.getInnerModel());
    }

    public static String makeUpdateEdogUmodel(Device device) {
        return makeUpdateModel(device.getBrand(), device.getEdogModel());
    }

    public static String makeUpdateRadarUmodel(Device device) {
        return makeUpdateModel(device.getBrand(), device.getRadarModel());
    }

    /**
     * Returns false when another update is running or when the generic upload throws; the
     * dedicated updaters return their own result. On the generic path, true only means uploadDevFw
     * returned, and its boolean is not used. The real outcome reaches the listener through
     * onResult or onUpError.
     */
    public boolean updateDev(Device device, Version newVer, UploadListener listener) {
        if (isUploading) {
            Logger.warn(TAG, "uploading " + newVer.getModel());
            listener.onUpError(new UpdateException(2, "annother upload is working."));
            return false;
        }

        isUploading = true;
        // devType 2 devices that match neither branch below fall through to the generic upload.
        if (device.devType == 2) {
            //Mstar平台两个device的区分：
            //1. 833x: mstarDeviceid field contains "833x"
            //2. v2: sp is 'OULI' or 'KAIYI'
            if (!StringUtils.isEmpty(device.mstarDeviceid) && device.mstarDeviceid.toLowerCase().contains("833x")) {
                //1.all Mstar833x
                Mstar833XUpdater updater = new Mstar833XUpdater();
                boolean result = updater.updateDev(device, newVer, listener);
                // The flag is cleared here because this branch returns before reaching the try and
                // its finally block.
                isUploading = false;
                return result;
            } else if ("OULI".equalsIgnoreCase(device.sp) || "KAIYI".equalsIgnoreCase(device.sp)) {
                //2.all Mstar v2
                MstarV2Updater v2u = new MstarV2Updater();
                boolean result = v2u.updateDev(device, newVer, listener);
                isUploading = false;
                return result;
            }
        }

        //其它平台:通过deviceRouter获取上传地址
        try {
            uploadDevFw(device, newVer, new UploadListener2() {
                @Override
                public void onFinish(String filePath, String rsp) {
                    Logger.warn(TAG, "onFinish:" + filePath);
                    listener.onFinish(filePath, rsp);
                    // Old DB-1 devices get onResult(false, true) straight after the upload, with
                    // no further command.
                    if (UpdateUtils.isDb1OldVersion(device)) {
                        listener.onResult(false, true);
                    } else if (device.devType == 2) {
                        // The router is asked to finish the update for this category. The first
                        // onResult argument is false for devices that isUserRebootDevManual
                        // accepts.
                        AbsDeviceRouter deviceRouter = DalterexSDK.getModule(CameraService.class).deviceRouter;
                        if (deviceRouter != null) {
                            deviceRouter.doUpdateAfterSendPackage(device, newVer.getCategory());
                        }
                        listener.onResult(!UpdateUtils.isUserRebootDevManual(device), true);
                    } else if (device.devType == 1) {
                        // devType 1 replies to the upload in XML. Only command 3027 with status 0
                        // leads to the separate update command, and that command's own status must
                        // also be 0 for success.
                        MenuXmlParser parser = new MenuXmlParser();
                        XmlResponse response = (XmlResponse) parser.parse(rsp, 200);
                        long cmd = NvtUtils.getCmd(response);
                        long status = NvtUtils.getStatus(response);
                        Logger.warn(TAG, "cmd:" + cmd + ",status:" + status);
                        if (cmd == 3027L && status == 0) {
                            CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                            ApiResponse rsp2 = cameraService.cmdSender.sendUpateCmd(device);
                            if (rsp2.isSuccess() && rsp2 instanceof XmlResponse) {
                                XmlResponse cmdRsp = (XmlResponse) rsp2;
                                long status2 = NvtUtils.getStatus(cmdRsp);
                                if (status2 == 0) {
                                    listener.onResult(true, true);
                                } else {
                                    Logger.error(TAG, "ERROR 3013 status = " + status2);
                                    listener.onUpError(new UpdateException(4, "send cmd failed."));
                                }
                            } else {
                                Logger.error(TAG, "ERROR 3013 fault no = " + rsp2.code);
                                // Code 4120 is passed on as the error code with a timeout message;
                                // any other failure is reported as code 4.
                                if (rsp2.code == 4120) {
                                    listener.onUpError(new UpdateException(rsp2.code, "send cmd timeout."));
                                } else {
                                    listener.onUpError(new UpdateException(4, "send cmd failed."));
                                }
                            }
                        } else {
                            listener.onUpError(new UpdateException(4, "upload rejected."));
                        }
                    } else {
                        //其它更新方式成功
                        listener.onResult(true, true);
                    }
                }

                @Override
                public void onStart(long totalSize) {
                    listener.onStart(totalSize);
                }

                @Override
                public void onUploadSize(long count) {
                    listener.onUploadSize(count);
                }

                @Override
                public void onUpError(Exception e) {
                    listener.onUpError(e);
                }
            });
        } catch (Exception e) {
            listener.onUpError(e);
            return false;
        } finally {
            // Runs whether uploadDevFw returns or throws, so the flag is cleared on this path in
            // both cases.
            isUploading = false;
        }
        return true;
    }

    /**
     * Each early failure reports an UpdateException to the listener and returns false: code 1 for
     * a missing file, code 3 for no router or an empty URL. Otherwise the result of the uploader
     * is returned.
     */
    private boolean uploadDevFw(Device device, Version ver, UploadListener2 listener) throws CodedException {
        if (fwUploader == null) {
            fwUploader = new FileUploader();
        }

        // A null localPath makes new File throw NullPointerException, which the catch in updateDev
        // reports to the listener.
        final File file = new File(ver.localPath);
        if (!file.exists()) {
            listener.onUpError(new UpdateException(1, "the upload file is not exist."));
            return false;
        }

        AbsDeviceRouter deviceRouter = DalterexSDK.getModule(CameraService.class).deviceRouter;
        if (deviceRouter == null) {
            listener.onUpError(new UpdateException(3, "the upload url is empty."));
            return false;
        }

        String uploadUrl;
        // Old DB-1 devices use a fixed upload address instead of asking the router.
        if (UpdateUtils.isDb1OldVersion(device)) {
            uploadUrl = "http://192.168.1.254/FW96675A.bin";
        } else {
            uploadUrl = deviceRouter.getUploadUrl(device, ver.category);
        }

        if (StringUtils.isEmpty(uploadUrl)) {
            listener.onUpError(new UpdateException(3, "the upload url is empty."));
            return false;
        }

        // devApiType 2 uploads under an explicit file name, falling back to the local file's own
        // name when the router gives none.
        if (device.devApiType == 2) {
            String fileName = deviceRouter.getUploadFilename(device, ver.getCategory());
            if (StringUtils.isEmpty(fileName)) {
                fileName = file.getName();
            }
            return fwUploader.uploadWithFileName(uploadUrl, fileName, file, listener);
        }
        return fwUploader.uploadFile(uploadUrl, file, listener);
    }
}
