/*
 * Implements the camera-side commands behind the app's device settings by turning each request
 * into a CameraCommands call and returning its ApiResponse. Most list-style setters follow one
 * sequence: save the current option index from device.params, store the requested index, send the
 * setting's GP id with the argument looked up from that setting's option table, and put the saved
 * index back when the response code is nonzero. Boolean setters send 1 or 0 directly instead of a
 * table lookup. The date and time go out as a raw vendor byte packet through CamWrapper, and many
 * operations return a fresh ApiResponse without sending anything.
 */
package app.device.jieli;

import android.text.format.Time;

import app.util.StringUtils;
import app.cmdinfo.GpCmdMessage;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.ApiResponse;

import tortenia.com.GPCamLib.CamWrapper;

public class GoPlusDevApiSender extends AbsDevApiSender {
    public final String tag = "JieLiDevApiSender";

    public GoPlusDevApiSender() {
    }

    /**
     * Asks the camera for its status with the flag set to true, but discards that call's response
     * and returns a new ApiResponse instead.
     */
    @Override
    public ApiResponse logon(Device device) {
        CameraCommands.requestStatus(true);
        return new ApiResponse();
    }

    /**
     * Sends nothing to the camera; the returned response is freshly constructed.
     */
    @Override
    public ApiResponse logout(Device device) {
        return new ApiResponse();
    }

    /**
     * Trace: with antiFlicker at 0 and optionID 2, params.antiFlicker becomes 2, the argument at
     * index 2 of antiFlickerOptions is sent under antiFlickerGPID, and a nonzero response code
     * sets antiFlicker back to 0.
     */
    @Override
    public ApiResponse setAntiFlicker(Device device, int optionID) {

        // params and device.params are the same object, so writing through params changes the
        // device's stored settings at once, before the camera has answered.
        DeviceParamInfo paramInfo = device.params;
        int backup = paramInfo.antiFlicker;
        paramInfo.antiFlicker = optionID;
        // optionID must be a valid position in antiFlickerOptions, since it selects the argument
        // that is sent.
        ApiResponse response =  CameraCommands.setSettingItem(paramInfo.antiFlickerGPID,
                GoPlusUtils.getHexArgAt(paramInfo.antiFlickerOptions, optionID));
        // A code of 0 counts as acceptance; any other code restores the saved index, so on return
        // the stored value is the one the camera last accepted.
        if(response.code != 0){
            device.params.antiFlicker = backup;
        }
        return response;
    }

    /**
     * Returns a new response without sending a command or touching device.params.
     */
    @Override
    public ApiResponse setAntiProtect(Device device, boolean isOn) {
        return new ApiResponse();
    }

    /**
     * secondsIndex is a position in autoPowerOffDurationOptions, not a count of seconds; it is
     * stored as given and the looked-up argument is what reaches the camera.
     */
    @Override
    public ApiResponse setAutoPowerOffDuration(Device device, int secondsIndex) {
        DeviceParamInfo params = device.params;
        int backup = params.autoPowerOffDuration;
        params.autoPowerOffDuration = secondsIndex;
        ApiResponse response = CameraCommands.setSettingItem(params.autoPowerOffDurationGPID,
                GoPlusUtils.getHexArgAt(params.autoPowerOffDurationOptions, secondsIndex));
        if(response.code != 0){
            device.params.autoPowerOffDuration = backup;
        }
        return response;
    }

    /**
     * Only one of the two texts is sent per call, chosen by isName.
     */
    @Override
    public ApiResponse setDeviceAccount(Device device, String newValue, String oldValue, boolean isName) {
        // The guard checks only the argument that would be sent, newValue for a name and oldValue
        // otherwise; if that one is empty the call returns code -1 without contacting the camera.
        if((isName && StringUtils.isEmpty(newValue)) || (!isName && StringUtils.isEmpty(oldValue)) ){
            return new ApiResponse(-1);
        }
        // 768: wifi name, 769: wifi password
        int textId;
        String value;
        if(isName){
            textId = 768;
            value = newValue;
        }else{
            textId = 769;
            value = oldValue;
        }
        // The camera's answer to the text command is passed back unchanged; device.params is not
        // updated here.
        return CameraCommands.setSettingText(textId, value);
    }


