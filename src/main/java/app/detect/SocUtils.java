/*
 * Gathers device-decision helpers: whether a device is allowed, blocked, supported or in
 * compatibility mode, which network type and capabilities it has, how its uuid, SSID and MAC are
 * normalized, and which host address reaches the camera. Most checks combine fields of a Device
 * with the global DalterexSDK.appMode, so the same device can answer differently under different
 * app modes. Several helpers look up CameraService or PhoneService through DalterexSDK.getModule.
 * parseCapability writes into both the device's capacity and the shared AppMode orientation state.
 */
package app.detect;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.handler.MacHandler;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCap;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.TransportDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.camera.mstar.DeviceModelDetector;
import app.util.StringUtils;
import app.device.jieli.CameraCommands;
import app.bytes.FileUtils;
import app.bytes.Logger;
import app.jieli.JieliManager;
import app.jieli.JieliUtils;
import app.mode.OemUtils;

public class SocUtils {

    /**
     * A null device counts as allowed. A device is refused when its sp equals the listed value
     * (ignoring case), or when the app mode is AppMode.papago and devApiType is 3; every other
     * device passes.
     */
    public static boolean isAllowedDevice(Device dev) {
        if (dev == null) {
            return true;
        }

        String sp = dev.sp;
        if (!StringUtils.isEmpty(sp)) {
            if (sp.equalsIgnoreCase("JUNTAIDA")) {
                return false;
            }
        }

        if (DalterexSDK.appMode == AppMode.papago) {
            if (3 == dev.devApiType) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true for null and for most devices. It returns false for the four listed model
     * names, for special-series devices other than f790s and i860w, and for devices with the
     * listed sp whose ouliCode begins with '0'.
     */
    public static boolean isBlockedModel(Device dev) {
        if (dev == null) {
            return true;
        }

        String model = dev.getModel();

        if (!StringUtils.isEmpty(model)) {
            if (model.equalsIgnoreCase("f986x")
                    || model.equalsIgnoreCase("f986w")
                    || model.equalsIgnoreCase("f990x")
                    || model.equalsIgnoreCase("f990w")
            ) {
                return false;
            }
        }

        // isSpecialSeries covers s979w, s975w, i750w, f790s and the i860 family, so only f790s and
        // i860w continue past this test.
        if (SocModels.isSpecialSeries(dev)) {
            if (!OemUtils.isModelIn(dev, "f790s", "i860w")) {
                return false;
            }
        }

        String sp = dev.getSp();
        if (!StringUtils.isEmpty(sp)) {
            if (sp.equalsIgnoreCase("OULI")) {
                // ouliCode is a static field of DeviceModelDetector, so this test reads shared
                // state rather than a field of dev.
                String ouliCode = DeviceModelDetector.ouliCode;
                if (!StringUtils.isEmpty(ouliCode)) {
                    char first = ouliCode.charAt(0);
                    if (first == '0') {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Looks for any device with devType 7. A missing service, a null list or an empty list gives
     * false.
     */
    public static boolean hasStickDevice() {
        CameraService camSvr = DalterexSDK.getModule(CameraService.class);
        if (camSvr != null) {
            List<Device> devices = camSvr.getDeviceList();
            if (devices != null && !devices.isEmpty()) {
                for (Device devInfo : devices) {
                    if (devInfo.devType == 7) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * In two app-mode groups the stick device must have the listed model. The hpmizhi test comes
     * afterwards and returns true even when there is no service and no stick device.
     */
    public static boolean isSpecialStickApp() {
        CameraService camSvr = DalterexSDK.getModule(CameraService.class);
        if (camSvr != null) {
            Device dev = camSvr.getStickDevice();
            if (dev != null) {
                String model = dev.getModel();
                if (DalterexSDK.appMode == AppMode.xiaoshuai || DalterexSDK.appMode == AppMode.yilu) {
                    if ("H2980II".equalsIgnoreCase(model)) {
                        return true;
                    }
                } else if (DalterexSDK.appMode == AppMode.pasens) {
                    if ("m6a".equalsIgnoreCase(model)) {
                        return true;
                    }
                }
            }
        }

        if (DalterexSDK.appMode == AppMode.hpmizhi) {
            return true;
        }

        return false;
    }

    /**
     * Matches the extension against mov, avi and ts, ignoring case; under AppMode.papago every
     * name is rejected.
     */
    public static boolean isVideoFileName(String fileName) {
        String suffix = FileUtils.getSuffix(fileName);

        if (DalterexSDK.appMode == AppMode.papago) {
            return false;
        }

        return suffix.equalsIgnoreCase("mov") || suffix.equalsIgnoreCase("avi") || suffix.equalsIgnoreCase("ts");
    }

    public static boolean isSpecialDevice(Device curDev) {
        // && binds tighter than ||, so this reads as isSpecialStickApp() or (curDev non-null and
        // devType 8). A null curDev makes only the right side false.
        return isSpecialStickApp() || curDev != null && curDev.devType == 8;
    }

    /**
     * Starts false and branches on devApiType. Type 7, and type 1 with the listed brand, return at
     * once and skip the sp and app-mode rules at the end. Types 4 and 2 fall through to those
     * rules, where the listed pasens-mode models or the listed sp force the result to true.
     */
    public static boolean isCompatibilityMode(Device mCurDev) {
        String sp = mCurDev.getSp();
        String model = mCurDev.getModel();
        boolean isCompatibilityMode = false;

        int apiType = mCurDev.devApiType;
        if (apiType == 4) {
            if (JieliManager.getInstance().rtsConfig != null
                    && JieliManager.getInstance().rtsConfig.getNetType() == 1) {
                isCompatibilityMode = true;
            }
        } else if (apiType == 2) {
            // Operator precedence groups this as: an empty brand, or (a brand that is neither
            // listed value and an app mode that is neither of the two listed modes), or the listed
            // model. Example: an empty brand under AppMode.papago still gives true.
            isCompatibilityMode = StringUtils.isEmpty(mCurDev.getBrand())
                    || !mCurDev.getBrand().equals("WJC")
                    && !mCurDev.getBrand().equals("pasens")
                    && AppMode.feichang != DalterexSDK.appMode
                    && AppMode.papago != DalterexSDK.appMode

                    || !StringUtils.isEmpty(model) && model.equalsIgnoreCase("C029HM");

            if (!StringUtils.isEmpty(sp)) {
                if ("OULI".equalsIgnoreCase(sp)) {
                    String ouliCode = DeviceModelDetector.ouliCode;
                    // Replaces the earlier result. It is true unless ouliCode has at least 24
                    // characters and the one at index 23 is '1'. Example: a 24-character code
                    // ending in '1' gives false, while a 23-character code gives true.
                    isCompatibilityMode = StringUtils.isEmpty(ouliCode) || ouliCode.length() < 24 || ouliCode.charAt(23) != '1';
                    // Runs after the ouliCode test, so this model and mode pair overrides it.
                    if (!StringUtils.isEmpty(model) && DalterexSDK.appMode == AppMode.hpmizhi && model.equalsIgnoreCase("x3")) {
                        isCompatibilityMode = false;
                    }
                } else if ("LELIAN".equalsIgnoreCase(sp)) {
                    isCompatibilityMode = false;
                }
            }
        } else if (apiType == 7) {
            isCompatibilityMode = CameraCommands.previewMode == 0;
            return isCompatibilityMode; // 手机端识别兼容模式标志
        } else if (apiType == 1) {
            if ("BD".equals(mCurDev.brand)) {
                return true;
            }
        }
        // Reached for every api type except 7 and the type-1 case that returned early.
        if (AppMode.pasens == DalterexSDK.appMode && !StringUtils.isEmpty(model)) {
            if (model.equalsIgnoreCase("m6a") || model.equalsIgnoreCase("g13max")) {
                isCompatibilityMode = true;
            }
        }

        if (!StringUtils.isEmpty(sp)) {
            if (sp.equalsIgnoreCase("MEIXIN")) {
                isCompatibilityMode = true;
            }
        }

        return isCompatibilityMode;
    }

    /**
     * on and off are returned unchanged, keeping their case; any other v becomes menu_ plus s, an
     * underscore and v. Example: s = res and v = high give menu_res_high. v must not be null.
     */
    public static String buildMenuKey(String s, String v) {
        if (v.equalsIgnoreCase("on") || v.equalsIgnoreCase("off")) {
            return v;
        }

        return "menu_" + s + "_" + v;
    }

    /**
     * In hpmizhi, fitcamx and wuling modes the front view is never hidden. In the three listed
     * modes, an exact V12S match (ignoring case) shows the view before the series tests run.
     * Everywhere else the view is hidden when front viewing is off or devType is 1.
     */
    public static boolean isFrontViewHidden(Device mCurDev) {
        boolean hidden = false;

        if (AppMode.hpmizhi != DalterexSDK.appMode
                && AppMode.fitcamx != DalterexSDK.appMode
                && AppMode.wuling != DalterexSDK.appMode) {
            if (OemUtils.isAppMode(AppMode.mufuvideo, AppMode.gomotoplus, AppMode.gomoto)) {
                if ("V12S".equalsIgnoreCase(mCurDev.model)) {
                    hidden = false;
                } else {
                    hidden = SocModels.isM550Series(mCurDev) || SocModels.isV12Series(mCurDev);
                }
            } else {
                hidden = !mCurDev.params.isViewedFront() || mCurDev.devType == 1;
            }
        }

        return hidden;
    }

    /**
     * Adds the model and an underscore in front of devUuid unless devUuid already starts with the
     * model (a case-sensitive check), so calling it twice changes nothing. Example: model m600 and
     * uuid abc give m600_abc. An empty model or uuid leaves the device untouched.
     */
    public static void prefixDevUuid(Device dev, boolean shouldSave) {
        //若uuid没有model的前缀，增加前缀
        if (!StringUtils.isEmpty(dev.model)) {
            if (!StringUtils.isEmpty(dev.devUuid)
                    && !dev.devUuid.startsWith(dev.model)) {
                dev.devUuid = dev.model + "_" + dev.devUuid;

                // Saves the changed device only when shouldSave is set and the id is above 0;
                // otherwise the change stays in memory.
                if (shouldSave) {
                    if (dev.getId() > 0) {
                        CameraService camSvr = DalterexSDK.getModule(CameraService.class);
                        if (camSvr != null) {
                            camSvr.devDao.save(dev);
                        }
                    }
                }
            }
        }
    }

    /**
     * Cuts the text at the first $ when it is not the first character, then keeps what comes
     * before the first @. Example: CAM_01$x@y becomes CAM_01.
     */
    public static String cleanSsid(Device srcDev, String ssid) {
        if (!StringUtils.isEmpty(ssid)) {
            int len = ssid.indexOf('$');
            if (len > 0) {
                ssid = ssid.substring(0, len);
            }

            if (ssid.contains("@")) {
                ssid = ssid.split("@")[0];
            }
        }

        return ssid;
    }

    /**
     * Removes every underscore and parses the first 14 characters with sdf. At least 14 characters
     * must remain, because substring throws otherwise and the catch covers only ParseException. A
     * parse failure is logged and the current time is returned instead.
     */
    public static long parseTimestamp(String fileName, SimpleDateFormat sdf) {
        fileName = fileName.replace("_", "");
        fileName = fileName.substring(0, 14);
        long filetime;
        try {
            Date date = sdf.parse(fileName);
            filetime = date.getTime();

        } catch (ParseException e) {
            Logger.exception("SocUtils", e);
            filetime = System.currentTimeMillis();
        }

        return filetime;
    }

    /**
     * Tries the MAC found for the IP address first, then one derived from the SSID. Only when both
     * are empty does it build the IMEI, an underscore and n. n starts at a random value from 10000
     * to 99999 and increases by one until no device in devList has that bssid. Example: if
     * IMEI_42000 is taken, the next try is IMEI_42001.
     */
    public static String generateDeviceMac(List<Device> devList, String ssid, String ipAddr) {

        String devMac = MacHandler.getMacByIpAddress(ipAddr);
        if (StringUtils.isEmpty(devMac)) {
            devMac = MacHandler.getMacFromSSID(ssid);

            if (StringUtils.isEmpty(devMac)) {
                int rand = (int) ((Math.random() * 9 + 1) * 10000);
                do {
                    PhoneService phoneSvr = DalterexSDK.getModule(PhoneService.class);
                    String imei = phoneSvr.getImei();
                    devMac = imei + "_" + rand++;
                    Device foundDev = findDeviceByBssid(devList, devMac);
                    if (foundDev == null) {
                        break;
                    }
                } while (true);
            }
        }

        return devMac;
    }

    /**
     * Returns the first device whose bssid equals devMac exactly, or null. devMac must not be
     * null, since equals is called on it.
     */
    public static Device findDeviceByBssid(List<Device> devList, String devMac) {
        Device foundDev = null;
        for (Device d : devList) {
            if (devMac.equals(d.bssid)) {
                foundDev = d;
                break;
            }
        }

        return foundDev;
    }

    public static String getHostIp(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            DhcpInfo dhcpInfo = wm.getDhcpInfo();
            String ip = Formatter.formatIpAddress(dhcpInfo.serverAddress);

            if (!StringUtils.isEmpty(ip) && !ip.equals("0.0.0.0")) {
                return ip;
            }
        } catch (Exception e) {
            Logger.i("SocUtils", "getHostIp.getDhcpInfo", e);
        }

        try {
            WifiInfo winfo = wm.getConnectionInfo();
            if (winfo != null) {
                String ip = Formatter.formatIpAddress(winfo.getIpAddress());
                if (!StringUtils.isEmpty(ip) && !ip.equals("0.0.0.0")) {
                    int pos = ip.lastIndexOf('.');
                    ip = ip.substring(0, pos) + ".1";
                    return ip;
                }
            }
        } catch (Exception e) {
            Logger.i("SocUtils", "getHostIp.WifiInfo", e);
        }
        return null;
    }

    /**
     * Takes the first matching case: a restricted device gives 9, and api type 4 gives 1 only when
     * the rts config net type is 0, else 12. devType 7 gives 8, and anything else gives 10.
     */
    public static int getNetworkType(Device dev) {
        int type = 12;

        if (isRestrictedDevice(dev)) {
            type = 9;
        } else if (dev.devApiType == 4) {
            if (JieliManager.getInstance().rtsConfig != null
                    && JieliManager.getInstance().rtsConfig.getNetType() == 0) {
                type = 1;
            } else {
                type = 12;
            }
        } else if (dev.devType == 7) {
            type = 8;
        } else {
            type = 10;
        }

        return type;
    }

    /**
     * Reads one digit flag per position: 0 gps, 1 orientation, 2 park album, 3 lock video, 4
     * lock-video delete, 5 snap screen, 6 playback type, 7 snapshot, 8 wifi modify, 9 copy file,
     * 10 video download type. A shorter string sets only its leading fields. Example: 10 sets gps
     * to 1 and, because index 1 is not '1', keeps the restored orientation.
     */
    public static void parseCapability(Device mCurDev, String strCapability) {
        Logger.w("SocUtils", "capability:" + strCapability);
        // A null or empty string leaves capacity, devCapabilityStr and orientation untouched.
        if (StringUtils.isEmpty(strCapability)) {
            return;
        }

        strCapability = strCapability.trim();
        int length = strCapability.length();

        DeviceCap devCapability = mCurDev.capacity;
        devCapability.devCapabilityStr = strCapability;

        try {
            if (length > 0) {
                devCapability.gps = Integer.parseInt(strCapability.substring(0,
                        1));
            }

            // Restore the saved orientation, then apply the second capability flag
            AppMode curApp = DalterexSDK.appMode;
            // Restoring first undoes the override from an earlier call, so a device without the
            // flag gets the saved orientation back.
            if (curApp.savedOrientation != -1) {
                curApp.orientation = curApp.savedOrientation;
            }

            if (length > 1) {
                char c = strCapability.charAt(1);
                if (c == '1') {
                    // Saves the orientation only while nothing is saved yet, so a repeated
                    // override never stores the forced 1 as the original.
                    if (curApp.savedOrientation == -1) {
                        curApp.savedOrientation = curApp.orientation;
                    }

                    curApp.orientation = 1;
                }
            }

            if (length > 2) {
                devCapability.cameraParkAlbum = Integer
                        .parseInt(strCapability.substring(2, 3));
            }

            if (length > 3) {
                devCapability.canLockVideo = Integer.parseInt(strCapability
                        .substring(3, 4));
            }

            if (length > 4) {
                devCapability.cannotDeleteLockVideo = Integer
                        .parseInt(strCapability.substring(4, 5));
            }

            if (length > 5) {
                devCapability.snapScreen = Integer.parseInt(strCapability
                        .substring(5, 6));
            }

            if (length > 6) {
                devCapability.playbackType = Integer.parseInt(strCapability
                        .substring(6, 7));
            }

            if (length > 7) {
                devCapability.snapshot = Integer.parseInt(strCapability
                        .substring(7, 8));
            }

            // 修改wifi
            if (length > 8) {
                devCapability.wifiInfoModify = Integer.parseInt(strCapability
                        .substring(8, 9));
            }

            // 文件复制
            if (length > 9) {
                devCapability.copyFile = Integer.parseInt(strCapability
                        .substring(9, 10));
            }

            if (length > 10) {
                devCapability.videoDownType = Integer.parseInt(strCapability
                        .substring(10, 11));
            }
        } catch (Exception e) {
            // Reached when a parsed position holds a non-digit. Fields set before that position
            // keep their new values, and later ones keep their old values.
            Logger.error("SocUtils", "capability is invalid:" + e.getMessage());
        }

    }

    public static int getTimeoutSeconds(Device dev) {
        int timeout = 30;
        return timeout;
    }

    public static boolean isExcludedDevice(Device dev) {
        boolean excluded = false;
        return excluded;
    }

    /**
     * Only AppMode.feichang limits versions. There the trimmed, lower-cased version must start
     * with fc, dvr, dch or sunlink, and an empty version fails.
     */
    public static boolean isSupportedVersion(Device dev) {
        if (AppMode.feichang == DalterexSDK.appMode) {
            String version = dev.getVersion();
            if (!StringUtils.isEmpty(version)) {
                version = version.toLowerCase().trim();

                return version.startsWith("fc") || version.startsWith("dvr") || version.startsWith("dch") || version.startsWith("sunlink");
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * True only for devType 2 outside the three listed modes. devType 8 passes isRecorderType but
     * is set to false by the else branch.
     */
    public static boolean isSupportedCamera(Device dev) {
        boolean supported = isRecorderType(dev);
        if (dev.devType == 2) {
            if (supported
                    && OemUtils.isAppMode(AppMode.mufuvideo, AppMode.gomotoplus, AppMode.gomoto)
            ) {
                supported = false;
            }
        } else {
            supported = false;
        }
        return supported;
    }

    public static boolean isExcludedModel(Device dev) {
        return false;
    }

    public static boolean isNotRobotMode() {
        AppMode curAppMode = DalterexSDK.appMode;
        return AppMode.honourrobot != curAppMode && AppMode.looking != curAppMode;
    }

    /**
     * Only under AppMode.lingjing can this return false, and only for model JL5601 (ignoring
     * case).
     */
    public static boolean isNotLingjingModel(Device dev) {
        if (DalterexSDK.appMode == AppMode.lingjing) {
            String model = dev.model;
            if (!StringUtils.isEmpty(model) && model.equalsIgnoreCase("JL5601")) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    public static boolean isLegacyRecorder(Device dev) {
        return false;
    }

    /**
     * Needs a V70-series device whose current video quality name contains 60fps in any case;
     * missing quality info gives false.
     */
    public static boolean supports60fps(Device dev) {
        boolean supported = false;
        if (SocModels.isV70Series(dev)) {
            DeviceParamInfo.RecordResolutionInfo resInfo = dev.params.videoGraphicQC;
            if (resInfo != null) {
                String name = resInfo.name.toLowerCase();
                supported = name.contains("60fps");
            }
        }
        return supported;
    }

    public static boolean isOtherDevice(Device dev) {
        return false;
    }

    /**
     * True for the two listed pairs, one matched as model and sp, the other as model and brand.
     * The result is logged on every call.
     */
    public static boolean isLargeBufferPreview(Device dev) {
        boolean res = dev.isSameModelAndSp("CarDVL", "LELIAN")
                || dev.isSameModelAndBrand("F222", "PAPAGO");

        Logger.w("SocUtils", "isMaxLargeBufferPreview: " + res);
        return res;
    }

    public static boolean isSpecialModelFlag(Device dev) {
        return false;
    }

    public static boolean isMultiChannelDevice(Device dev) {
        return dev.devType == 9 || dev.devApiType == 8;
    }

    /**
     * The families whose devices report their cameras (camera count and switching): NVT, MStar,
     * HiSilicon, JieLi, Huiying and the attr family.
     */
    public static boolean isMultiCamSupported(Device dev) {
        switch (dev.devApiType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 9:
            case 10:
                return true;
            default:
                return false;
        }
    }

    public static boolean isRecorderType(Device dev) {
        if (dev == null) return false;
        if (dev.devType == 2) {
            return true;
        }

        if (dev.devType == 8) {
            return true;
        }

        return false;
    }

    /**
     * Compares PhoneService's system version text with two listed values, ignoring case;
     * PhoneService must be registered.
     */
    public static boolean isSpecialPhone() {
        PhoneService phoneSvr = DalterexSDK.getModule(PhoneService.class);
        String sysVer = phoneSvr.getSystemVerInfo();
        return "Xiaomi 13".equalsIgnoreCase(sysVer) || "blackshark 12".equalsIgnoreCase(sysVer);
    }

    public static String getLocalHostIp() {
        return getHostIp(DalterexSDK.getContext());
    }

    public static boolean isNotFitcam() {
        return DalterexSDK.appMode != AppMode.fitcamx;
    }

    /**
     * Rejects only the one listed pair of sp and exact hardware version string.
     */
    public static boolean isSupportedHardware(Device curDev) {
        if ("FH".equalsIgnoreCase(curDev.sp)
                && "V2.10-WIFI-RC6-20220516".equals(curDev.hardversion)) {
            return false;
        }
        return true;
    }

    /**
     * True when the device is null, the SSID is empty, or the api type is anything other than 7.
     */
    public static boolean isNonCamera(Device curDev, String ssid) {
        return curDev == null
                || StringUtils.isEmpty(ssid)
                || curDev.devApiType != 7;
    }

    public static boolean isLegacyDevice(Device curDev) {
        return false;
    }

    /**
     * Returns false on every path. Outside the two robot modes, CameraService must be registered,
     * because its result is read directly.
     */
    public static boolean isConnectedDeviceSupported() {
        AppMode curAppMode = DalterexSDK.appMode;
        if (AppMode.honourrobot == curAppMode || AppMode.looking == curAppMode) {
            return false;
        }
        TransportDevice connectedDev = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        if (connectedDev != null) {
            int apiType = connectedDev.devApiType;
        }
        return false;
    }

    public static boolean isRestrictedDevice(Device curDev) {
        return false;
    }

    /** Whether the device reports audio in its stream. */
    public static boolean hasAudio(Device dev) {
        return dev.capacity.audioSample > 0 || dev.capacity.audioSampleRate > 0;
    }

    /** Live mode unless the device chose another (curLiveMode 0); -1, not chosen yet, is live. */
    public static boolean isLiveMode(Device dev) {
        return dev.capacity.curLiveMode != 0;
    }

    /** The stream the device sends now (DeviceCap.B_STREAM or S_STREAM). */
    public static int getStreamType(Device dev) {
        return dev.capacity.curStreamType;
    }

    /** Whether the device has reported a mirror mode, so its picture can be mirrored. */
    public static boolean supportsMirror(Device dev) {
        // Any one of the three modes set to a value other than -1 is enough.
        return dev.params.allMirrorMode != -1
                || dev.params.horizontalMirrorMode != -1
                || dev.params.verticalMirrorMode != -1;
    }
}
