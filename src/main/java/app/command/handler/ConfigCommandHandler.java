/*
 * Keeps a device's settings in device.params in step with the camera. onResponse turns the "value"
 * of each successful JSON reply into a stored field, mostly the position of that value in a
 * matching options array. buildParam turns the same field back into the text sent when setting it,
 * so the two methods form a round trip over device.params. The options arrays must be filled
 * before replies are parsed. Base-info replies are parsed here too, but only when the config
 * helper's ops are enabled.
 */
package app.command.handler;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.ApiRequest;

import app.util.StringUtils;
import app.camera.device.HisiUtils;
import app.command.parser.ConfigOps;
import app.core.AppCore;

import java.util.Map;

public class ConfigCommandHandler extends BaseCommandHandler {

    public ConfigOps configOps = new ConfigOps();


    public ConfigCommandHandler()
    {
    }

    @Override
    public void onResponse(AbsApi api, ApiResponse response){
        // Only code 0 JSON replies with a non-null value map are used; since the switch has no
        // default branch, apis without a case leave params untouched.
        if (response instanceof ApiJsonResponse && response.code == 0) {
            Map<String, String> map = ((ApiJsonResponse) response).values;
            if (map == null) {
                return;
            }
            Device device = (Device) response.device;
            switch (api) {
                case Config_Video_ENC:
                    // indexOf maps the reply text to its position in videoEncodeOptions;
                    // buildParam later sends videoEncodeOptions[videoEncode], so the stored value
                    // must stay a valid index.
                    device.params.videoEncode = HisiUtils.indexOf(device.params.videoEncodeOptions, map.get("value"));
                    break;
                case Config_Video_RecordResolution:
                    String res = map.get("value");
                    // A fresh RecordResolutionInfo replaces the stored one and carries the raw
                    // reply as its name; its index is set below only if an option with that exact
                    // name exists, otherwise it keeps the new object's default.
                    DeviceParamInfo.RecordResolutionInfo resolutionInfo = new DeviceParamInfo.RecordResolutionInfo();
                    resolutionInfo.name = res;
                    device.params.videoGraphicQC = resolutionInfo;
                    // Stops at the first option whose name equals the reply, e.g. options named A,
                    // B, C and the reply B give index 1.
                    for (int i = 0; i < device.params.videoGraphicQCOptions.size(); i++) {
                        if (device.params.videoGraphicQCOptions.get(i).name.equals(res)) {
                            device.params.videoGraphicQC.index = i;
                            break;
                        }
                    }
                    break;
                case Config_Snapshot_ImageSize:
                    // The following indexOf cases all follow the same pattern: the reply is
                    // located in its options array, and the position is stored for buildParam to
                    // index back.
                    device.params.captureResolution = HisiUtils.indexOf(device.params.captureResolutionOptions, map.get("value"));
                    break;
                case Config_Snapshot_SensorLevel:
                    device.params.gSensor = HisiUtils.indexOf(device.params.gSensorOptions, map.get("value"));
                    break;
                case Config_Video_FileDuration:
                    device.params.recordFileDuration = HisiUtils.indexOf(device.params.recordFileDurationOptions, map.get("value"));
                    break;
                case Config_Parking_DurationLimit:
                case Config_Parking_DurationLimit_1:
                    String value = map.get("value");
                    // A numeric reply is stored as the number itself, and anything else as its
                    // position in timelapseRecDurationLabels, e.g. "30" stores 30. buildParam
                    // reads this field as a label index in one AppMode and as a plain number
                    // otherwise, so the stored form must suit the mode in use.
                    if (StringUtils.isNumeric(value)) {
                        device.params.timelapseRecDuration = Integer.parseInt(value);
                    } else {
                        device.params.timelapseRecDuration = HisiUtils.indexOf(device.params.timelapseRecDurationLabels, value);
                    }
                    break;
                case Config_Parking_TimeLapseSwitch:
                    // A device whose sp equals this value, ignoring case, answers with ON or OFF,
                    // mapped to 1 and 0; any other device answers with a number that is parsed
                    // directly.
                    if ("JUNTAIDA".equalsIgnoreCase(device.sp)) {
                        device.params.timelapseRecMode = "ON".equals(map.get("value")) ? 1 : 0;
                    } else {
                        device.params.timelapseRecMode = Integer.parseInt(map.get("value"));
                    }
                    break;
                case Config_Query_Power_Supply:
                    // Integer.parseInt throws NumberFormatException on a missing or non-numeric
                    // value, so these numeric settings expect the camera to answer with digits.
                    device.params.powerSupplyMode = Integer.parseInt(map.get("value"));
                    break;
                case Config_Parking_Sensor:
                    device.params.parkingSensor = HisiUtils.indexOf(device.params.parkingSensorOptions, map.get("value"));
                    break;
                case Config_Voice_Microphone:
                    device.params.voiceMicrophone = Integer.parseInt(map.get("value"));
                    break;
                case Config_Voice_SpeakerLevel:
                    device.params.voiceSpeaker = HisiUtils.indexOf(device.params.voiceSpeakerOptions, map.get("value"));
                    break;
                case Config_ANTI_FLICKER:
                    device.params.antiFlicker = HisiUtils.indexOf(device.params.antiFlickerOptions, map.get("value"));
                    break;
                case Config_Video_WideDynamic:
                    // Anything but the exact text ON, including a missing value, is stored as 0.
                    device.params.wdrSwitch = "ON".equals(map.get("value"))?1:0;
                    break;
                case Config_Video_Horizontal_MIRROR:
                    device.params.horizontalMirrorMode = "ON".equals(map.get("value"))?1:0;
                    break;
                case Config_Rear_Mirror:
                    String rearMirror = map.get("value");
                    // Replies 1 and 0 are kept as they are; any other text, or none, stores -1,
                    // which buildParam sends as OFF.
                    device.params.rearMirror = "1".equals(rearMirror)?1:("0".equals(rearMirror)?0:-1);
                    break;
                case Config_Video_Vertical_FLIP:
                    device.params.verticalMirrorMode = "ON".equals(map.get("value"))?1:0;
                    break;
                case Config_Voice_StartUp:
                    // Here the reply is a digit string rather than ON or OFF, and only "1" counts
                    // as on.
                    device.params.startupVoiceSwitch = "1".equals(map.get("value"))?1:0;
                    break;
                case Config_Voice_Tone:
                    device.params.toneSwitch = "1".equals(map.get("value"))?1:0;
                    break;
                case Config_Video_Watermark:
                    device.params.videoOsd = Integer.parseInt(map.get("value"));
                    break;
                case Config_Parking_Mode:
                    device.params.parkMode = HisiUtils.indexOf(device.params.parkModeOptions, map.get("value"));
                    break;
                case Config_Device_ScreenLight:
                    device.params.screenDormant = HisiUtils.indexOf(device.params.screenDormantOptions, map.get("value"));
                    break;
                case Basic_Device_GetBaseinfo:
                    // Base-info is parsed into config only when the config helper's ops are
                    // enabled; BasicCommandHandler has its own case for the same api.
                    if (AppCore.getInstance().configHelper.ops.isEnabled()) {
                        configOps.parseDeviceInfo(device, map);
                    }
                    break;
            }
        }
    }

