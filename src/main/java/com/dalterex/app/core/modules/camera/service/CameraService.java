/*
 * Manages the app's camera devices: the in-memory device list loaded from DeviceDaoPlus, discovery
 * of the device behind the phone's Wi-Fi, and connecting, disconnecting, switching work modes and
 * restoring record state. Each connection uses the router and API sender that SocCameraDetector
 * creates for the device type. deviceDiscover builds or updates a Device record and saves it.
 * deviceConnect then opens a router, starts the heartbeat and posts a connected event, and
 * deviceDisconnect tears that state down. init must run before initDelay, because initDelay reads
 * devDao.
 */
package com.dalterex.app.core.modules.camera.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.ICameraSevice;
import com.dalterex.app.core.modules.camera.db.DeviceCloudDaoPlus;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.RecordInfo;
import com.dalterex.libs.transport.model.ApiResponse;

import app.detect.SocCameraDetector;
import app.detect.SocDetectInfo;
import app.detect.SocUtils;

import app.device.jieli.CameraCommands;
import app.device.jieli.GoPlusManager;
import app.device.jieli.GoPlusUtils;

import app.jieli.JieliManager;

import app.mode.OemUtils;

import app.util.AppUtils;
import app.util.GeneralUtils;
import app.util.StringUtils;

import app.bytes.Logger;
import app.bytes.ThreadUtils;

import app.location.FixFilter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import async.BackgroundExecutor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

public class CameraService extends AbsService implements ICameraSevice {
    public static final int CAMERA_PHOTO_MODE = 0;
    public static final int CAMERA_MOVIE_MODE = 1;
    public static final int CAMERA_PLAYBACK_MODE = 2;
    public static final int CAMERA_SETTING_MODE = 3;
    /**
     * Static and shared by every instance; deviceDisconnect clears it.
     */
    public static Set<String> supportCmdSet = new HashSet<>();
    //******************** variables ********************
    /** 当前连接的设备 */
    public Device curConnectedDevice;

    /** 当前工作模式 */
    @WorkMode public int curWorkMode = CAMERA_MOVIE_MODE;

    /**
     * Loaded in initDelay ordered by access date. deviceDiscover inserts new devices at index 0,
     * and deviceDelete and getStickDevice treat index 0 as the fallback entry.
     */
    private List<Device> deviceList;
    private PhoneService phoneService;

    public AbsDeviceRouter deviceRouter = null;
    /**
     * Replaced on each connect attempt that gets past the already-connected check. Unlike
     * deviceRouter, deviceDisconnect does not null it.
     */
    public AbsDevApiSender cmdSender;
    /** 播放预览的视频是否在运行 */
    public boolean isPreviewRunning = false;
    /** 图片预览页的临时bitmap */
    public Bitmap cachePriviewBitmap;
    private SocCameraDetector socCameraDetector;
    /** 设备心跳保持机制 */
    private HeartbeatMgr heartbeatMgr;
    public DeviceDaoPlus devDao;
    public DeviceCloudDaoPlus devCloudDao;
    //******************************************************************************************************************
    //*********************************************** functions region begin ***********************************************
    //******************************************************************************************************************

    public CameraService(Context context) {
        super(context);
    }

    @Override
    public void init() {
        devDao = new DeviceDaoPlus();
        devCloudDao = new DeviceCloudDaoPlus();
        socCameraDetector = new SocCameraDetector();
        // HeartbeatMgr receives this service and must exist before setCurConnectDev,
        // setHearbeatEnable or deviceDisconnect run.
        heartbeatMgr = new HeartbeatMgr(this);
    }

    @Override
    public void initDelay() {
        phoneService = DalterexSDK.getModule(PhoneService.class);
        deviceList = devDao.getDevicesOrderByAccessDate();
        // Copies devType into devApiType for every cached device, because later branches in
        // connect, mode switching and preview restore test devApiType.
        for (Device item : deviceList) {
            item.devApiType = item.devType;
        }
    }

