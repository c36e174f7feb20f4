package app.command.parser;

import android.text.TextUtils;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * Reads the HiSilicon device-info reply: model, softversion, hardversion. Absent or empty values
 * leave the device as it was.
 */
public class ConfigOps {

    public void parseDeviceInfo(Device device, Map<String, String> values) {
        String value = values.get("model");
        if (!TextUtils.isEmpty(value)) {
            device.model = value;
        }
        value = values.get("softversion");
        if (!TextUtils.isEmpty(value)) {
            device.version = value;
        }
        value = values.get("hardversion");
        if (!TextUtils.isEmpty(value)) {
            device.hardversion = value;
        }
    }
}
