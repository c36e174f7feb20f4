/*
 * Fills a SocDetectInfo from a device reply array and from the ProductInfo category of the camera
 * menu. It also picks which settings-sync class serves a device, based on the app mode. The chosen
 * object is cached in a static field and reused while the device uuid matches. parseDeviceInfo
 * also resets and sets CameraCommands.previewMode as a side effect.
 */
package app.device.jieli;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.detect.SocDetectInfo;
import app.util.StringUtils;
import camera.goplus.GoPlusCmdHandlerHelper;
import camera.settings.BaseSettingsSync;
import camera.settings.DefaultSettingsSync;
import camera.settings.MotionSettingsSync;

import app.bytes.Logger;

import tortenia.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;

public class GoPlusSpDetector {
    public static final String TAG = "GoPlusSPDetector";

    /**
     * Shared by all callers; replaced whenever getCapability sees a device with a different or
     * empty uuid.
     */
    public static BaseSettingsSync finalCapability;

    /**
     * respInfo must have at least four entries: index 1 is the ssid, index 2 the bssid, which also
     * becomes the uuid, and index 3 the preview flag. An empty ssid falls back to a default
     * setting value from the menu.
     */
    public static SocDetectInfo parseDeviceInfo(SocDetectInfo devInfo, final String[] respInfo) {
        ArrayList<GPXMLParse.GPXMLCategory> catList = GoPlusCmdHandlerHelper.loadMenuCategories();
        devInfo.ssid = !StringUtils.isEmpty(respInfo[1]) ?
            respInfo[1] : GoPlusCmdHandlerHelper.getDefaultSettingValue(catList);
        if (!StringUtils.isEmpty(respInfo[2])) {
            devInfo.uuid = devInfo.bssid = respInfo[2];
        }
        // Reset on every call, so only "1" in respInfo[3] selects preview mode 1.
        CameraCommands.previewMode = 0;
        if (!StringUtils.isEmpty(respInfo[3]) && respInfo[3].equals("1")) {
            CameraCommands.previewMode = 1;
        }
        // Product info is parsed only when sp, model or brand is still empty.
        if (StringUtils.isEmpty(devInfo.sp) || StringUtils.isEmpty(devInfo.model) || StringUtils.isEmpty(devInfo.brand)) {
            if (catList != null && catList.size() > 0) {
                parseProductInfo(catList, devInfo);
            }
        }
        return devInfo;
    }

    /**
     * The cached object is reused only for a non-empty uuid equal to its deviceUuid. Otherwise a
     * new one is made for the app mode (feichang, peztio or any other) and replaces the cache.
     */
    public static synchronized BaseSettingsSync getCapability(Device device) {
        if (finalCapability != null &&
                 !StringUtils.isEmpty(device.devUuid) && device.devUuid.equals(finalCapability.deviceUuid)) {
            return finalCapability;
        }
        if (DalterexSDK.appMode == AppMode.feichang) {
            finalCapability = new DefaultSettingsSync(device);
        } else if (DalterexSDK.appMode == AppMode.peztio) {
            finalCapability = new MotionSettingsSync(device);
        } else {
            finalCapability = new BaseSettingsSync(device);
        }
        return finalCapability;
    }

    /**
     * Only the first category named ProductInfo, in any case, is read. Setting 0x9000 (36864)
     * holds "model@brand"; e.g. "X1@NA" sets model X1 and brand NA, and uuid becomes X1_ plus the
     * bssid. "X1@" splits into one part and is skipped. Setting 0x9001 (36865) fills sp only when
     * it is empty.
     */
    public static void parseProductInfo(ArrayList<GPXMLParse.GPXMLCategory> catList, SocDetectInfo devInfo) {
        if (catList == null || catList.size() <= 0) {
            return;
        }
        for (GPXMLParse.GPXMLCategory gpxmlCategory : catList) {
            if (gpxmlCategory.strXMLCategoryName.equalsIgnoreCase("ProductInfo")) {
                ArrayList<GPXMLParse.GPXMLSetting> aryListGPXMLSettings = gpxmlCategory.aryListGPXMLSettings;
                if (aryListGPXMLSettings != null && aryListGPXMLSettings.size() > 0) {
                    for (GPXMLParse.GPXMLSetting gpxmlSetting : gpxmlCategory.aryListGPXMLSettings) {
                        if (GoPlusUtils.parseHex(gpxmlSetting.strXMLSettingID) == 36864) {
                            String strXMLSettingDefaultValue = gpxmlSetting.strXMLSettingDefaultValue;
                            Logger.info(TAG, "product:" + strXMLSettingDefaultValue);
                            if (!StringUtils.isEmpty(strXMLSettingDefaultValue)) {
                                String[] infos = strXMLSettingDefaultValue.split("@");
                                if (infos.length == 2) {
                                    devInfo.model = infos[0];
                                    devInfo.brand = infos[1];
                                    if (!StringUtils.isEmpty(devInfo.model) && !StringUtils.isEmpty(devInfo.bssid)) {
                                        devInfo.uuid = devInfo.model + '_' + devInfo.bssid;
                                    }
                                }
                            }
                        } else if (GoPlusUtils.parseHex(gpxmlSetting.strXMLSettingID) == 36865) {
                            Logger.info(TAG, "sp:" + gpxmlSetting.strXMLSettingDefaultValue);
                            if (StringUtils.isEmpty(devInfo.sp)) {
                                devInfo.sp = gpxmlSetting.strXMLSettingDefaultValue;
                            }
                        }
                    }
                }
                // A brand of "NA" is replaced by sp when sp is known. Either way the method
                // returns after this first ProductInfo category.
                if ("NA".equalsIgnoreCase(devInfo.brand) && !StringUtils.isEmpty(devInfo.sp)) {
                    devInfo.brand = devInfo.sp;
                    return;
                }
                return;
            }
        }
    }
}
