package app.command.parser;

import android.text.TextUtils;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * Reads the HiSilicon device-attribute reply (getdeviceattr.cgi): sp, devid, product as
 * "name@code", softversion and hardversion. Absent or empty values leave the device as it was.
 */
public class BasicOps {

    public void parseBaseInfo(Device device, Map<String, String> values) {
        String value = values.get("sp");
        if (!TextUtils.isEmpty(value)) {
            device.sp = value;
        }
        value = values.get("devid");
        if (!TextUtils.isEmpty(value)) {
            device.devUuid = value;
        }
        value = values.get("product");
        if (!TextUtils.isEmpty(value)) {
            String[] parts = value.split("@");
            if (parts.length == 2) {
                device.model = parts[0];
            }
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
