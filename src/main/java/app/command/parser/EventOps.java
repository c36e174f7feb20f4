package app.command.parser;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * Reads the HiSilicon SD-card status reply (getsdstatus.cgi): sdstatus holds one of the
 * DeviceStatus.SDCARD_* codes.
 */
public class EventOps {

    public void parseSdcardStatus(Device device, Map<String, String> values) {
        String value = values.get("sdstatus");
        if (value == null) {
            return;
        }
        try {
            device.status.sdcardState = Integer.parseInt(value.trim());
        } catch (NumberFormatException ignored) {
            // an unreadable status leaves the last known one
        }
    }
}
