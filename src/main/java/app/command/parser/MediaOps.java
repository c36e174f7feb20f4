package app.command.parser;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;

import java.util.Map;

/**
 * Reads the HiSilicon work-state reply (getworkstate.cgi): workmode and workstate. A recording
 * state (NORM_REC, STATEMNG_START, STATEMNG_EMR_BEGIN) marks the recording started, any other
 * state stopped.
 */
public class MediaOps {

    public void parseWorkModeState(Device device, Map<String, String> values) {
        String mode = values.get("workmode");
        if (mode != null) {
            device.status.workMode = mode;
        }
        String state = values.get("workstate");
        if (state == null) {
            return;
        }
        device.status.workState = state;
        boolean recording = DeviceStatus.NORM_REC.equals(state)
                || DeviceStatus.STATEMNG_START.equals(state)
                || DeviceStatus.STATEMNG_EMR_BEGIN.equals(state);
        if (recording) {
            device.recordInfo.started();
        } else {
            device.recordInfo.stoped();
        }
    }
}