    /**
     * Builds a 17-byte packet from the current local time and sends it through CamWrapper; the
     * method returns nothing, so callers get no result from the send.
     */
    @Override
    public void setDeviceDatetime(Device device) {
        // vendor command: "GPVENDOR" header, two zero bytes, then the local date and time
        byte[] buff = new byte[17];
        buff[0] = 0x47;
        buff[1] = 0x50;
        buff[2] = 0x56;
        buff[3] = 0x45;
        buff[4] = 0x4E;
        buff[5] = 0x44;
        buff[6] = 0x4F;
        buff[7] = 0x52;
        buff[8] = 0;
        buff[9] = 0;

        // Time is read in the phone's current time zone, so the camera is set to local wall-clock
        // time.
        Time time = new Time(Time.getCurrentTimezone());
        time.setToNow();
        // The year takes two bytes, low byte first: a value of 0x1234 would be stored as 0x34 at
        // offset 10 and 0x12 at offset 11.
        buff[10] = (byte) (time.year);
        buff[11] = (byte) (time.year >>> 8);
        // android.text.format.Time numbers months from 0, so 1 is added to send January as 1.
        buff[12] = (byte) (time.month + 1);
        buff[13] = (byte) (time.monthDay);
        buff[14] = (byte) (time.hour);
        buff[15] = (byte) (time.minute);
        buff[16] = (byte) (time.second);
        // Passing buff.length sends the whole packet, header and time fields together.
        CamWrapper.getComWrapperInstance().GPCamSendVendorCmd(buff, buff.length);
    }

    /**
     * Same save, send and restore sequence as the other option setters; the value argument is an
     * index into autoScreenSaverDurationOptions.
     */
    @Override
    public ApiResponse setIntoScreenSaverDuration(Device device, int autoScreenSaverDurationValue) {
        DeviceParamInfo params = device.params;
        int backup = params.autoScreenSaverDuration;
        params.autoScreenSaverDuration = autoScreenSaverDurationValue;
        ApiResponse response = CameraCommands.setSettingItem(params.autoScreenSaverDurationGPID,
                GoPlusUtils.getHexArgAt(params.autoScreenSaverDurationOptions, autoScreenSaverDurationValue));
        if(response.code != 0){
            device.params.autoScreenSaverDuration = backup;
        }
        return response;
    }

    /**
     * indexOfValue is both the stored index and the position of the argument taken from
     * movieExposureOptions.
     */
    @Override
    public ApiResponse setMovieExposure(Device device, int indexOfValue) {
        DeviceParamInfo params = device.params;
        int backup = params.movieExposure;
        params.movieExposure = indexOfValue;
        ApiResponse response = CameraCommands.setSettingItem(params.movieExposureGPID,
                GoPlusUtils.getHexArgAt(params.movieExposureOptions, indexOfValue));
        if(response.code != 0){
            device.params.movieExposure = backup;
        }
        return response;
    }