    public boolean isCurDevConnected() {
        return curConnectedDevice != null && curConnectedDevice.isConnected();
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        // Each of the three listed message ids disconnects the Device carried as the param, and
        // other ids are ignored. This runs on a background thread and relies on deviceDisconnect
        // being synchronized.
        switch (msg.msgId) {
            case 262145:
            case 262150:
            case 262658: {
                deviceDisconnect((Device) msg.param);
            }
            break;
        }
    }

    /**
     * 查找设备信息。
     * @param dev 被缓存的设备，为null时根据当前网络检测设备类型。
     */
    @Override
    public Device deviceDiscover(Device dev) {
        String curPhoneWifiSsid = ((PhoneService) DalterexSDK.getModule("module_phone")).netMgr.getValidConnectedSsid();
        int devType;
        SocDetectInfo socDetectInfo;
        if (dev != null) {
            // If the phone is on a different Wi-Fi than the cached device, an existing list entry
            // for the phone's SSID is returned without probing.
            if (!StringUtils.isEmpty(curPhoneWifiSsid) && !curPhoneWifiSsid.equals(dev.ssid)) {
                Device tmp = getExistDeviceBySsid(curPhoneWifiSsid);
                if (tmp != null) {
                    return tmp;
                }
            }
            socDetectInfo = socCameraDetector.detectDevice(dev);
        } else {
            // With no cached device, the type is guessed from the gateway IP and then probed.
            devType = socCameraDetector.getTypeByIp(AppUtils.getGatewayIp(context));
            socDetectInfo = socCameraDetector.detectSocType(devType);
        }
        devType = socDetectInfo.devType;
        // -1 means no camera was detected: every connected device in the list is disconnected and
        // null is returned.
        if (devType == -1) {
            for (Device item : deviceList) {
                if (item.isConnected()) {
                    deviceDisconnect(item);
                }
            }
            return null;
        }
        // The phone's SSID is preferred when the detected SSID is empty or either one contains the
        // other; for example, detected "CAM" with phone "CAM_5G" becomes "CAM_5G".
        if (!StringUtils.isEmpty(curPhoneWifiSsid)
                && (StringUtils.isEmpty(socDetectInfo.ssid)
                || curPhoneWifiSsid.contains(socDetectInfo.ssid)
                || socDetectInfo.ssid.contains(curPhoneWifiSsid))) {
            socDetectInfo.ssid = curPhoneWifiSsid;
        }

        String originSsid = dev == null ? null : dev.getSsid();
        // When detection yields an SSID different from the cached device's, an existing entry for
        // the new SSID is returned rather than rewriting the cached one.
        if (!StringUtils.isEmpty(originSsid) && !originSsid.equals(socDetectInfo.ssid)) {
            Device tmp = getExistDeviceBySsid(socDetectInfo.ssid);
            if (tmp != null) {
                return tmp;
            }
        }

        Device find = null;
        // Matches on both type and SSID, so the same SSID with a different type gets a new entry.
        for (Device item : deviceList) {
            if (socDetectInfo.devType == item.devType && item.ssid.equals(socDetectInfo.ssid)) {
                find = item;
                break;
            }
        }
        if (find == null) {
            find = new Device();
            find.devUuid = socDetectInfo.uuid;
            find.model = socDetectInfo.model;
            find.brand = socDetectInfo.brand;
            find.sp = socDetectInfo.sp;
            deviceList.add(0, find);
        } else {
            // A type-4 entry holding this fixed UUID has its UUID and BSSID blanked so they are
            // regenerated below, and it takes the detected model, brand and sp.
            if(find.devApiType == 4
                    && "f2dd3cd7-b026-40aa-aaf4-f6ea07376490".equalsIgnoreCase(find.devUuid)) {
                find.devUuid = "";
                find.bssid = "";
                find.model = socDetectInfo.model;
                find.brand = socDetectInfo.brand;
                find.sp = socDetectInfo.sp;
            } else if (!StringUtils.isEmpty(socDetectInfo.model)) {
                find.model = socDetectInfo.model;
                find.brand = socDetectInfo.brand;
            }
            if (!StringUtils.isEmpty(socDetectInfo.sp)) {
                find.sp = socDetectInfo.sp;
            }
        }
        if (!StringUtils.isEmpty(socDetectInfo.fwver)) {
            find.version = socDetectInfo.fwver;
        }
        int modePort = socCameraDetector.getPort(socDetectInfo.devType);
        String devIp = socCameraDetector.getDeviceIp(socDetectInfo.devType);
        // A missing UUID is generated from the list, SSID and IP, and then stands in for an empty
        // SSID and an empty BSSID.
        if (StringUtils.isEmpty(find.devUuid)) {
            find.devUuid = SocUtils.generateDeviceMac(deviceList, socDetectInfo.ssid, devIp);
        }
        if (StringUtils.isEmpty(socDetectInfo.ssid)) {
            socDetectInfo.ssid = find.devUuid;//SSID 返回为空时使用devUuid
        }
        SocUtils.prefixDevUuid(find, false);
        if (StringUtils.isEmpty(find.bssid)) {
            find.bssid = find.devUuid;
        }
        // The display name is the SSID run through truncateMiddle with a limit of 22.
        find.deviceName = GeneralUtils.truncateMiddle(socDetectInfo.ssid, 22);
        find.ssid = socDetectInfo.ssid;
        find.wifiPwd = socDetectInfo.password;
        find.devType = socDetectInfo.devType;
        find.devApiType = socDetectInfo.devType;
        find.mailSocketPort = modePort;
        find.ipAddrStr = devIp;
        find.appIp = AppUtils.getLocalIp(context);
        find.lastAccessDate = System.currentTimeMillis();
        // Saved and then made the stick device; setDeviceStick posts the list event only if the
        // device's weight was not already 1.
        devDao.save(find);
        setDeviceStick(find);
        return find;
    }