    @Override
    public String buildParam(AbsApi api, ApiRequest logger){
        Device device = (Device) logger.device;
        // Each case reads the current field in device.params, so the wanted value must be stored
        // before the request is built; an index outside its options array makes the lookup throw
        // ArrayIndexOutOfBoundsException.
        switch (api) {
            case Config_Video_RecordResolution:
                // Sends the stored name even when no option matched it, because the name is kept
                // whatever the index.
                return device.params.videoGraphicQC.name;
            case Config_Video_FileDuration:
                return device.params.recordFileDurationOptions[device.params.recordFileDuration];
            case Config_Snapshot_ImageSize:
                return device.params.captureResolutionOptions[device.params.captureResolution];
            case Config_Snapshot_SensorLevel:
                return device.params.gSensorOptions[device.params.gSensor];
            case Config_Parking_Mode:
                return device.params.parkModeOptions[device.params.parkMode];
            case Config_Parking_DurationLimit:
            case Config_Parking_DurationLimit_1:
                // In the AppMode checked here, the field is a position in
                // timelapseRecDurationLabels and the label is sent; otherwise the number itself is
                // sent, e.g. 30 gives "30".
                if (DalterexSDK.appMode == AppMode.papago) {
                    return device.params.timelapseRecDurationLabels[device.params.timelapseRecDuration];
                } else {
                    return String.valueOf(device.params.timelapseRecDuration);
                }
            case Config_Parking_TimeLapseSwitch:
                // Mirrors the parsing above: the special-cased sp gets ON or OFF, and other
                // devices get the number as text.
                if ("JUNTAIDA".equalsIgnoreCase(device.sp)) {
                    return device.params.timelapseRecMode == 1 ? "ON" : "OFF";
                }
                return String.valueOf(device.params.timelapseRecMode);
            case Config_Parking_Sensor:
                return device.params.parkingSensorOptions[device.params.parkingSensor];
            case Config_Voice_Microphone:
                return String.valueOf(device.params.voiceMicrophone);
            case Config_Video_ENC:
                return device.params.videoEncodeOptions[device.params.videoEncode];
            case Config_Voice_SpeakerLevel:
                // The speaker level comes from logger.arg, which must be an Integer, not from the
                // stored voiceSpeaker, so the requested level is sent before any reply updates the
                // field.
                return device.params.voiceSpeakerOptions[(int) logger.arg];
            case Config_ANTI_FLICKER:
                return device.params.antiFlickerOptions[device.params.antiFlicker];
            case Config_Video_WideDynamic:
                // wdrSwitch is 0 or 1 after parsing, so wdrSwitchOptions needs at least two
                // entries.
                return device.params.wdrSwitchOptions[device.params.wdrSwitch];
            case Config_Video_Horizontal_MIRROR:
                return device.params.horizontalMirrorMode == 1 ? "ON" : "OFF";
            // The mirror and flip cases send ON only when the field is exactly 1, so a rearMirror
            // of 0 or -1 both go out as OFF.
            case Config_Rear_Mirror:
                return device.params.rearMirror == 1 ? "ON" : "OFF";
            case Config_Video_Vertical_FLIP:
                return device.params.verticalMirrorMode == 1 ? "ON" : "OFF";
            case Config_Voice_StartUp:
                // Start-up voice and tone are sent as the digits 0 or 1, matching how their
                // replies are parsed.
                return String.valueOf(device.params.startupVoiceSwitch);
            case Config_Voice_Tone:
                return String.valueOf(device.params.toneSwitch);
            case Config_Video_Watermark:
                return String.valueOf(device.params.videoOsd);
            case Config_Device_ScreenLight:
                return device.params.screenDormantOptions[device.params.screenDormant];
            // Apis without a case here, such as Config_Query_Power_Supply, which is only read,
            // send an empty parameter.
            default:
                return "";
        }
    }
}