    /**
     * Dispatches on id to one of five capture settings, each following the save, send and restore
     * sequence: 232 exposure, 233 sharpness, 234 ISO, 235 the OSD item and 236 white balance.
     */
    @Override
    public ApiResponse setNormalItemAction(int id, Device dev, int optionIndex) {
        ApiResponse apiResponse;
        // Each case opens its own block so the local names params and backup can be declared
        // again.
        switch (id){
            case 232: {
                DeviceParamInfo params = dev.params;
                int backup = params.captureExposure;
                params.captureExposure = optionIndex;
                apiResponse = CameraCommands.setSettingItem(params.captureExposureGPID,
                        GoPlusUtils.getHexArgAt(params.captureExposureOptions, optionIndex));
                if(apiResponse.code != 0){
                    dev.params.captureExposure = backup;
                }
            }
                break;
            case 235: {
                DeviceParamInfo params = dev.params;
                int backup = params.captureOSDItem;
                params.captureOSDItem = optionIndex;
                apiResponse = CameraCommands.setSettingItem(params.captureOSDItemGPID,
                        GoPlusUtils.getHexArgAt(params.captureOSDItemOptions, optionIndex));
                if(apiResponse.code != 0){
                    dev.params.captureOSDItem = backup;
                }
            }
            break;
            case 234: {
                DeviceParamInfo params = dev.params;
                int backup = params.captureISO;
                params.captureISO = optionIndex;
                apiResponse = CameraCommands.setSettingItem(params.captureISOGPID,
                        GoPlusUtils.getHexArgAt(params.captureISOOptions, optionIndex));
                if(apiResponse.code != 0){
                    dev.params.captureISO = backup;
                }
            }
                break;
            case 236: {
                DeviceParamInfo params = dev.params;
                int backup = params.captureWhiteBalance;
                params.captureWhiteBalance = optionIndex;
                apiResponse = CameraCommands.setSettingItem(params.captureWhiteBalanceGPID,
                        GoPlusUtils.getHexArgAt(params.captureWhiteBalanceOptions, optionIndex));
                if(apiResponse.code != 0){
                    dev.params.captureWhiteBalance = backup;
                }
                }
                break;
            case 233: {
                DeviceParamInfo params = dev.params;
                int backup = params.captureSharpness;
                params.captureSharpness = optionIndex;
                apiResponse = CameraCommands.setSettingItem(params.captureSharpnessGPID,
                        GoPlusUtils.getHexArgAt(params.captureSharpnessOptions, optionIndex));
                if(apiResponse.code != 0){
                    dev.params.captureSharpness = backup;
                }
            }
                break;
            // An unknown id sends nothing and returns a new GpCmdMessage as the ApiResponse.
            default:
                apiResponse = new GpCmdMessage();
                break;
        }
        return apiResponse;
    }

    /**
     * Handles two on/off capture settings: id 38 for sequence capture and 39 for anti-shaking.
     */
    @Override
    public ApiResponse setNormalSwitchAction(int id, Device dev, boolean isOn) {
        ApiResponse apiResponse;
        switch (id) {
            case 38:
                DeviceParamInfo params = dev.params;
                // The stored value is written before the command is sent, as 1 for on and 0 for
                // off.
                params.captureSequenceSwitch = isOn ? 1 : 0;
                // Switch values go out as raw 1 or 0 rather than through an option table.
                apiResponse = CameraCommands.setSettingItem(params.captureSequenceSwitchGPID,
                        isOn ? 1 : 0);
                break;
            case 39:
                // params was declared under case 38; switch cases share one scope in Java, so this
                // case assigns that variable instead of declaring it, and wrapping case 38 in
                // braces would require a declaration here.
                params = dev.params;
                params.captureAntiShakingSwitch = isOn ? 1 : 0;
                apiResponse = CameraCommands.setSettingItem(params.captureAntiShakingSwitchGPID,
                        isOn ? 1 : 0);
                break;
            // Any other id sends nothing and returns a new GpCmdMessage.
            default:
                apiResponse = new GpCmdMessage();
        }
        return apiResponse;
    }

    /**
     * Like the other methods that only return new ApiResponse(), this sends no command and leaves
     * device.params as it was.
     */
    @Override
    public ApiResponse setParkProtect(Device device, boolean isOn) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setParkingSensorLevel(Device device, int cmdId) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setParkingVoltageLevelSaving(Device device, float voltage) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setPhotoWatermark(Device device, boolean isOn) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setPowerSave(Device device, boolean isOn) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setRecOsdSpeed(Device device, boolean isOpen) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setScreenLight(Device device, int level) {
        return new ApiResponse();
    }