    @Override
    public void deviceConnect(Device dev) {
        // devApiType is reset from devType before any branch below reads it.
        dev.devApiType = dev.devType;
        // Connecting a different device first disconnects the current one; deviceDisconnect
        // returns at once for null or not-connected devices.
        if (dev != this.curConnectedDevice) {
            deviceDisconnect(this.curConnectedDevice);
        }
        Logger.info(TAG, "-deviceConnect-" + dev.ssid);
        dev.network = phoneService.netMgr.netConnMgr.getActiveNetwork();
        AbsDeviceRouter router = null;
        /**
         * 已经连接了设备
         */
        if (dev.isConnected() && dev.network != null) {
            dev.uCode = 0;
            return;
        } else {
            // A null router clears the device's network and ends the attempt.
            cmdSender = socCameraDetector.createApiSender(dev);
            router = socCameraDetector.createRouter(context, dev);
            if (router != null) {
                Logger.info(TAG, "-deviceConnect router-" + router.toString());
                if (dev.devApiType == 4) {
                    JieliManager.getInstance().updateDevice(dev);
                } else if (dev.devApiType == 7) {
                    GoPlusManager.getInstance().updateDevice(dev);
                }
                // connectDev reports through dev.uCode. Only a 0 makes this router current, clears
                // every other device's network and starts the heartbeat via setCurConnectDev.
                router.connectDev(dev, 0, true);
                if (dev.uCode == 0) {
                    deviceRouter = router;
                    for (Device d : deviceList) {
                        d.network = null;
                    }
                    dev.network = phoneService.netMgr.netConnMgr.getActiveNetwork();
                    setCurConnectDev(dev);
                } else {
                    dev.network = null;
                    return;
                }
            } else {
                dev.network = null;
                return;
            }
        }
        if(router != null) {
            router.getDevInfosWhenConnected(dev);
            router.shakeHandsDev(dev);
        }
        // After the handshake, a device that fails the version check is disconnected and marked
        // not connected, so the connected event is skipped.
        if(!SocUtils.isSupportedVersion(dev)) {
            Logger.warn(TAG, "not allow to use this app:" + DalterexSDK.appMode.name());
            deviceDisconnect(dev);
            dev.status.isConnected = false;
            return;
        }
        EventBus.getDefault().post(new CameraEBusMsg<>(263425, dev));
    }

