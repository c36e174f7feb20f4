package capability;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;

import app.api.ApiManager;
import app.util.StringUtils;

/**
 * Which general rows the camera settings page shows for a device (lens, SD card, Wi-Fi, version,
 * factory reset, format), read from what the device reported.
 */
public class CameraCapability {

    public final Device device;

    public CameraCapability(Device device) {
        this.device = device;
    }

    /**
     * The device takes a voltage value rather than a level: it offers no level labels, and its
     * family has a command for the voltage value.
     */
    public boolean isVoltageValueSupported() {
        String[] labels = device.params.voltageLabels;
        AbsApi api = AbsApi.Config_Volgate_level;
        return (labels == null || labels.length == 0) && !StringUtils.isEmpty(
                ApiManager.getInstance().getHandler(api, device.devApiType).buildCommand(api, device));
    }

    /**
     * Shown once the device has reported its WDR switch (-1 means not reported).
     */
    public boolean isWideDynamicVisible() {
        return device.params.wdrSwitch > -1;
    }

    public boolean isWifiNameVisible() {
        return device.capacity.isSupportModifyWifiName();
    }

    public boolean isWifiPasswordVisible() {
        return device.capacity.isSupportModifyWifiPwd();
    }

    /**
     * Only devices that reported an edog or a radar module have the edog/radar page.
     */
    public boolean isEdogRadarVisible() {
        return !StringUtils.isEmpty(device.edogModel) || !StringUtils.isEmpty(device.radarModel);
    }

    /**
     * A card has to be in the device to be formatted.
     */
    public boolean isSdcardFormatVisible() {
        return device.status.sdcardState != DeviceStatus.SDCARD_UNPLUGIN;
    }

    public boolean isFirmwareVersionVisible() {
        return !StringUtils.isEmpty(device.version);
    }

    /**
     * A factory reset is sent to the device, so it needs the connection.
     */
    public boolean isRestoreFactoryVisible() {
        return device.status.isConnected;
    }
}
