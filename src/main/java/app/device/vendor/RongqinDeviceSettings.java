package app.device.vendor;

import com.dalterex.app.core.modules.camera.model.Device;

import app.device.settings.DeviceSettings;

/**
 * Settings of RONGQIN cameras (sp "RONGQIN"): they answer the standard JieLi setting topics, so
 * the defaults of DeviceSettings apply as they are.
 */
public class RongqinDeviceSettings extends DeviceSettings {

    public RongqinDeviceSettings(Device device) {
        super(device);
    }

    public static DeviceSettings create(Device device) {
        return new RongqinDeviceSettings(device);
    }
}