    /**
     * qualityOptionIndex picks the argument from captureQualityOptions; after return,
     * captureQuality holds the new index only if the code was 0.
     */
    @Override
    public ApiResponse setSnapshotImageQuality(Device device, int qualityOptionIndex) {
        DeviceParamInfo params = device.params;
        int backup = params.captureQuality;
        params.captureQuality = qualityOptionIndex;
        ApiResponse response = CameraCommands.setSettingItem(params.captureQualityGPID,
                GoPlusUtils.getHexArgAt(params.captureQualityOptions, qualityOptionIndex));
        if(response.code != 0){
            device.params.captureQuality = backup;
        }
        return response;
    }

    /**
     * Same sequence for captureResolution, using captureResolutionOptions to turn the index into
     * the sent argument.
     */
    @Override
    public ApiResponse setSnapshotImageRes(Device device, int optionIndex) {
        DeviceParamInfo params = device.params;
        int backup = params.captureResolution;
        params.captureResolution = optionIndex;
        ApiResponse response = CameraCommands.setSettingItem(params.captureResolutionGPID,
                GoPlusUtils.getHexArgAt(params.captureResolutionOptions, optionIndex));
        if(response.code != 0){
            device.params.captureResolution = backup;
        }
        return response;
    }

    @Override
    public ApiResponse setSnapshotSensor(Device device, int secondsIndex) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setStartUpVoice(Device device, boolean isOn) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setTiltSnapshoot(Device device, boolean isOn) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setTimelapseRecMode(Device device, boolean isOn) {
        return new ApiResponse();
    }

    /**
     * secondsIndex is an index into the duration option table, not a number of seconds.
     */
    @Override
    public ApiResponse setTimelapseRecDuration(Device device, int secondsIndex) {
        DeviceParamInfo params = device.params;
        int backup = params.timelapseRecDuration;
        params.timelapseRecDuration = secondsIndex;
        ApiResponse response = CameraCommands.setSettingItem(params.timelapseRecDurationGPID,
                GoPlusUtils.getHexArgAt(params.timelapseRecDurationOption, secondsIndex));
        if(response.code != 0){
            device.params.timelapseRecDuration = backup;
        }
        return response;
    }

    /**
     * indexValue selects the frame rate option; a nonzero code restores the previous index.
     */
    @Override
    public ApiResponse setTimelapseRecFrameRate(Device device, int indexValue) {
        DeviceParamInfo params = device.params;
        int backup = params.timelapseRecFrameRate;
        params.timelapseRecFrameRate = indexValue;
        ApiResponse response = CameraCommands.setSettingItem(params.timelapseRecFrameRateGPID,
                GoPlusUtils.getHexArgAt(params.timelapseRecFrameRateOptions, indexValue));
        if(response.code != 0){
            device.params.timelapseRecFrameRate = backup;
        }
        return response;
    }

    @Override
    public ApiResponse setTvMode(Device device, int typeOfTv) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setVideoAllMirror(Device device, boolean isOn) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setVideoAutoRecord(Device device, boolean isOn) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setVideoDistortedCorrection(Device device, boolean isOn) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setVideoEncode(Device device, int cmdId) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setVideoHorMirror(Device device, boolean isOn) {
        return new ApiResponse();
    }

    /**
     * The switch is stored and sent as 1 or 0; on failure motionCheck goes back to whatever number
     * it held before.
     */
    @Override
    public ApiResponse setVideoMotionCheck(Device device, boolean isOn) {
        DeviceParamInfo params = device.params;
        int backup = params.motionCheck;
        params.motionCheck = isOn ? 1 : 0;
        ApiResponse response = CameraCommands.setSettingItem(params.motionCheckGPID, isOn ? 1:0);
        if(response.code != 0){
            device.params.motionCheck = backup;
        }
        return response;
    }

