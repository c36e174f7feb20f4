/*
 * Maps the camera service's abstract device requests onto named JieLi commands with string
 * parameters, sends each through the JieliManager singleton and hands back its response. Most
 * setters follow one pattern: save the old value in device.params, write the new one, send the
 * matching entry from that setting's options array, and put the old value back if the response is
 * not a success. Video thumbnails are fetched one per call. requestVideoThumbs fills pendingThumbs
 * and sends the first request, and each later fetchNextThumb call sends the next one. Both methods
 * are synchronized on the sender, so the queue and counter are never changed by two threads at
 * once.
 */
package app.jieli;

import androidx.collection.ArrayMap;

import app.bytes.Logger;
import app.util.StringUtils;
import app.bytes.ThreadUtils;
import app.protocol.CameraRequest;
import app.protocol.CameraResponse;
import app.menu.CommandEntry;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.libs.transport.model.ApiResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Command sender for JieLi devices. Each command is sent through the JieliManager singleton. Setters
 * with no device command here return a fresh ApiResponse without contacting the device.
 */
public class JieLiDevApiSender extends AbsDevApiSender {

    /**
     * Log tag; only fetchNextThumb writes to the log in this class.
     */
    public final String TAG = "JieLiDevApiSender";
    /**
     * Thumbnails still to be requested; fetchNextThumb takes them from the front, so they are
     * requested in the order they were given.
     */
    public List<RemoteFile> pendingThumbs = new ArrayList<>();
    /**
     * The file whose cover request was sent most recently; each fetchNextThumb call overwrites it.
     */
    public RemoteFile currentThumb;
    /**
     * Counts the requests sent for the current batch and is reset to 0 once the queue is found
     * empty; here it only feeds the log line.
     */
    public int cycleCount = 0;
    public Map<String, CommandEntry> paramCache;

    @Override
    public synchronized ApiResponse requestVideoThumbs(List<RemoteFile> list) {
        if(list == null || list.isEmpty()) {
            return new ApiResponse();
        }
        pendingThumbs.clear();
        pendingThumbs.addAll(list);

        return fetchNextThumb();
    }

    /**
     * With queue [a, b], the first call sets cycleCount to 1 and sends a. The second sets it to 2
     * and sends b. The third finds the queue empty, resets the count and returns a new response
     * without sending anything.
     */
    public synchronized ApiResponse fetchNextThumb() {
        if(pendingThumbs.isEmpty()) {
            cycleCount = 0;
            return new ApiResponse();
        }
        cycleCount++;
        Logger.w(TAG, "recyle get thumb left size:" + pendingThumbs.size() + ", cycle num:" + cycleCount);
        currentThumb = pendingThumbs.remove(0);

        Map<String, String> urlParams = new ArrayMap<>();
        // Drops the first character of remoteUrl, so "/DCIM/1.MOV" is sent as "DCIM/1.MOV". Only
        // one path goes in each request, under index 0.
        String path = currentThumb.remoteUrl.substring(1);
        urlParams.put("path_0", path);

        JieliManager cmdManager = JieliManager.getInstance();
        return cmdManager.sendCommand(CameraRequest.create("MULTI_COVER_FIGURE", urlParams));
    }

    @Override
    public ApiResponse logon(Device device) {
        ApiResponse apiResponse = new ApiResponse();
        if("FH".equals(device.sp)) {
            Map<String, String> urlParams = new ArrayMap<>();
            JieliManager cmdManager = JieliManager.getInstance();
            apiResponse = cmdManager.sendCommand(CameraRequest.create("CTP_CMD_OPENAPP", urlParams));
        }
        return apiResponse;
    }

