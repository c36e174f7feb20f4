/*
 * Queries a camera for the choice lists of each configurable setting and stores them as option and
 * label arrays in the device's DeviceParamInfo. loadingSettingCapability fills those arrays from
 * capability calls, reading each reply's "capability" value as a comma-separated list. It then
 * calls updateLabels, which supplies labels from app resources or the command map wherever the
 * device gave none. loadingSettingItems queries the current values and reads wdrSwitchOptions, so
 * it relies on the capability pass having run first.
 */
package app.camera.device;

import android.content.Context;

import com.dalterex.app.core.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo.RecordResolutionInfo;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;

import app.api.ApiCaller;
import app.menu.CommandEntry;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Setting router whose only state is the context held by the base class; all results are written
 * into device.params.
 */
public class HisiDeviceSettingRouter extends AbsDeviceSettingRouter {

    /**
     * Separator for every capability list. String.split treats it as a regex, which for a comma
     * matches literally, and it drops trailing empty items, so "A,B," gives two entries.
     */
    public static final String ITEM_SPLIT = ",";

    public HisiDeviceSettingRouter(Context ctx) {
        super(ctx);
    }

    @Override
    public void loadingSettingCapability(Device device) {
        // The base class runs first so its values act as defaults. Each block below overwrites a
        // field only when its call succeeds and returns a non-empty list.
        super.loadingSettingCapability(device);
        final DeviceParamInfo info = device.params;
        ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_RecordResolution_Capability);
        if (response.isSuccess()) {
            ApiJsonResponse r = (ApiJsonResponse) response;
            String capVideoGraphicQCStr = r.values.get("capability");
            if (!StringUtils.isEmpty(capVideoGraphicQCStr)) {
                // Each name keeps its position as its index, e.g. "1080P,720P" gives entries
                // {1080P, 0} and {720P, 1}. The raw split array also serves as the labels.
                String[] tmp = capVideoGraphicQCStr.split(ITEM_SPLIT);
                List<RecordResolutionInfo> list = new ArrayList<>();
                for (int i = 0; i < tmp.length; i++) {
                    RecordResolutionInfo ri = new RecordResolutionInfo();
                    ri.name = tmp[i];
                    ri.index = i;
                    list.add(ri);
                }
                info.videoGraphicQCOptions = list;
                info.videoGraphicQCLabels = tmp;
            }
        }

        // 载入拍照分辨率
        response = ApiCaller.call(device, AbsApi.Config_Snapshot_ImageSize_Capability);
        if (response.isSuccess()) {
            final ApiJsonResponse r = (ApiJsonResponse) response;
            String capabilityStr = r.values.get("capability");
            if (!StringUtils.isEmpty(capabilityStr)) {
                // Capture size labels are not set here; updateLabels chooses them from resources
                // or these options.
                info.captureResolutionOptions = capabilityStr.split(ITEM_SPLIT);
            }
        }

        // 载入视频编码
        response = ApiCaller.call(device, AbsApi.Config_QUERY_Video_ENC_Capability);
        if (response.isSuccess()) {
            final ApiJsonResponse r = (ApiJsonResponse) response;
            String capabilityStr = r.values.get("capability");
            if (!StringUtils.isEmpty(capabilityStr)) {
                info.videoEncodeOptions = capabilityStr.split(ITEM_SPLIT);
                // Labels and options share one array instance here, so changing an element of one
                // shows in the other. Park mode below copies the array instead.
                info.videoEncodeLabels = info.videoEncodeOptions;
            }
        }

        // 载入单段录像时长
        response = ApiCaller.call(device, AbsApi.Config_Video_FileDuration_Capability);
        if (response.isSuccess()) {
            final ApiJsonResponse r = (ApiJsonResponse) response;
            String capabilityStr = r.values.get("capability");
            if (!StringUtils.isEmpty(capabilityStr)) {
                info.recordFileDurationOptions = capabilityStr.split(ITEM_SPLIT);
                info.recordFileDurationLabels = info.recordFileDurationOptions;
            }
        }

        // 载入Gsensor灵敏度
        response = ApiCaller.call(device, AbsApi.Config_Snapshot_SensorLevel_Capability);
        if (response.isSuccess()) {
            final ApiJsonResponse r = (ApiJsonResponse) response;
            String capabilityStr = r.values.get("capability");
            if (!StringUtils.isEmpty(capabilityStr)) {
                info.gSensorOptions = capabilityStr.split(ITEM_SPLIT);
                info.gSensorLabels = info.gSensorOptions;
            }
        }

        // 载入停车模式震动灵敏度参数
        response = ApiCaller.call(device, AbsApi.Config_Parking_Sensor_Capability);
        if (response.isSuccess()) {
            final ApiJsonResponse r = (ApiJsonResponse) response;
            String capabilityStr = r.values.get("capability");
            if (!StringUtils.isEmpty(capabilityStr)) {
                info.parkingSensorOptions = capabilityStr.split(ITEM_SPLIT);
                info.parkingSensorLabels = info.parkingSensorOptions;
            }
        }

