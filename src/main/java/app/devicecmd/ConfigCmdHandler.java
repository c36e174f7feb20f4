/*
 * Converts configuration settings into request parameters and passes configuration responses on to
 * the shared helper. In onreal mode all parameter building is handed to that helper. Otherwise
 * each api reads its current value from device.params, either as an index into a matching options
 * array or as a switch where only 1 becomes "ON" and anything else "OFF". A few apis take their
 * options from the device's command table or from the request argument instead.
 */
package app.devicecmd;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiRequest;
import com.dalterex.libs.transport.model.ApiResponse;

import app.album.filelist.OnrealApiImpl;
import app.menu.CommandEntry;
import app.mode.OemUtils;

import java.util.Map;

public class ConfigCmdHandler extends BaseCmdHandler {

    @Override
    public void handleResponse(AbsApi api, ApiResponse apiResponse) {
        // Responses with a nonzero code or no values are dropped; the three handled apis all pass
        // the value map to the helper.
        if (apiResponse.code == 0) {

            Map<String, String> response = apiResponse.values;
            if (response != null) {

                Device device = (Device) apiResponse.device;

                switch (api) {
                    case Config_All_Items_Value:
                        getApiImpl(device).applyParams(device, response);
                        break;
                    case Config_Video_RecordResolution_Capability:
                        getApiImpl(device).parseRecordResolutions(device, response);
                        break;
                    case Media_Video_GetRecordStatus:
                        getApiImpl(device).updateRecordStatus(device, response);
                        break;

                }
            }
        }
    }