    @Override
    public ApiResponse logout(Device device) {
        ApiResponse apiResponse = new ApiResponse();
        if("FH".equals(device.sp)) {
            Map<String, String> urlParams = new ArrayMap<>();
            JieliManager cmdManager = JieliManager.getInstance();
            apiResponse = cmdManager.sendCommand(CameraRequest.create("CTP_CMD_EXITAPP", urlParams));
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setMediaPreviewBitrate(Device device, int bitrate) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setMediaRecordBitrate(Device device, int bitrate) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setMediaPreviewStatus(Device device, boolean start) {
        ApiResponse apiResponse = new ApiResponse();
        // Preview is only switched for a pushed stream (payload type 1)
        if (JieliUtils.buildDeviceConfig(device, JieliManager.getInstance().rtsConfig).payloadType != 1) {
            return apiResponse;
        }
        // The stream start or stop response from JieliManager is returned directly, with no change
        // to local state.
        return start ? JieliManager.getInstance().startRts() : JieliManager.getInstance().stopRts();
    }

    @Override
    public ApiResponse setMediaRecordStatus(Device device, boolean start) {
        ApiResponse apiResponse;
        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("status", start ? "1" : "0");
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("VIDEO_CTRL", urlParams));
        if(apiResponse.isSuccess()) {
            if(start) {
                device.recordInfo.started();
            }else{
                device.recordInfo.stoped();
            }
        }

        return apiResponse;
    }

    @Override
    public ApiResponse setMediaWorkMode(Device device, int mode) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse getMediaRecordStatus(Device device) {
        ApiResponse apiResponse;
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("VIDEO_CTRL"));
        return apiResponse;
    }

    @Override
    public void setDeviceDatetime(Device device) {
        Calendar calendar = new GregorianCalendar();
        String str = String.format(Locale.US, "%04d%02d%02d%02d%02d%02d", calendar.get(Calendar.YEAR),
                (calendar.get(Calendar.MONTH) + 1),
                calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                calendar.get(Calendar.SECOND)
        );
        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("date", str);
        JieliManager cmdManager = JieliManager.getInstance();
        cmdManager.sendCommand(CameraRequest.create("DATE_TIME", urlParams));
    }

    @Override
    public ApiResponse sdcardPresentQuery(Device device) {
        ApiResponse apiResponse;
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("SD_STATUS"));