    @Override
    public ApiResponse setMicRecordSentivity(Device device, int cmdId) {
        return new ApiResponse();
    }

    /**
     * Unlike the index setters, this stores an option object: the entry at indexValue in
     * videoGraphicQCOptions becomes videoGraphicQC, and that object's own index field is what is
     * sent.
     */
    @Override
    public ApiResponse setVideoQuality(Device device, int indexValue) {
        DeviceParamInfo params = device.params;
        // The backup is the previous option object, restored as a whole if the camera rejects the
        // change.
        DeviceParamInfo.RecordResolutionInfo backup = params.videoGraphicQC;
        params.videoGraphicQC = params.videoGraphicQCOptions.get(indexValue);
        // The value reaching the camera comes from the option entry's index field, which need not
        // equal indexValue.
        ApiResponse response =  CameraCommands.setSettingItem(params.videoGraphicQCGPID, params.videoGraphicQC.index);
        if(response.code != 0){
            device.params.videoGraphicQC = backup;
        }
        return response;
    }

    @Override
    public ApiResponse setVideoRecordFileDuration(Device device, int secondsIndex) {
        DeviceParamInfo params = device.params;
        int backup = params.recordFileDuration;
        params.recordFileDuration = secondsIndex;
        ApiResponse response = CameraCommands.setSettingItem(params.recordFileDurationGPID,
                GoPlusUtils.getHexArgAt(params.recordFileDurationOptions, secondsIndex));
        if (response.code != 0) {
            device.params.recordFileDuration = backup;
        }
        return response;
    }

    /**
     * The stored field is verticalMirrorMode and the id sent is verticalMirrorGPID; the field
     * holds 1 for on and 0 for off.
     */
    @Override
    public ApiResponse setVideoVerFlip(Device device, boolean isOn) {
        DeviceParamInfo params = device.params;
        int backup = params.verticalMirrorMode;
        params.verticalMirrorMode = isOn ? 1 : 0;
        ApiResponse response = CameraCommands.setSettingItem(params.verticalMirrorGPID, isOn ? 1:0);
        if(response.code != 0){
            device.params.verticalMirrorMode = backup;
        }
        return response;
    }

    /**
     * Stores the watermark switch in videoOsd and sends it under videoOsdGPID, restoring it on a
     * nonzero code.
     */
    @Override
    public ApiResponse setVideoWatermark(Device device, boolean isOn) {
        DeviceParamInfo params = device.params;
        int backup = params.videoOsd;
        params.videoOsd = isOn ? 1 : 0;
        ApiResponse response = CameraCommands.setSettingItem(params.videoOsdGPID, isOn ? 1:0);
        if(response.code != 0){
            device.params.videoOsd = backup;
        }
        return response;
    }

    /**
     * Stores the wide-dynamic switch in wdrSwitch as 1 or 0 and restores it if the camera rejects
     * it.
     */
    @Override
    public ApiResponse setVideoWideDynamic(Device device, boolean isOn) {
        DeviceParamInfo params = device.params;
        int backup = params.wdrSwitch;
        params.wdrSwitch = isOn ? 1 : 0;
        ApiResponse response = CameraCommands.setSettingItem(params.wdrSwitchGPID, isOn ? 1:0);
        if(response.code != 0){
            device.params.wdrSwitch = backup;
        }
        return response;
    }

    /**
     * Toggles the microphone through CameraCommands.setMicEnabled and keeps no copy in
     * device.params, unlike setVoiceMicrophoneSetting below.
     */
    @Override
    public ApiResponse setVoiceMicrophone(Device device, boolean isOn) {
        ApiResponse response = CameraCommands.setMicEnabled(isOn);
        return response;
    }