    @Override
    public String buildRequestParam(AbsApi api, ApiRequest request) {
        String param = "";
        Device device = (Device) request.device;

        // Returns before device.cmdMap is touched, so that table is not needed in this mode; the
        // cast relies on the shared helper having been created while the mode was onreal.
        if (DalterexSDK.appMode == AppMode.onreal) {
            return ((OnrealApiImpl) getApiImpl(device)).buildConfigParam(api, device);
        }

        // Read for every non-onreal api, so the device must already have its command table here.
        Map<String, CommandEntry> cmdMap = device.cmdMap.getCommandMap();
        switch (api) {
            case Config_ANTI_FLICKER:
                // Index pattern used by most cases: with antiFlicker 1 and options {"A", "B"} the
                // parameter is "B"; the index must lie within the array.
                param = device.params.antiFlickerOptions[device.params.antiFlicker];
                break;
            case Config_Video_ENC:
                param = device.params.videoEncodeOptions[device.params.videoEncode];
                break;
            case Config_Video_RecordResolution:
                // Sends the name of the selected resolution object rather than looking up an
                // index.
                param = device.params.videoGraphicQC.name;
                break;
            case Config_Microphone_Record_Sentivity:
                param = device.params.micSensitivityOptions[device.params.micSensitivity];
                break;
            case Config_Snapshot_ImageSize:
                param = device.params.captureResolutionOptions[device.params.captureResolution];
                break;
            case Config_Snapshot_SensorLevel:
                param = device.params.gSensorOptions[device.params.gSensor];
                break;
            case Config_Video_Exposure:
                param = device.params.movieExposureOptions[device.params.movieExposure];
                break;
            case Config_Video_Exposure_Front:
                param = device.params.movieExposureFrontOptions[device.params.movieExposureFront];
                break;
            case Config_Video_Exposure_Rear:
                param = device.params.movieExposureRearOptions[device.params.movieExposureRear];
                break;
            case Config_Video_Exposure_Inside:
                param = device.params.movieExposureInsideOptions[device.params.movieExposureInside];
                break;
            case Config_Time_Zone:
                param = device.params.timeZoneOptions[device.params.timeZone];
                break;
            case Config_Video_Emer_Rec:
                // Switch pattern: emerRecSwitch 1 sends "ON", while 0 or any other value sends
                // "OFF".
                param = device.params.emerRecSwitch == 1 ? "ON" : "OFF";
                break;
            case Config_Video_Watermark:
                // videoOsdItem -1 means no item is chosen, so the plain watermark switch is sent
                // instead of an item option.
                if (device.params.videoOsdItem != -1) {
                    param = device.params.videoOsdItemOptions[device.params.videoOsdItem];
                } else {
                    param = device.params.videoOsd == 1 ? "ON" : "OFF";
                }
                break;
            case Config_Parking_Mode:
                param = device.params.parkModeOptions[device.params.parkMode];
                break;
            case Config_Parking_Sensor:
                param = device.params.parkingSensorOptions[device.params.parkingSensor];
                break;
            case Config_Parking_Warn:
                param = device.params.parkingWarnOptions[device.params.parkingWarn];
                break;
            case Config_Parking_Guard:
                param = device.params.parkProtect == 1 ? "ON" : "OFF";
                break;
            case Config_Volgate_level_items:
                // The voltage options pair with voltageIndex, not with a field of the same base
                // name.
                param = device.params.voltageOptions[device.params.voltageIndex];
                break;
            case Config_Video_FileDuration:
                param = device.params.recordFileDurationOptions[device.params.recordFileDuration];
                break;
            case Config_Parking_DurationLimit:
                // The parking duration limit takes its value from the timelapse duration options.
                param = device.params.timelapseRecDurationOption[device.params.timelapseRecDuration];
                break;
            case Config_Voice_Ctrl_Switch:
                param = device.params.voiceCtrlSwitch == 1 ? "ON" : "OFF";
                break;
            case Config_Voice_StartUp:
                param = device.params.startupVoiceSwitch == 1 ? "ON" : "OFF";
                break;
            case Config_Voice_SpeakerLevel:
                param = device.params.voiceSpeakerOptions[device.params.voiceSpeaker];
                break;
            case Config_Voice_Tone:
                param = device.params.toneSwitch == 1 ? "ON" : "OFF";
                break;
            case Config_Video_OSD_Speed:
                // These options come from the command table entry, not from device.params; a null
                // or empty array falls back to treating osdSpeed as an ON/OFF switch.
                String[] optionArr = cmdMap.get(AbsApi.Config_Video_OSD_Speed.name()).options;
                if (optionArr != null && optionArr.length > 0) {
                    param = optionArr[device.params.osdSpeed];
                } else {
                    param = device.params.osdSpeed == 1 ? "ON" : "OFF";
                }
                break;
            case Config_Video_WideDynamic:
                param = device.params.wdrSwitch == 1 ? "ON" : "OFF";
                break;
            case Config_Parking_RecFrame:
                param = device.params.timelapseRecFrameRateOptions[device.params.timelapseRecFrameRate];
                break;
            case Config_HeadLight_Alert:
                param = device.params.headLightAlert == 1 ? "ON" : "OFF";
                break;
            case Config_Format_Alert:
                param = device.params.formatAlert == 1 ? "ON" : "OFF";
                break;
            case Config_ALARM_SpeedCam:
                param = device.params.speedSnapshotSwitch == 1 ? "ON" : "OFF";
                break;
            case Config_Motion_Detect:
                param = device.params.motionDetectOptions[device.params.motionDetect];
                break;
            case Config_GSensor_powerOn:
                param = device.params.gSensorPowerOnSwitch == 1 ? "ON" : "OFF";
                break;
            case Config_PHONE_SYNC_DATE:
                param = device.params.phoneSyncDateSwitch == 1 ? "ON" : "OFF";
                break;
            case Config_VOICE_GPS_PLAY:
                param = device.params.gpsPlayVoiceSwitch == 1 ? "ON" : "OFF";
                break;
            case Config_UNIT_SPEED:
                param = device.params.speedUnitOptions[device.params.speedUnit];
                break;
            case Config_Driving_Fatigue:
                param = device.params.drivingFatigueDurationOptions[device.params.drivingFatigueDuration];
                break;
            case Config_Device_ScreenLight:
                param = device.params.screenDormantOptions[device.params.screenDormant];
                break;
            case Config_Noise_Reduce:
                param = device.params.noiseReduceSwitch == 1 ? "ON" : "OFF";
                break;
            case Config_Rear_Mirror:
                // Not the ON/OFF form: rearMirror 1 sends "01" and any other value sends "11".
                param = device.params.rearMirror == 1 ? "01" : "11";
                break;
            case Config_PowerOff_Delay:
                param = device.params.autoPowerOffDurationOptions[device.params.autoPowerOffDuration];
                break;
            case Config_host_led:
                param = device.params.hostLedOptions[device.params.hostLed];
                break;
            case Config_Video_timestamp:
                param = device.params.timestampSwitch == 1 ? "ON" : "OFF";
                break;
            case Config_Video_DisplayMode:
                param = device.params.displayModeOptions[device.params.displayMode];
                break;
            case Config_Voice_Microphone:
                param = device.params.voiceMicrophone == 1 ? "ON" : "OFF";
                break;
            case UI_Into_Setting:
            case UI_Into_Playback:
                // enter/exit by the flag the router passes; some tables give these no command.
                CommandEntry uiEntry = cmdMap.get(api.name());
                // true picks options[1] and false picks options[0]; a missing entry or options
                // array sends "".
                param = uiEntry == null || uiEntry.options == null ? "" : uiEntry.options[(Boolean) request.arg ? 1 : 0];
                break;
            case Media_Video_SetRecordStatus:
                // The entry's options are paired off/on by the 0/1 the sender passes.
                param = cmdMap.get(api.name()).options[(Integer) request.arg];
                break;
            case Config_Video_ALL_MIRROR:
                // For the three listed app modes the mirror mode is already a string and is sent
                // as stored; other modes send the ON/OFF switch.
                if (OemUtils.isAppMode(AppMode.mufuvideo, AppMode.gomotoplus, AppMode.gomoto)) {
                    param = device.params.allMirrorModeMufu;
                } else {
                    param = device.params.allMirrorMode == 1 ? "ON" : "OFF";
                }
                break;
        }

        // Apis without a case send an empty string.
        return param;
    }

    /**
     * Nothing is done after a configuration request is sent.
     */
    @Override
    public void afterRequest(Device device, Object data, Object exeCallBackImpl) {
    }
}