    @Override
    public synchronized void deviceDisconnect(Device dev) {
        // Null or already-disconnected devices return at once, so repeated calls do nothing.
        if (dev == null || !dev.status.isConnected) {
            return;
        }
        if (deviceRouter != null && deviceRouter.udpSocketHandler != null)
            deviceRouter.udpSocketHandler.close();
        if (deviceRouter != null && deviceRouter.shakeHandler != null)
            deviceRouter.shakeHandler.stop();
        if (cmdSender != null) {
            // On the main thread, the sender's disconnect call is handed to BackgroundExecutor; on
            // other threads it runs inline.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                BackgroundExecutor.execute(() -> cmdSender.setUserDisconnect(dev));
            } else {
                cmdSender.setUserDisconnect(dev);
            }
        }
        ((AlbumService)DalterexSDK.getModule("module_album")).remoteResService.downloadKeeper.pauseAndWait();
        // Heartbeat and device status are cleared before the disconnected event is posted, so
        // subscribers see the cleared status.
        heartbeatMgr.stop(dev);
        dev.clearStatus();
        deviceRouter = null;
        EventBus.getDefault().post(new CameraEBusMsg<>(263426, dev));

        Logger.info(TAG, "device is disconnected:" + dev.ssid);
        // Resets per-connection state: supported commands, live GPS points, the current device,
        // the setting table, and the work mode, which returns to movie.
        supportCmdSet.clear();
        FixFilter.liveCheckGpsPointList.clear();
        curConnectedDevice = null;
        curWorkMode = CAMERA_MOVIE_MODE;
        if (DalterexSDK.settingTable != null) {
            DalterexSDK.settingTable.clear();
        }