        // 载入语言喇叭音量
        response = ApiCaller.call(device, AbsApi.Config_Voice_SpeakerLevelCapability);
        if (response.isSuccess()) {
            final ApiJsonResponse r = (ApiJsonResponse) response;
            String capabilityStr = r.values.get("capability");
            if (!StringUtils.isEmpty(capabilityStr)) {
                info.voiceSpeakerOptions = capabilityStr.split(ITEM_SPLIT);
            }
        }
        // This sits outside the success check, so labels mirror whatever the options hold even
        // after a failed call, possibly null. updateLabels later fills both from the command map
        // if they are still empty.
        info.voiceSpeakerLabels = info.voiceSpeakerOptions;

        // 载入延时摄影时长参数
        response = ApiCaller.call(device, AbsApi.Config_Parking_DurationLimit_Capability);
        if (response.isSuccess()) {
            final ApiJsonResponse r = (ApiJsonResponse) response;
            String capabilityStr = r.values.get("capability");
            if (!StringUtils.isEmpty(capabilityStr)) {
                // Only labels are set for timelapse duration. updateLabels falls back to resource
                // labels when this stays null or empty.
                info.timelapseRecDurationLabels = capabilityStr.split(ITEM_SPLIT);
            }
        }

        // 载入视频抗频闪参数
        response = ApiCaller.call(device, AbsApi.Config_ANTI_FLICKER_Capability);
        if (response.isSuccess()) {
            final ApiJsonResponse r = (ApiJsonResponse) response;
            String capabilityStr = r.values.get("capability");
            if (!StringUtils.isEmpty(capabilityStr)) {
                String[] opts = capabilityStr.split(ITEM_SPLIT);
                // A single-item list is ignored, which leaves the previous anti-flicker values in
                // place.
                if (opts.length > 1) {
                    info.antiFlickerOptions = opts;
                    info.antiFlickerLabels = new String[opts.length];
                    for (int i = 0; i < opts.length; i++) {
                        // Options that StringUtils.isNumeric accepts get a unit suffix, so if it
                        // accepts "50" and "60", the list "50,60" yields the labels "50Hz" and
                        // "60Hz". Other entries are shown as they are.
                        if (StringUtils.isNumeric(opts[i])) {
                            info.antiFlickerLabels[i] = opts[i] + "Hz";
                        } else {
                            info.antiFlickerLabels[i] = opts[i];
                        }
                    }
                }
            }
        }

        //载入视频WDR开关
        response = ApiCaller.call(device, AbsApi.Config_Query_Video_WideDynamic_Capability);
        if (response.isSuccess()) {
            ApiJsonResponse r = (ApiJsonResponse) response;
            String wdrsOptStr = r.values.get("capability");
            if (!StringUtils.isEmpty(wdrsOptStr)) {
                String[] tmpWDRSOptions = wdrsOptStr.split(ITEM_SPLIT);
                info.wdrSwitchOptions = tmpWDRSOptions;
            }
        }
        // Falls back to a two-item OFF/ON list when the device gives none. That list also passes
        // the length-two check that gates the WDR value query in loadingSettingItems.
        if (info.wdrSwitchOptions == null) {
            final String[] wdrMods = {"OFF", "ON"};
            info.wdrSwitchOptions = wdrMods;
        }

        //载入屏幕熄屏
        response = ApiCaller.call(device, AbsApi.Config_Query_Device_ScreenLight_Capability);
        if (response.isSuccess()) {
            ApiJsonResponse r = (ApiJsonResponse) response;
            String capabilityStr = r.values.get("capability");
            if (!StringUtils.isEmpty(capabilityStr)) {
                info.screenDormantOptions = capabilityStr.split(ITEM_SPLIT);
            }
        }
        // Set unconditionally, like the speaker labels, so the labels are the same array as the
        // options whether or not the call succeeded.
        info.screenDormantLabels = info.screenDormantOptions;

