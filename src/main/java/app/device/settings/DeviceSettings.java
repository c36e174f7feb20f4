/*
 * Describes which settings a camera accepts and how to push them to it. The static factory picks a
 * subclass from the device's sp value, or returns null. The constructor creates the handler map,
 * then registers handlers, then builds the ordered key list. applyInitialSettings sends one
 * request per key through the shared JieliManager instance and then overwrites a few fields of the
 * device's params. fillParamOptions fills the device's params with parallel option and label
 * arrays used to present choices.
 */
package app.device.settings;

import custom.ParamsProfileFh;
import app.device.vendor.RongqinDeviceSettings;

import app.menu.CommandEntry;
import app.util.StringUtils;
import app.jieli.JieliManager;

import app.protocol.CameraRequest;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceSettings {
    public Map<String, CommandEntry> commandHandlers;
    public List<String> settingKeys = new ArrayList<>();
    public String uuid;

    /**
     * Matching is exact and case-sensitive: "FH" gives a ParamsProfileFh and "RONGQIN" defers to
     * RongqinDeviceSettings.create. An empty sp or any other value returns null, so callers must
     * handle null.
     */
    public static DeviceSettings create(Device device) {
        if (!StringUtils.isEmpty(device.sp)) {
            switch (device.sp) {
                case "FH":
                    return new ParamsProfileFh(device);
                case "RONGQIN":
                    return RongqinDeviceSettings.create(device);
                default:
                    break;
            }
        }
        return null;
    }

    /**
     * The map must exist before initHandlers runs, because initHandlers puts into it. A subclass
     * override of initHandlers or initSettingKeys runs here, before that subclass's own field
     * initializers have run.
     */
    public DeviceSettings(Device device) {
        commandHandlers = new HashMap<>();
        uuid = device.devUuid;
        initHandlers();
        initSettingKeys(device);
    }

    /**
     * Writes -1 into the shared params object in place, replacing whatever values these three
     * fields held before.
     */
    public void resetUnsupportedParams(Device device) {
        final DeviceParamInfo param = device.params;
        param.displayMode = -1;
        param.motionCheck = -1;
        param.autoPowerOffDuration = -1;
    }

    /**
     * Twenty-four keys are appended in order and three are removed, leaving 21. Calling this again
     * appends all 24 a second time, and each remove then drops only the first copy of its key.
     */
    public void initSettingKeys(Device device) {
        settingKeys.add("KEY_VOICE");// 按键声音
        settingKeys.add("AUTO_SHUTDOWN");// 自动关机时间
        settingKeys.add("SCREEN_PRO");// 自动息屏时间
        settingKeys.add("TV_MODE");//制式
        settingKeys.add("VIDEO_LOOP");// 录影时长
        settingKeys.add("DOUBLE_VIDEO");// 双录
        settingKeys.add("VIDEO_WDR");// WDR
        settingKeys.add("VIDEO_EXP");//录像曝光
        settingKeys.add("MOVE_CHECK");//移动录影
        settingKeys.add("VIDEO_MIC");// 录音设置
        settingKeys.add("VIDEO_DATE");// 叠加时间
        settingKeys.add("LIGHT_FRE");// 灯光干扰
        settingKeys.add("GRA_SEN");// 重力感应
        settingKeys.add("VIDEO_PAR_CAR");// 停车监控
        settingKeys.add("VIDEO_INV");// 设置视频旋转
        settingKeys.add("PHOTO_RESO");// 拍照分辨率
        settingKeys.add("PHOTO_QUALITY");// 拍照质量
        settingKeys.add("ANTI_TREMOR");// 高级防抖
        settingKeys.add("PHOTO_DATE");// 叠加时间
        settingKeys.add("VIDEO_PARAM");
        settingKeys.add("BOARD_VOICE");// 开机背景音乐
        settingKeys.add("TF_CAP");// 存储空间
        settingKeys.add("SD_STATUS");// SD卡状态
        settingKeys.add("PULL_VIDEO_STATUS");// 拉流视频状态

        // List.remove(Object) removes only the first matching entry, and does nothing if the key
        // is absent.
        settingKeys.remove("TV_MODE");
        settingKeys.remove("MOVE_CHECK");
        settingKeys.remove("AUTO_SHUTDOWN");
    }

    /**
     * Each options array pairs by index with its labels array, so both must keep the same length
     * and order. For example, captureQualityOptions "2" pairs with "high". Every call replaces the
     * arrays with new ones.
     */
    public void fillParamOptions(Device device) {
        final DeviceParamInfo param = device.params;
        param.antiFlickerOptions = new String[] {
                "0", "1"
        };
        param.antiFlickerLabels = new String[] {
                "50Hz", "60Hz"
        };

        param.autoPowerOffDurationOptions = new String[] {
                "0", "1","2", "3"
        };
        param.autoPowerOffDurationLabels = new String[] {
                "off" , "3MIN", "5MIN", "10MIN"
        };

        param.autoScreenSaverDurationOptions = new String[] {
                "0", "1","2", "3"
        };
        param.autoScreenSaverDurationLabels = new String[] {
                "off" , "30SEC", "1MIN", "2MIN"
        };

        param.displayModeOptions = new String[] {
                "0", "1"
        };
        param.displayModeLabels = new String[] {
                "pal", "ntsc"
        };

        param.recordFileDurationOptions = new String[] {
                "0", "1","2", "3"
        };
        param.recordFileDurationLabels = new String[] {
                "OFF" , "3MIN", "5MIN", "10MIN"
        };

        // Thirteen steps of one third from +2 down to -2; option "0" is "+2", "6" is "0", and "12"
        // is "-2".
        param.movieExposureOptions = new String[] {
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"
        };
        param.movieExposureLabels = new String[] {
                "+2" , "+5/3", "+4/3", "+1", "+2/3", "+1/3", "0", "-1/3", "-2/3", "-1", "-4/3", "-5/3", "-2"
        };

        param.gSensorOptions = new String[] {
                "0", "1","2", "3"
        };
        param.gSensorLabels = new String[] {
                "off" , "low", "middle", "high"
        };

        param.timelapseRecFrameRateOptions = new String[] {
                "0", "1","2", "3"
        };
        param.timelapseRecFrameRateLabels = new String[] {
                "off" , "100ms", "200ms", "500ms"
        };

        param.captureResolutionOptions = new String[] {
                "0", "1","2", "3", "4", "5", "6", "7"
        };
        param.captureResolutionLabels = new String[] {
                "VGA" , "1.3M", "2M", "3M", "5M", "8M", "10M", "12M"
        };

        param.captureQualityOptions = new String[] {
                "0", "1", "2"
        };
        param.captureQualityLabels = new String[] {
             "low" , "middle", "high"
        };

        // Each entry's index equals its position in the list and in videoGraphicQCLabels: index 0
        // is 1920x1080, labelled "1080P", and index 1 is 1280x720, labelled "720P".
        List<DeviceParamInfo.RecordResolutionInfo> resolutions = new ArrayList<>();
        DeviceParamInfo.RecordResolutionInfo resolution = new DeviceParamInfo.RecordResolutionInfo();
        resolution.format = "1";
        resolution.height = 1080;
        resolution.width = 1920;
        resolution.audioSample = "8000";
        resolution.fps = "30";
        resolution.index = 0;
        DeviceParamInfo.RecordResolutionInfo resolution2 = new DeviceParamInfo.RecordResolutionInfo();
        resolution2.format = "1";
        resolution2.height = 720;
        resolution2.width = 1280;
        resolution2.audioSample = "8000";
        resolution2.fps = "30";
        resolution2.index = 1;
        resolutions.add(resolution);
        resolutions.add(resolution2);

        param.videoGraphicQCOptions = resolutions;
        param.videoGraphicQCLabels = new String[] {
                "1080P" , "720P"
        };

    }



    /**
     * Does nothing in this class.
     */
    public void onDeviceReady(Device device) {

    }
    /**
     * Requests go out in settingKeys order, one per key. The returned response is newly built and
     * holds nothing from those commands.
     */
    public ApiResponse applyInitialSettings(Device device) {
        for(String key : settingKeys) {
            CameraRequest request = CameraRequest.create(key);
            JieliManager.getInstance().sendCommand(request);
        }

        resetUnsupportedParams(device);

        ApiResponse response = new ApiResponse();
        return response;
    }

    /**
     * Handlers are keyed by command name, and only VIDEO_INV is registered here.
     */
    public void initHandlers() {
        commandHandlers.put("VIDEO_INV", new CommandEntry("VIDEO_INV"));
    }
}