        return apiResponse;
    }

    @Override
    public ApiResponse setTimelapseRecMode(Device device, boolean enable) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setParkingSensorLevel(Device device, int level) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setDevWorkMode(Device device, int mode) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setFormatType(Device device, int type) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setVideoEncode(Device device, int encode) {

        return new ApiResponse();
    }

    @Override
    public ApiResponse setVideoVerFlip(Device device, boolean enable) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setVideoHorMirror(Device device, boolean enable) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setVideoAllMirror(Device device, boolean enable) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setTiltSnapshoot(Device device, boolean enable) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setTimelapseRecDuration(Device device, int duration) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setParkingVoltageLevelSaving(Device device, float level) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setPowerSave(Device device, boolean enable) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setSnapshotImageRes(Device device, int index) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.captureResolution;
        deviceParamInfo.captureResolution = index;
        Map<String, String> urlParams = new ArrayMap<>();
        DeviceParamInfo deviceParamInfo2 = device.params;
        urlParams.put("res", deviceParamInfo2.captureResolutionOptions[deviceParamInfo2.captureResolution]);
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("PHOTO_RESO", urlParams));
        if(!apiResponse.isSuccess()) {
            device.params.captureResolution = oldValue;
        }

        return apiResponse;
    }

    @Override
    public ApiResponse setPhotoWatermark(Device device, boolean enable) {
        ApiResponse apiResponse;
        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("dat", enable ? "1" : "0");
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("PHOTO_DATE", urlParams));

        return apiResponse;
    }

    @Override
    public ApiResponse setSnapshotSensor(Device device, int index) {
        ApiResponse apiResponse;
        int oldValue = device.params.gSensor;
        device.params.gSensor = index;
        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("gra", device.params.gSensorOptions[index]);
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("GRA_SEN", urlParams));
        if(!apiResponse.isSuccess()) {
            device.params.gSensor = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setSnapshotImageQuality(Device device, int index) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.captureQuality;
        deviceParamInfo.captureQuality = index;

        Map<String, String> urlParams = new ArrayMap<>();
        DeviceParamInfo deviceParamInfo2 = device.params;
        urlParams.put("qua", deviceParamInfo2.captureQualityOptions[deviceParamInfo2.captureQuality]);
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("PHOTO_QUALITY", urlParams));

        if(!apiResponse.isSuccess()) {
            device.params.captureQuality = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setMovieExposure(Device device, int index) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.movieExposure;
        deviceParamInfo.movieExposure = index;

        Map<String, String> urlParams = new ArrayMap<>();
        DeviceParamInfo deviceParamInfo2 = device.params;
        urlParams.put("exp", deviceParamInfo2.movieExposureOptions[deviceParamInfo2.movieExposure]);
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("VIDEO_EXP", urlParams));

        if(!apiResponse.isSuccess()) {
            device.params.movieExposure = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setAutoPowerOffDuration(Device device, int index) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.autoPowerOffDuration;
        deviceParamInfo.autoPowerOffDuration = index;

        Map<String, String> urlParams = new ArrayMap<>();
        DeviceParamInfo deviceParamInfo2 = device.params;
        urlParams.put("aff", deviceParamInfo2.autoPowerOffDurationOptions[deviceParamInfo2.autoPowerOffDuration]);
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("AUTO_SHUTDOWN", urlParams));

        if(!apiResponse.isSuccess()) {
            device.params.autoPowerOffDuration = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setIntoScreenSaverDuration(Device device, int index) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.autoScreenSaverDuration;
        deviceParamInfo.autoScreenSaverDuration = index;

        Map<String, String> urlParams = new ArrayMap<>();
        DeviceParamInfo deviceParamInfo2 = device.params;
        urlParams.put("pro", deviceParamInfo2.autoScreenSaverDurationOptions[deviceParamInfo2.autoScreenSaverDuration]);
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("SCREEN_PRO", urlParams));

        if(!apiResponse.isSuccess()) {
            device.params.autoScreenSaverDuration = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setTvMode(Device device, int index) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.displayMode;
        deviceParamInfo.displayMode = index;

        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("tvm", device.params.displayModeOptions[index]);
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("TV_MODE", urlParams));

        if(!apiResponse.isSuccess()) {
            device.params.displayMode = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setVTone(Device device, boolean enable) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.toneSwitch;
        deviceParamInfo.toneSwitch = enable ? 1 : 0;

        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("kvo", enable ? "1" : "0");
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("KEY_VOICE", urlParams));

        if(!apiResponse.isSuccess()) {
            device.params.toneSwitch = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setStartUpVoice(Device device, boolean enable) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.startupVoiceSwitch;
        deviceParamInfo.startupVoiceSwitch = enable ? 1 : 0;

        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("bvo", enable ? "1" : "0");
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("BOARD_VOICE", urlParams));

        if(!apiResponse.isSuccess()) {
            device.params.startupVoiceSwitch = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setEDogVoice(Device device, boolean enable) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.edogSwitch;
        deviceParamInfo.edogSwitch = enable ? 1 : 0;

        String cmdName;
        String paramName;

        // A brand equal to "HP" in any letter case gets VIDEO_EDOG with key "edog"; every other
        // brand, and a null or empty one, gets EDOG_VOICE with key "evo".
        if(!StringUtils.isEmpty(device.brand) && "HP".equalsIgnoreCase(device.brand)) {
            cmdName = "VIDEO_EDOG";
            paramName = "edog";
        } else {
            cmdName = "EDOG_VOICE";
            paramName = "evo";
        }

        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put(paramName, enable ? "1" : "0");
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create(cmdName, urlParams));
        if(!apiResponse.isSuccess()) {
            device.params.edogSwitch = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setParkProtect(Device device, boolean enable) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.parkProtect;
        deviceParamInfo.parkProtect = enable ? 1 : 0;

        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("par", enable ? "1" : "0");
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("VIDEO_PAR_CAR", urlParams));
        if(!apiResponse.isSuccess()) {
            device.params.parkProtect = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setAntiProtect(Device device, boolean enable) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.antiProtect;
        deviceParamInfo.antiProtect = enable ? 1 : 0;

        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("sok", enable ? "1" : "0");
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("ANTI_TREMOR", urlParams));
        if(!apiResponse.isSuccess()) {
            device.params.antiProtect = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setAntiFlicker(Device device, int index) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.antiFlicker;
        deviceParamInfo.antiFlicker = index;

        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("fre", device.params.antiFlickerOptions[index]);
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("LIGHT_FRE", urlParams));
        if(!apiResponse.isSuccess()) {
            device.params.antiFlicker = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setRecOsdSpeed(Device device, boolean enable) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setVideoQuality(Device device, int index) {
        ApiResponse apiResponse;
        DeviceParamInfo.RecordResolutionInfo recordResolutionInfo = device.params.videoGraphicQC;
        device.params.videoGraphicQC = device.params.videoGraphicQCOptions.get(index);

        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("w", String.valueOf(device.params.videoGraphicQC.width));
        urlParams.put("h", String.valueOf(device.params.videoGraphicQC.height));
        urlParams.put("format", device.params.videoGraphicQC.format);
        urlParams.put("rate", device.params.videoGraphicQC.audioSample);
        urlParams.put("fps", device.params.videoGraphicQC.fps);

        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("VIDEO_PARAM", urlParams));

        if(!apiResponse.isSuccess()) {
            device.params.videoGraphicQC = recordResolutionInfo;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setVideoRecordFileDuration(Device device, int index) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.recordFileDuration;
        deviceParamInfo.recordFileDuration = index;

        Map<String, String> urlParams = new ArrayMap<>();
        DeviceParamInfo deviceParamInfo2 = device.params;
        urlParams.put("cyc", deviceParamInfo2.recordFileDurationOptions[deviceParamInfo2.recordFileDuration]);
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("VIDEO_LOOP", urlParams));
        if(!apiResponse.isSuccess()) {
            device.params.recordFileDuration = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setDeviceReset(Device device) {
        ApiResponse apiResponse;
        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("def", "1");
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("SYSTEM_DEFAULT", urlParams));

        return apiResponse;
    }

    @Override
    public ApiResponse getDeviceBaseinfo(Device device) {
        return JieliManager.getInstance().sendCommand(CameraRequest.create("UUID"));
    }

    @Override
    public ApiResponse setDeviceSdcardFormat(Device device, int formatType) {
        CameraResponse cameraResponse;
        boolean wasRecording = false;
        // The query's reply is not used; the decision below reads device.recordInfo.isStarted.
        getMediaRecordStatus(device);
        // Recording is stopped for the format and resumed afterwards
        if (device.recordInfo.isStarted) {
            wasRecording = true;
            setMediaRecordStatus(device, false);
            ThreadUtils.sleep(1000L);
        }

        Map<String, String> urlParams = new ArrayMap<>();
        JieliManager cmdManager = JieliManager.getInstance();
        cameraResponse = cmdManager.sendCommand(CameraRequest.create("FORMAT", urlParams));

        if(cameraResponse.isSuccess()) {
            // The device reports the format result in "frm"
            cameraResponse.code = cameraResponse.info.getParams().get("frm")
                    .equals("1") ? 0 : -1;
            if(wasRecording) {
                ThreadUtils.sleep(1000L);
                setMediaRecordStatus(device, true);
            }
            if(cameraResponse.isSuccess()) {
                // Sent only after a confirmed format; its reply is discarded and the FORMAT
                // response is what the method returns.
                cmdManager.sendCommand(CameraRequest.create("TF_CAP"));
            }
        }

        return cameraResponse;
    }

    @Override
    public ApiResponse setDeviceAccount(Device device, String ssid, String password, boolean enable) {
        ApiResponse apiResponse;
        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("ssid", ssid);
        urlParams.put("pwd", password);
        urlParams.put("status", "1");

        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("AP_SSID_INFO", urlParams));
        return apiResponse;
    }

    @Override
    public ApiResponse setDeviceRebootWifi(Device device) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setVideoMotionCheck(Device device, boolean enable) {
        ApiResponse apiResponse;

        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.motionCheck;
        deviceParamInfo.motionCheck = enable ? 1 : 0;
        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("mot", enable ? "1" : "0");
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("MOVE_CHECK", urlParams));
        if(!apiResponse.isSuccess()) {
            device.params.motionCheck = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setVideoAutoRecord(Device device, boolean enable) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setMicRecordSentivity(Device device, int sensitivity) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setScreenLight(Device device, int level) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setTimelapseRecFrameRate(Device device, int index) {
        ApiResponse apiResponse;
        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.timelapseRecFrameRate;
        deviceParamInfo.timelapseRecFrameRate = index;

        Map<String, String> urlParams = new ArrayMap<>();
        DeviceParamInfo deviceParamInfo2 = device.params;
        urlParams.put("gap", deviceParamInfo2.timelapseRecFrameRateOptions[deviceParamInfo2.timelapseRecFrameRate]);
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("VIDEO_INV", urlParams));

        if(!apiResponse.isSuccess()) {
            device.params.timelapseRecFrameRate = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setVoiceMicrophone(Device device, boolean enable) {
        ApiResponse apiResponse;

        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.voiceMicrophone;
        deviceParamInfo.voiceMicrophone = enable ? 1 : 0;
        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("mic", enable ? "1" : "0");
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("VIDEO_MIC", urlParams));
        if(!apiResponse.isSuccess()) {
            device.params.voiceMicrophone = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setVideoDistortedCorrection(Device device, boolean enable) {
        return new ApiResponse();
    }

    @Override
    public ApiResponse setNormalSwitchAction(int actionId, Device device, boolean enable) {
        ApiResponse apiResponse = new ApiResponse();
        if(actionId == 36) {
            DeviceParamInfo deviceParamInfo = device.params;
            int oldValue = deviceParamInfo.gpsSyncTime;
            deviceParamInfo.gpsSyncTime = enable ? 1 : 0;
            Map<String, String> urlParams = new ArrayMap<>();
            urlParams.put("statesync", enable ? "1" : "0");
            JieliManager cmdManager = JieliManager.getInstance();
            apiResponse = cmdManager.sendCommand(CameraRequest.create("VIDEO_SYNC", urlParams));
            if(!apiResponse.isSuccess()) {
                device.params.gpsSyncTime = oldValue;
            }
        } else if(actionId == 37) {
            DeviceParamInfo deviceParamInfo = device.params;
            int oldValue = deviceParamInfo.dmsSwitch;
            deviceParamInfo.dmsSwitch = enable ? 1 : 0;
            Map<String, String> urlParams = new ArrayMap<>();
            urlParams.put("rder", enable ? "1" : "0");
            JieliManager cmdManager = JieliManager.getInstance();
            apiResponse = cmdManager.sendCommand(CameraRequest.create("VIDEO_RDER", urlParams));
            if(!apiResponse.isSuccess()) {
                device.params.dmsSwitch = oldValue;
            }
        }

        return apiResponse;
    }

    @Override
    public ApiResponse setVideoWideDynamic(Device device, boolean enable) {
        ApiResponse apiResponse;

        DeviceParamInfo deviceParamInfo = device.params;
        int oldValue = deviceParamInfo.wdrSwitch;
        deviceParamInfo.wdrSwitch = enable ? 1 : 0;
        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("wdr", String.valueOf(device.params.wdrSwitch));
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("VIDEO_WDR", urlParams));
        if(!apiResponse.isSuccess()) {
            device.params.wdrSwitch = oldValue;
        }
        return apiResponse;
    }

    @Override
    public ApiResponse setVideoWatermark(Device device, boolean enable) {
        ApiResponse apiResponse;
        Map<String, String> urlParams = new ArrayMap<>();
        urlParams.put("dat", enable ? "1" : "0");
        JieliManager cmdManager = JieliManager.getInstance();
        apiResponse = cmdManager.sendCommand(CameraRequest.create("VIDEO_DATE", urlParams));

        return apiResponse;
    }

    @Override
    public ApiResponse setVoiceSpeakerLevel(Device device, int level) {
        return new ApiResponse();
    }


}
