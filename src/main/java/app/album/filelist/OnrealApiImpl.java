package app.album.filelist;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import app.menu.CommandEntry;

/**
 * Message helper of the onreal app mode. Its devices take every setting through one command,
 * DVRSetConfig, so the value sent names the setting as well: "Name:code", where code is the device
 * value of the entry's options (or 1/0 for a switch).
 */
public class OnrealApiImpl extends DeviceMsgHelper {

    /**
     * Builds the DVRSetConfig value for api from device.params. Apis this mode does not set, or
     * whose value is not known yet (index -1), get "".
     */
    public String buildConfigParam(AbsApi api, Device device) {
        DeviceParamInfo params = device.params;
        CommandEntry entry = device.cmdMap == null ? null : device.cmdMap.getCommandMap().get(api.name());
        String[] options = entry == null ? null : entry.options;
        String name;
        String value;
        switch (api) {
            case Config_Video_RecordResolution:
                name = "VideoRes";
                // The stored quality holds the label; its device code sits at the same index.
                value = params.videoGraphicQC == null || entry == null ? null
                        : codeAt(options, DeviceParamInfo.indexOf(entry.labels, params.videoGraphicQC.name));
                break;
            case Config_Video_FileDuration:
                name = "VideoClipTime";
                value = codeAt(options, params.recordFileDuration);
                break;
            case Config_Voice_SpeakerLevel:
                name = "Volume";
                value = codeAt(options, params.voiceSpeaker);
                break;
            case Config_Snapshot_SensorLevel:
                name = "Gsensor";
                value = codeAt(options, params.gSensor);
                break;
            case Config_Parking_Sensor:
                name = "Parking";
                value = codeAt(options, params.parkingSensor);
                break;
            case Config_Snapshot_Gesture_level:
                name = "Gesture";
                value = codeAt(options, params.gestureSensor);
                break;
            case Config_UNIT_SPEED:
                name = "SpeedUnit";
                value = codeAt(options, params.speedUnit);
                break;
            case Config_Voice_Microphone:
                name = "SoundRecord";
                value = switchCode(params.voiceMicrophone);
                break;
            case Config_ALARM_LDWS:
                name = "LDWS";
                value = switchCode(params.ldwsSwitch);
                break;
            case Config_ALARM_FCWS:
                name = "FCWS";
                value = switchCode(params.fcwsSwitch);
                break;
            case Config_VOICE_GPS:
                name = "GpsVoice";
                value = switchCode(params.gpsReadyVoiceSwitch);
                break;
            case Config_VOICE_GESTURE_SNAPSHOT:
                name = "GestureVoice";
                value = switchCode(params.snapshotVoiceGestureSwitch);
                break;
            case Config_VOICE_GSENSOR_SNAPSHOT:
                name = "GsensorVoice";
                value = switchCode(params.snapshotVoiceGsensorSwitch);
                break;
            case Config_VOICE_PHONE_SNAPSHOT:
                name = "PhoneVoice";
                value = switchCode(params.snapshotVoicePhoneSwitch);
                break;
            case Config_VOICE_MONITOR:
                name = "MonitorVoice";
                value = switchCode(params.snapshotVoiceMonitorSwitch);
                break;
            default:
                return "";
        }
        return value == null ? "" : name + ":" + value;
    }

    private static String codeAt(String[] options, int index) {
        if (options == null || index < 0 || index >= options.length) {
            return null;
        }
        return options[index];
    }

    private static String switchCode(int value) {
        if (value < 0) {
            return null;
        }
        return value == 1 ? "1" : "0";
    }
}
