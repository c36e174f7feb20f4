/*
 * Reads and writes device settings through the device's DeviceParamInfo. onResponse passes
 * successful XML config replies to NvtConfigParser, which fills that object with option ranges and
 * current values. getRequestArg builds set commands by appending the current value from the same
 * object to the prefix from buildCommand. Many settings append an entry of an options array at a
 * stored index, so that array must be non-null and the index must be within range. The finished
 * command goes into request.cmd and the method returns an empty string.
 */
package app.handler;

import app.camera.filelist.NvtConfigParser;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;

public class ConfigHandler extends AbstractCmdHandler {
    public NvtConfigParser configParser = new NvtConfigParser();

    @Override
    public void onResponse(AbsApi api, ApiResponse rsp) {
        if (rsp instanceof XmlResponse) {
            XmlResponse docRsp = (XmlResponse) rsp;
            if (rsp.code == 0) {
                // rsp.device must be a non-null Device, because its params are read before
                // anything else is checked.
                Device device = (Device) rsp.device;
                DeviceParamInfo paramInfo = device.params;
                // A reply without a document leaves params unchanged for every api.
                if (docRsp.document == null) {
                    return;
                }

                switch (api) {
                    case Config_All_Capability:
                        // 配置支持的选项范围
                        configParser.parseMenuOptions(device, paramInfo, docRsp.document);
                        break;
                    case Config_All_Items_Value:
                        // 获取当前的配置值
                        configParser.parseCurrentValues(device, paramInfo, docRsp.document, docRsp);
                        break;
                    // Record resolutions come from their own capability reply and go to their own
                    // parser method.
                    case Config_Video_RecordResolution_Capability:
                        configParser.parseRecordResolutions(device, paramInfo, docRsp.document);
                        break;
                }
            }
        }
    }

