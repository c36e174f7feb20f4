/*
 * Fills in a detected device's model, brand and sp from its SSID and from the replies to two
 * device commands, and picks a DeviceSettings profile for a Device. fillDeviceInfo applies its
 * sources in a fixed order where each later one wins: the SSID table, then a successful LAPSE_REC,
 * then non-empty PRODUCT_INFO fields. Those commands go through JieliManager.sendCommand, which
 * blocks while it waits for the device. getCapability keeps the last profile in a static field
 * keyed by device UUID, so a repeat call for the same UUID returns the same object and any other
 * device replaces it.
 */
package app.jieli;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.detect.SocDetectInfo;
import app.device.params.ParamsProfileByModel;
import custom.ParamsProfileFenghang;
import custom.ParamsProfileFh;
import custom.ParamsProfileHonour;
import app.device.params.ParamsProfileLapse;
import app.device.params.ParamsProfileMinimal;
import app.device.params.ParamsProfileModelSwitch;
import app.device.params.ParamsProfileNoDisplay;
import app.device.params.ParamsProfileQhd;
import app.device.settings.DeviceSettings;
import app.util.StringUtils;

import app.protocol.CameraRequest;
import app.protocol.CameraResponse;

import app.transport.parser.HttpCallback;

public class CapabilityProvider {

    /**
     * Profile from the last getCapability call. It is shared by all devices, so a call for a
     * different UUID discards it.
     */
    public static DeviceSettings finalCapability;

    /**
     * Changes the given info object and returns it. A value is replaced only when a later source
     * supplies one, so a device that fails both commands keeps its SSID-derived fields. The
     * callback argument is not used in this method.
     */
    public static SocDetectInfo fillDeviceInfo(SocDetectInfo info, HttpCallback callback) {
        // In hpmizhi mode the brand is set first, so a later SSID match or a PRODUCT_INFO brand
        // can still replace it.
        if (AppMode.hpmizhi == DalterexSDK.appMode) {
            info.brand = "HP";
        }
        // Matching is by substring in table order, and only the first matching code applies. An
        // SSID containing none of the codes leaves model, brand and sp unchanged.
        if (!StringUtils.isEmpty(info.ssid)) {
            if (info.ssid.contains("f975x")) {
                info.model = "f975x";
                info.brand = "HP";
                info.sp = "RONGQIN";
            } else if (info.ssid.contains("f976x")) {
                info.model = "f976x";
                info.brand = "HP";
                info.sp = "RONGQIN";
            } else if (info.ssid.contains("f975w")) {
                info.model = "f975w";
                info.brand = "HP";
                info.sp = "RONGQIN";
            } else if (info.ssid.contains("f730x")) {
                info.model = "f730x";
                info.brand = "HP";
                info.sp = "RONGQIN";
            } else if (info.ssid.contains("f735x")) {
                info.model = "f735x";
                info.brand = "HP";
                info.sp = "RONGQIN";
            } else if (info.ssid.contains("f735w")) {
                info.model = "f735w";
                info.brand = "HP";
                info.sp = "RONGQIN";
            } else if (info.ssid.contains("f965x")) {
                info.model = "f965x";
                info.brand = "HP";
                info.sp = "LIANTE";
            } else if (info.ssid.contains("f985x")) {
                info.model = "f985x";
                info.brand = "HP";
                info.sp = "LIANTE";
            } else if (info.ssid.contains("f995x")) {
                info.model = "f995x";
                info.brand = "HP";
                info.sp = "LIANTE";
            } else if (info.ssid.contains("f985w")) {
                info.model = "f985w";
                info.brand = "HP";
                info.sp = "LIANTE";
            } else if (info.ssid.contains("f965w")) {
                info.model = "f965w";
                info.brand = "HP";
                info.sp = "LIANTE";
            }
        }
        // A device that answers LAPSE_REC successfully gets sp FH, overriding the SSID table. FH
        // is the sp value getCapability checks before the app mode.
        CameraResponse resp = JieliManager.getInstance().sendCommand(CameraRequest.create("LAPSE_REC"));
        if (resp.isSuccess()) {
            info.sp = "FH";
        }
        // Each PRODUCT_INFO field replaces the earlier value only when present and non-empty, so a
        // reply that lacks a key keeps the previous value.
        resp = JieliManager.getInstance().sendCommand(CameraRequest.create("PRODUCT_INFO"));
        if (resp.isSuccess()) {
            String sp = JieliUtils.getStringOrEmpty(resp.info.getParams(), "sp");
            if (!StringUtils.isEmpty(sp)) {
                info.sp = sp;
            }
            String model = JieliUtils.getStringOrEmpty(resp.info.getParams(), "model");
            if (!StringUtils.isEmpty(model)) {
                //for honourrobot
                if (DalterexSDK.appMode != AppMode.honourrobot || !model.equals("f730x")) {
                    info.model = model;
                }
            }
            String brand = JieliUtils.getStringOrEmpty(resp.info.getParams(), "brand");
            if (!StringUtils.isEmpty(brand)) {
                info.brand = brand;
            }
        }
        return info;
    }

    /**
     * Synchronized because it reads and replaces the shared static profile. The device must be
     * non-null.
     */
    public static synchronized DeviceSettings getCapability(Device device) {
        // A cache hit needs a non-empty UUID equal to the cached profile's uuid, so a device
        // without a UUID gets a new profile on every call.
        if (finalCapability != null && !StringUtils.isEmpty(device.devUuid) && device.devUuid.equals(finalCapability.uuid)) {
            return finalCapability;
        }

        finalCapability = null;
        // sp is checked before app mode, so a device with sp FH gets ParamsProfileFh in every
        // mode.
        if (!StringUtils.isEmpty(device.sp) && device.sp.equals("FH")) {
            finalCapability = new ParamsProfileFh(device);
        } else if (DalterexSDK.appMode == AppMode.lingjing) {
            finalCapability = new ParamsProfileQhd(device);
        } else if (DalterexSDK.appMode == AppMode.honourrobot) {
            finalCapability = new ParamsProfileHonour(device);
        } else if (DalterexSDK.appMode == AppMode.yilu) {
            finalCapability = new ParamsProfileLapse(device);
        } else if (DalterexSDK.appMode == AppMode.pasens) {
            finalCapability = new ParamsProfileByModel(device);
        } else if (DalterexSDK.appMode == AppMode.fenghang) {
            finalCapability = new ParamsProfileFenghang(device);
        } else if (DalterexSDK.appMode == AppMode.hpmizhi) {
            finalCapability = new ParamsProfileModelSwitch(device);
        } else if (AppMode.pioneer == DalterexSDK.appMode) {
            finalCapability = new ParamsProfileNoDisplay(device);
        } else if (AppMode.peztio == DalterexSDK.appMode) {
            finalCapability = new ParamsProfileMinimal(device);
        } else {
            finalCapability = DeviceSettings.create(device);
        }
        // Only the DeviceSettings.create branch can leave this null, since a constructor cannot
        // return null. The plain DeviceSettings fallback means callers never receive null.
        if (finalCapability == null) {
            finalCapability = new DeviceSettings(device);
        }
        return finalCapability;
    }
}