    /**
     * Stores voiceMicrophone as 1 or 0 and sends it as a setting item, restoring the previous
     * value on a nonzero code.
     */
    @Override
    public ApiResponse setVoiceMicrophoneSetting(Device device, boolean isOn) {
        DeviceParamInfo params = device.params;
        int backup = params.voiceMicrophone;
        params.voiceMicrophone = isOn ? 1 : 0;
        ApiResponse response = CameraCommands.setSettingItem(params.voiceMicrophoneGPID,
                isOn ? 1 : 0);
        if(response.code != 0){
            device.params.voiceMicrophone = backup;
        }
        return response;
    }


    /**
     * The field is voiceSpeakerSwitch while the id is voiceSpeakerGPID; a nonzero code restores
     * the previous switch value.
     */
    @Override
    public ApiResponse setVoiceSpeakerSwitch(Device device, boolean isOn) {
        DeviceParamInfo params = device.params;
        int backup = params.voiceSpeakerSwitch;
        params.voiceSpeakerSwitch = isOn ? 1 : 0;
        ApiResponse response = CameraCommands.setSettingItem(params.voiceSpeakerGPID, isOn ? 1 : 0);
        if (response.code != 0) {
            device.params.voiceSpeakerSwitch = backup;
        }
        return response;
    }

    /**
     * This int overload is the one that talks to the camera, while the float overload above
     * returns a new response without sending anything; indexValue is a position in voltageOptions.
     */
    @Override
    public ApiResponse setParkingVoltageLevelSaving(Device device, int indexValue) {
        DeviceParamInfo params = device.params;
        int backup = params.voltageIndex;
        params.voltageIndex = indexValue;
        ApiResponse response = CameraCommands.setSettingItem(params.voltageGPID,
                GoPlusUtils.getHexArgAt(params.voltageOptions, indexValue));
        if(response.code != 0){
            device.params.voltageIndex = backup;
        }
        return response;
    }

    @Override
    public ApiResponse setDevWorkMode(Device device, int cmdID) {
        return new ApiResponse();
    }

    /**
     * sdcardIndex is not used; the call always issues setting action 519 and returns the camera's
     * response.
     */
    @Override
    public ApiResponse setDeviceSdcardFormat(Device device, int sdcardIndex) {
        return CameraCommands.setSettingAction(519);
    }

    @Override
    public ApiResponse sdcardPresentQuery(Device device) {
        return new ApiResponse();
    }

    /**
     * Both this and getMediaRecordStatus request status with the flag false and return that
     * response, unlike logon, which passes true.
     */
    @Override
    public ApiResponse getDeviceBaseinfo(Device device) {
        return CameraCommands.requestStatus(false);
    }

    @Override
    public ApiResponse setDeviceRebootWifi(Device device) {
        return new ApiResponse();
    }


    /**
     * Issues setting action 520; device.params is not changed here.
     */
    @Override
    public ApiResponse setDeviceReset(Device device) {
        return CameraCommands.setSettingAction(520);
    }

    @Override
    public ApiResponse getMediaRecordStatus(Device device) {
        return CameraCommands.requestStatus(false);
    }

    /**
     * Recording start and stop are handled by CameraCommands.setRecording, which receives the
     * device itself.
     */
    @Override
    public ApiResponse setMediaRecordStatus(Device device, boolean isOn) {
        return CameraCommands.setRecording(device, isOn);
    }

    @Override
    public ApiResponse setMediaRecordBitrate(Device device, int kbSpeed) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setMediaPreviewStatus(Device device, boolean isOn) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setMediaPreviewBitrate(Device device, int cmdId) {
        return new ApiResponse();
    }


    @Override
    public ApiResponse setMediaWorkMode(Device device, int cmdId) {
        return new ApiResponse();
    }

    /**
     * Like the other methods that return new ApiResponse() directly, nothing is sent for the
     * format type.
     */
    @Override
    public ApiResponse setFormatType(Device device, int cmdId) {
        return new ApiResponse();
    }
    /**
     * The camera gets no command for this switch; callers receive a new default response.
     */
    @Override
    public ApiResponse setEDogVoice(Device device, boolean isOn) {
        return new ApiResponse();
    }
}