    // set配置项
    @Override
    public String getRequestArg(AbsApi api, ApiRequest request) {
        // request.device must be a non-null Device. Because the prefix comes from buildCommand, an
        // entry in the device's command map replaces the api default.
        Device device = (Device) request.device;
        DeviceParamInfo paramInfo = device.params;
        String cmdStr = buildCommand(api, device);
        switch (api) {
            case Config_Video_WideDynamic:
                // Switch-style settings append the field's value as text, so a prefix P with a
                // value of 1 becomes P1.
                cmdStr = cmdStr + paramInfo.wdrSwitch;
                break;
            case Config_Video_MotionCheck:
                cmdStr = cmdStr + paramInfo.motionCheck;
                break;
            case Config_Video_AutoRecord:
                cmdStr = cmdStr + paramInfo.autoRecord;
                break;
            case Config_Video_DisplayMode:
                // Option-style settings append the option string stored at the index, not the
                // index itself. For example, a displayMode of 2 with options {"a","b","c"} appends
                // "c", and an index past the end throws.
                cmdStr = cmdStr + paramInfo.displayModeOptions[paramInfo.displayMode];
                break;
            case Config_Video_Watermark:
                cmdStr = cmdStr + paramInfo.videoOsd;
                break;
            case Config_Voice_Speaker_Switch:
                cmdStr = cmdStr + paramInfo.voiceSpeakerSwitch;
                break;
            case Config_Voice_Ctrl_Switch:
                cmdStr = cmdStr + paramInfo.voiceCtrlSwitch;
                break;
            case Config_Voice_Microphone:
                cmdStr = cmdStr + paramInfo.voiceMicrophone;
                break;
            case Config_Snapshot_ImageSize:
                cmdStr = cmdStr + paramInfo.captureResolutionOptions[paramInfo.captureResolution];
                break;
            case Config_Snapshot_SensorLevel:
                // device.params is the same object as paramInfo, so these cases read the same
                // fields.
                cmdStr = cmdStr + paramInfo.gSensorOptions[device.params.gSensor];
                break;
            case Config_Parking_Sensor:
                cmdStr = cmdStr + paramInfo.parkingSensorOptions[device.params.parkingSensor];
                break;
            case Config_Video_Exposure:
                cmdStr = cmdStr + paramInfo.movieExposureOptions[device.params.movieExposure];
                break;
            case Config_Video_RecordResolution:
                // The record resolution appends the index held by videoGraphicQC rather than an
                // entry from an options array.
                cmdStr = cmdStr + device.params.videoGraphicQC.index;
                break;
            case Config_Video_FileDuration:
                cmdStr = cmdStr + paramInfo.recordFileDurationOptions[paramInfo.recordFileDuration];
                break;
            case Config_Parking_Mode:
                cmdStr = cmdStr + paramInfo.parkModeOptions[paramInfo.parkMode];
                break;
            case Config_Parking_DurationLimit:
                cmdStr = cmdStr + paramInfo.timelapseRecDurationOption[paramInfo.timelapseRecDuration];
                break;
            case Config_Parking_RecFrame:
                cmdStr = cmdStr + paramInfo.timelapseRecFrameRateOptions[paramInfo.timelapseRecFrameRate];
                break;
            case Config_Volgate_level:
                // The voltage is scaled by ten and truncated toward zero, so 12.36 becomes 123.6
                // and is sent as 123.
                int voltageLevel = (int) (device.params.voltage * 10);
                cmdStr = cmdStr + voltageLevel;
                break;
            case Config_format_type:
                cmdStr = cmdStr + paramInfo.formateTypeOptions[paramInfo.formateType];
                break;
            case Config_format_time_duration:
                cmdStr = cmdStr + paramInfo.formateTimeDurationOptions[paramInfo.formateTimeDuration];
                break;
            case Config_Video_Horizontal_MIRROR:
                cmdStr = cmdStr + device.params.horizontalMirrorMode;
                break;
            case Config_Video_Vertical_FLIP:
                cmdStr = cmdStr + device.params.verticalMirrorMode;
                break;
            case Config_Video_ALL_MIRROR:
                cmdStr = cmdStr + device.params.allMirrorMode;
                break;
            case Config_Tilt_Snapshoot:
                cmdStr = cmdStr + device.params.tiltSnapshootSwitch;
                break;
            case Config_Dev_WorkMode:
                cmdStr = cmdStr + paramInfo.devWorkModeOptions[paramInfo.devWorkMode];
                break;
            case Config_Power_save:
                cmdStr = cmdStr + paramInfo.powerSaveSwitch;
                break;
            case Config_Microphone_Record_Sentivity:
                cmdStr = cmdStr + paramInfo.micSensitivityOptions[paramInfo.micSensitivity];
                break;
            case Config_Video_OSD_Speed:
                cmdStr = cmdStr + device.params.osdSpeed;
                break;
            case Config_Video_Super_night:
                cmdStr = cmdStr + paramInfo.videoSuperNight;
                break;
            case Config_Video_LER:
                cmdStr = cmdStr + paramInfo.videoLER;
                break;
            case Config_VOICE_EMOTION_TIP:
                cmdStr = cmdStr + paramInfo.emotionTip;
                break;
            case Config_Voice_StartUp:
                cmdStr = cmdStr + paramInfo.startupVoiceSwitch;
                break;
            case Config_Video_ENC:
                cmdStr = cmdStr + paramInfo.videoEncodeOptions[paramInfo.videoEncode];
                break;
            case Config_Device_ScreenLight:
                cmdStr = cmdStr + paramInfo.screenDormantOptions[paramInfo.screenDormant];
                break;
            case Config_ALARM_ADAS:
                cmdStr = cmdStr + paramInfo.adasSwitch;
                break;
            case Config_ALARM_ADAS_ITEMS:
                cmdStr = cmdStr + paramInfo.adasItemOptions[paramInfo.adasItem];
                break;
            case Config_Voice_SpeakerLevel:
                cmdStr = cmdStr + paramInfo.voiceSpeakerOptions[paramInfo.voiceSpeaker];
                break;
            case Config_autoPowerOffDuration:
                cmdStr = cmdStr + paramInfo.autoPowerOffDurationOptions[paramInfo.autoPowerOffDuration];
                break;
            case Config_Volgate_level_items:
                // Unlike Config_Volgate_level, this sends the option chosen by voltageIndex rather
                // than a scaled number.
                cmdStr = cmdStr + paramInfo.voltageOptions[paramInfo.voltageIndex];
                break;
        }

        // An api that is not in the switch still gets the bare prefix. The whole command is placed
        // in request.cmd, and no separate argument is returned.
        request.cmd = cmdStr;
        return "";
    }
}