        if (cachePriviewBitmap != null && !cachePriviewBitmap.isRecycled()) {
            cachePriviewBitmap.recycle();
        }
        cachePriviewBitmap = null;
    }

    @Override
    public boolean isDeviceNetworkConnected(String ssid) {
        // Compares the system's current SSID, with quotes trimmed, against the argument; an empty
        // argument returns false.
        if (StringUtils.isEmpty(ssid)) {
            return false;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo winfo = wifiManager.getConnectionInfo();
        return winfo != null && !StringUtils.isEmpty(winfo.getSSID()) && StringUtils.trimQuotes(winfo.getSSID()).equals(ssid);
    }

    /**
     * 拍摄照片
     * @param dev 目标设备
     * @return 设备的应答
     */
    public ApiResponse takePhoto(Device dev) {
        // Needs deviceRouter, which a successful deviceConnect sets and deviceDisconnect nulls.
        return deviceRouter.takePhoto(dev, curWorkMode);
    }

    /**
     * 切换摄像头
     * @param dev 目标设备
     */
    public int switchCamera(Device dev) {
        return deviceRouter.switchCamera(dev);
    }

    /**
     * 切换设备工作模式，阻塞式。切换前最多等待10秒，直到预览停止运行。
     */
    public synchronized boolean swithchWorkMode(Device dev, int targetWorkMode) {
        // Asking for the current mode returns true without contacting the device. Type 1 devices
        // refuse to switch when the SD card check fails.
        if (targetWorkMode == curWorkMode) {
            return true;
        }
        if (dev.devApiType == 1) {
            if (!dev.status.isSDCardOk()) {
                return false;
            }
        }
        int timeout = 0;
        // Polls every 300 ms while the preview runs. After 34 polls the timeout reaches 10200, so
        // isPreviewRunning is forced false and the switch goes ahead anyway.
        while (timeout < 10000 && isPreviewRunning) {
            ThreadUtils.sleep(300L);
            timeout += 300;
            Logger.info(TAG, "wait player task pool: " + timeout);
        }
        if (timeout >= 10000) {
            isPreviewRunning = false;
            Logger.error(TAG, "wait player task pool timeout !");
        }
        // Switching to movie mode first pauses the album download keeper and stops camera
        // downloads, waiting for both.
        if (targetWorkMode == CAMERA_MOVIE_MODE) {
            ((AlbumService)DalterexSDK.getModule("module_album")).remoteResService.downloadKeeper.pauseAndWait();
            ((AlbumService)DalterexSDK.getModule("module_album")).cameraDownloadMgr.stopDownloadAndWait();
        }
        Logger.info(TAG, "[start] to switch mode to " + targetWorkMode + ",current mode is:" + curWorkMode);
        boolean result = _swithchWorkMode(dev, targetWorkMode);
        Logger.info(TAG, "[end] to switch mode to " + targetWorkMode + ", is success:" + result);
        return result;
    }

    public synchronized void updatePreviewCachedBitmap(Bitmap bmp) {
        // Null is ignored. Otherwise the old bitmap is recycled before being replaced, so a bitmap
        // handed in earlier must not be used after a newer one is passed.
        if (bmp != null) {
            if (cachePriviewBitmap != null && !cachePriviewBitmap.isRecycled()) {
                cachePriviewBitmap.recycle();
            }
            cachePriviewBitmap = bmp;
        }
    }


    private boolean _swithchWorkMode(Device dev, int targetWorkMode) {
        // curWorkMode changes, and the mode event posts, only when the router returns code 0.
        if (deviceRouter.setMediaWorkMode(dev, targetWorkMode).code == 0) {
            this.curWorkMode = targetWorkMode;
            EventBus.getDefault().post(new CameraEBusMsg<Integer>(265489, this.curWorkMode));
            return true;
        }
        return false;
    }

    public void backToPreviewUI() {
        Device dev = this.curConnectedDevice;
        if (dev == null) {
            return;
        }
        // In photo or movie mode no switch is made. Otherwise type 7 devices switch to the
        // GoPlusUtils mapping of the current capture or record mode and then pause 300 ms, and
        // other devices switch to movie mode.
        boolean isNoNeedSwitchMode = curWorkMode == CAMERA_MOVIE_MODE || curWorkMode == CAMERA_PHOTO_MODE;
        Logger.info(TAG, "back to preview ui ,isNoNeedSwitchMode:" + isNoNeedSwitchMode + ",dev.devApiType:" + dev.devApiType);
        if (!isNoNeedSwitchMode) {
            if(dev.devApiType == 7) {
                swithchWorkMode(dev, GoPlusUtils.mapMediaMode(CameraCommands.curCaptureOrRecordMode, false));
                ThreadUtils.sleep(300L);
            } else {
                swithchWorkMode(dev, CAMERA_MOVIE_MODE);
            }
        }
        // Reads the record status before the UI shows. Gomoto-family devices then have
        // uiHistoryStatus forced to REC_ON.
        cmdSender.getMediaRecordStatus(dev);
        if (OemUtils.isGomotoFamily(dev)) {
            dev.recordInfo.uiHistoryStatus = RecordInfo.REC_ON;
        }
        //先于ui层显示前，获取rec状态，让ui知晓是否显示录像状态
        if (dev.recordInfo.uiHistoryStatus != RecordInfo.REC_UI_HISTORY_STATUS_INIT &&
                dev.recordInfo.uiHistoryStatus != (dev.recordInfo.isStarted ? RecordInfo.REC_ON : RecordInfo.REC_OFF)) {
            Logger.warn(TAG, "player resume rec status 1");
            ApiResponse response = cmdSender.setMediaRecordStatus(dev, dev.recordInfo.uiHistoryStatus == 1 ? true : false);
            if (!response.isSuccess()) {
                ThreadUtils.sleep(300L);
                response = cmdSender.setMediaRecordStatus(dev, dev.recordInfo.uiHistoryStatus == 1 ? true : false);
            }
            if (response.isSuccess()) {
                EventBus.getDefault().post(new CameraEBusMsg<Boolean>(264449, dev.recordInfo.isStarted));
            }
        }
        // The saved status is consumed: it is reset whether or not the restore ran or succeeded.
        dev.recordInfo.uiHistoryStatus = RecordInfo.REC_UI_HISTORY_STATUS_INIT;
        Logger.warn(TAG, "player resume rec status 2");
    }

    private void setCurConnectDev(Device dev) {
        Logger.info(TAG, "setCurConnectDev dev = " + ((dev != null) ? dev.deviceName : "null"));
        this.curConnectedDevice = dev;
        // The heartbeat starts as soon as a device becomes current.
        heartbeatMgr.start(dev);
    }

    @Override
    public void setHearbeatEnable(boolean enable) {
        // With no current device this does nothing; the two-argument overload can target any
        // device.
        if (this.curConnectedDevice == null) {
            return;
        }
        if (enable) {
            heartbeatMgr.start(this.curConnectedDevice);
        } else {
            heartbeatMgr.stop(this.curConnectedDevice);
        }
    }

    @Override
    public void setHearbeatEnable(Device dev, boolean enable) {
        if (enable) {
            heartbeatMgr.start(dev);
        } else {
            heartbeatMgr.stop(dev);
        }
    }

    @Override
    public void onDestroy() {
        heartbeatMgr.destroy();
        if (cachePriviewBitmap != null) {
            cachePriviewBitmap.recycle();
            cachePriviewBitmap = null;
        }

    }

    @Override
    public List<Device> getDeviceList() {
        return deviceList;
    }

    @Override
    public Device getLastConnectedDev() {
        // Reads the database, not the in-memory list.
        return this.devDao.getLastAccessedDevice();
    }

    private Device getExistDeviceBySsid(String ssid) {
        if (deviceList != null && deviceList.size() > 0) {
            for (Device d : deviceList) {
                // Returns the first entry with a non-empty SSID equal to the argument, or null.
                if (!StringUtils.isEmpty(d.ssid) && d.ssid.equals(ssid)) {
                    return d;
                }
            }
        }
        return null;
    }

    public Device getDeviceOfCurWiFi() {
        if (deviceList == null || deviceList.isEmpty()) {
            return null;
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null && !StringUtils.isEmpty(wifiInfo.getSSID())) {
            // Quotes are trimmed from the reported SSID before it is compared with stored SSIDs.
            String curWifi = StringUtils.trimQuotes(wifiInfo.getSSID());
            if (!StringUtils.isEmpty(curWifi)) {
                for (Device dev : deviceList) {
                    if (curWifi.equals(dev.ssid)) {
                        Logger.info(TAG, "find cur device:" + dev.deviceName + ", for phone connected wifi:" + curWifi);
                        return dev;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 删除指定设备
     * @param dev 被删除的设备
     */
    @Override
    public void deviceDelete(Device dev) {
        // A connected device is disconnected before it is removed from the list, the device table
        // and the cloud table.
        if (dev.isConnected()) {
            deviceDisconnect(dev);
        }
        deviceList.remove(dev);
        devDao.delete(dev.id);
        devCloudDao.deleteDeviceCloudByUuid(dev.devUuid);
        // If the deleted device carried weight, the new first entry gets weight 1 and is saved so
        // that a stick device remains.
        if(dev.weight > 0 && !deviceList.isEmpty()) {
            deviceList.get(0).weight = 1;
            devDao.save(deviceList.get(0));
        }
        EventBus.getDefault().post(new CameraEBusMsg<>(264705, dev));
    }

    public Device getStickDevice() {
        if(deviceList == null || deviceList.isEmpty()) {
            return null;
        }
        // Returns the highest-weight device. Ties keep the earlier entry, so when all weights are
        // equal the first entry wins.
        Device targetDv = deviceList.get(0);
        for(Device e : deviceList) {
            if(e.weight > targetDv.weight) {
                targetDv = e;
            }
        }
        return targetDv;
    }

    public synchronized void setDeviceStick(Device dev) {
        // An already-stick device causes no save and no event. Otherwise every weight is zeroed,
        // this device is set to 1, the whole list is saved and the list event is posted.
        if(dev.weight == 1) {
            return;
        }
        for(Device e : deviceList) {
            e.weight = 0;
        }
        dev.weight = 1;
        devDao.save(deviceList);
        EventBus.getDefault().post(new CameraEBusMsg<>(264705, dev));
    }

    public String getCamerasInfo() {
        StringBuilder sb = new StringBuilder();
        for(Device dv : getDeviceList()) {
            sb.append(dv.toString());
            sb.append("\n\n");
        }
        return sb.toString();
    }

    /**
     * Source-retention marker applied to curWorkMode; it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WorkMode {
    }
}