        //载入停车模式
        response = ApiCaller.call(device, AbsApi.Config_Query_Parking_Mode_Capability);
        if (response.isSuccess()) {
            ApiJsonResponse r = (ApiJsonResponse) response;
            String capStr = r.values.get("capability");
            if (!StringUtils.isEmpty(capStr)) {
                info.parkModeOptions = capStr.split(ITEM_SPLIT);
            }

            // Runs only on a successful response, but it also covers options that were set before
            // this call when the reply was empty.
            if (info.parkModeOptions != null) {
                // The array is copied so renaming the first label leaves the option value sent to
                // the device unchanged. For example, options "OFF,LOW,HIGH" give the labels
                // "PowerOff", "LOW", "HIGH" while the options keep "OFF".
                info.parkModeLabels = Arrays.copyOf(info.parkModeOptions, info.parkModeOptions.length);
                if (info.parkModeLabels != null && info.parkModeLabels.length > 0) {
                    if ("OFF".equalsIgnoreCase(info.parkModeLabels[0])) {
                        info.parkModeLabels[0] = "PowerOff";
                    }
                }
            }
        }
        // Runs last so the fallbacks can see which arrays the device left empty.
        updateLabels(device);
    }

    /**
     * Fires each value query in turn and does not inspect the individual responses. It always
     * returns a new ApiResponse, whatever the queries produced.
     */
    @Override
    public ApiResponse loadingSettingItems(Device device) {

        // 带回摄像头数量
        ApiCaller.call(device, AbsApi.Media_Play_GetCameraNum);
        // 带回编码类型
        ApiCaller.call(device, AbsApi.Config_QUERY_Video_ENC);
        // 扬声器音量
        ApiCaller.call(device, AbsApi.Config_QUERY_Voice_SpeakerLevel);
        // 麦克风开关
        ApiCaller.call(device, AbsApi.Config_QUERY_Voice_Microphone);
        // WDR
        if(device.params.wdrSwitchOptions != null && device.params.wdrSwitchOptions.length == 2){
            ApiCaller.call(device, AbsApi.Config_Query_Video_WideDynamic);
        }
        // 外部电源供电开关
        ApiCaller.call(device, AbsApi.Config_Query_Power_Supply);
        // 延时摄影开关
        ApiCaller.call(device, AbsApi.Config_Query_Parking_TimeLapseSwitch);
        // 延时摄像时长
        ApiCaller.call(device, AbsApi.Config_Query_Parking_DurationLimit);
        // 水平镜像
        ApiCaller.call(device, AbsApi.Config_Query_Video_Horizontal_MIRROR);
        // 垂直镜像
        ApiCaller.call(device, AbsApi.Config_Query_Video_Vertical_FLIP);
        // 视频水印
        ApiCaller.call(device, AbsApi.Config_Query_Video_Watermark);
        // 抗频闪参数
        ApiCaller.call(device, AbsApi.Config_Query_ANTI_FLICKER);
        // 重力感应灵敏度查询
        ApiCaller.call(device, AbsApi.Config_Query_Snapshot_SensorLevel);
        // 停车触发灵敏度
        ApiCaller.call(device, AbsApi.Config_Query_Parking_Sensor);
        // 视频分辨率查询
        ApiCaller.call(device, AbsApi.Config_QUERY_Video_RecordResolution);
        // 录像单段时长查询
        ApiCaller.call(device, AbsApi.Config_Query_Video_FileDuration);
        // 提示音
        ApiCaller.call(device, AbsApi.Config_QUERY_Voice_Tone);
        // 启动提示语
        ApiCaller.call(device, AbsApi.Config_QUERY_Voice_StartUp);

        // Screen light state is queried only when the model is known and is neither "X1" nor
        // "2950"; an empty model skips the query too.
        if(!StringUtils.isEmpty(device.model) && !device.model.equals("X1") && !device.model.equals("2950")) {
            // 屏幕状态
            ApiCaller.call(device, AbsApi.Config_Query_Device_ScreenLight);
        }

        // 停车模式
        ApiCaller.call(device, AbsApi.Config_Query_Parking_Mode);
        // 后视镜
        ApiCaller.call(device, AbsApi.Config_Query_Rear_Mirror);

        return new ApiResponse();
    }

    /**
     * 更新设置项的标签
     */
    @Override
    public void updateLabels(Device device) {
        DeviceParamInfo params = device.params;
        // Entries are keyed by the API enum constant's name().
        Map<String, CommandEntry> entries = device.cmdMap.getEntries();
        // 拍照尺寸标签数量与参数不一致时直接使用参数作为标签
        if (params.captureResolutionOptions != null) {
            // Resource labels are kept only when their count equals the device's option count,
            // because labels are matched to options by position. For example, five options against
            // a four-label resource array fall back to the raw option strings.
            params.captureResolutionLabels = mContext.getResources().getStringArray(R.array.hisi_capture_size_labels);
            int len = params.captureResolutionLabels.length;
            if (len != params.captureResolutionOptions.length) {
                params.captureResolutionLabels = params.captureResolutionOptions;
            }
        }

        // 载入延时摄像的时长选项
        if (params.timelapseRecDurationLabels == null || params.timelapseRecDurationLabels.length <= 0) {
            // Resource labels are used only when the device reported no timelapse durations.
            params.timelapseRecDurationLabels = mContext.getResources().getStringArray(R.array.hisi_quick_video_duration_labels);
        }

        // 载入音量值
        if (params.voiceSpeakerOptions == null || params.voiceSpeakerOptions.length <= 0) {
            // 载入语言喇叭音量
            CommandEntry ce = entries.get(AbsApi.Config_Voice_SpeakerLevelCapability.name());
            // When the device reported no speaker levels, the command map entry keyed by the
            // capability's name supplies the options. If that entry is missing, the speaker arrays
            // stay as they were.
            if (ce != null) {
                params.voiceSpeakerOptions = ce.options;
                params.voiceSpeakerLabels = ce.labels;
                // Labels fall back to the options themselves when the entry carries none.
                if(params.voiceSpeakerLabels == null) {
                    params.voiceSpeakerLabels = params.voiceSpeakerOptions;
                }
            }
        }
    }
}
