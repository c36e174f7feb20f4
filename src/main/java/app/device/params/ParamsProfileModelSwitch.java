/*
 * Settings profile for a fixed set of model strings. It lists seven setting keys and clears
 * several label tables. For the known models it installs anti-flicker, file-duration, screen-saver
 * and three-entry record-resolution tables. applyInitialSettings runs the base apply and then this
 * class's own reset, so the many params written there end as -1 whatever the base applied.
 */
package app.device.params;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import app.device.settings.DeviceSettings;

public class ParamsProfileModelSwitch extends DeviceSettings {

    @Override
    public void resetUnsupportedParams(Device device) {
        // There is no super call. Because applyInitialSettings calls this after the base apply,
        // every field set here overrides the base result.
        DeviceParamInfo params = device.params;
        params.captureQuality = -1;
        params.movieExposure = -1;
        params.toneSwitch = -1;
        params.photoOsd = -1;
        params.antiFlicker = -1;
        params.wdrSwitch = -1;
        params.motionCheck = -1;
        params.gSensor = -1;
        params.parkProtect = -1;
        params.timelapseRecFrameRate = -1;
        params.captureResolution = -1;
        params.captureQuality = -1;
        params.antiProtect = -1;
        params.displayMode = -1;
        params.startupVoiceSwitch = -1;
        params.autoPowerOffDuration = -1;
        params.autoScreenSaverDuration = -1;
        params.edogSwitch = -1;
        params.dmsSwitch = -1;
        params.gpsSyncTime = -1;

    }

    @Override
    public void initSettingKeys(Device device) {
        // There is no super call; these seven keys are all this override adds.
        settingKeys.add("VIDEO_LOOP");
        settingKeys.add("VIDEO_MIC");
        settingKeys.add("VIDEO_DATE");
        settingKeys.add("VIDEO_PARAM");
        settingKeys.add("TF_CAP");
        settingKeys.add("SD_STATUS");
        settingKeys.add("PULL_VIDEO_STATUS");
    }

    /**
     * Setup device-string (label)/value mapping for known settings.
     *
     * @param device
     */
    @Override
    public void fillParamOptions(Device device) {
        super.fillParamOptions(device);
        DeviceParamInfo params = device.params;
        // Only labels are cleared here; the matching option arrays stay as the base set them
        // unless a case below replaces them.
        params.displayModeLabels = null;
        params.antiFlickerLabels = null;
        params.autoScreenSaverDurationLabels = null;
        params.movieExposureLabels = null;
        params.timelapseRecFrameRateLabels = null;
        // The match is exact and case-sensitive, so "F730X" goes to the default branch.
        switch (device.model) {
        case "f730x":
            // Six capture resolutions, paired by position: option "4" shows as "5M".
            params.captureResolutionOptions = new String[]{"0", "1", "2", "3", "4", "5"};
            params.captureResolutionLabels = new String[]{"VGA", "1.3M", "2M", "3M", "5M", "8M"};
            // falls through to the common options below
        case "f965x":
        case "f965w":
        case "f976x":
        case "f985x":
        case "f985w":
        case "f995x":
            // These tables are shared by all seven listed models, f730x included through the
            // fall-through.
            params.antiFlickerOptions = new String[]{"0", "1"};
            params.antiFlickerLabels = new String[]{"50Hz", "60Hz"};
            // Durations start at "1", so there is no off entry; option "2" is "2MIN".
            params.recordFileDurationOptions = new String[]{"1", "2", "3"};
            params.recordFileDurationLabels = new String[]{"1MIN", "2MIN", "3MIN"};
            params.autoScreenSaverDurationOptions = new String[]{"0", "1", "2"};
            params.autoScreenSaverDurationLabels = new String[]{"off", "1MIN", "2MIN"};
            // Record Resolution
            List<DeviceParamInfo.RecordResolutionInfo> recordResolutionList = new ArrayList<>();
            // Each entry's index equals its list position: index 0 is 2560x1440, index 1 is
            // 2304x1296 and index 2 is 1920x1080.
            DeviceParamInfo.RecordResolutionInfo recordResolutionInfo = new DeviceParamInfo.RecordResolutionInfo();

// support 2k
            recordResolutionInfo.format = "1";
            recordResolutionInfo.height = 1440;
            recordResolutionInfo.width = 2560;
            recordResolutionInfo.audioSample = "8000";
            recordResolutionInfo.fps = "30";
            recordResolutionInfo.index = 0;

            DeviceParamInfo.RecordResolutionInfo recordResolutionInfo2 = new DeviceParamInfo.RecordResolutionInfo();
            recordResolutionInfo2.format = "1";
            recordResolutionInfo2.height = 1296;
            recordResolutionInfo2.width = 2304;
            recordResolutionInfo2.audioSample = "8000";
            recordResolutionInfo2.fps = "30";
            recordResolutionInfo2.index = 1;

            DeviceParamInfo.RecordResolutionInfo recordResolutionInfo3 = new DeviceParamInfo.RecordResolutionInfo();
            recordResolutionInfo3.format = "1";
            recordResolutionInfo3.height = 1080;
            recordResolutionInfo3.width = 1920;
            recordResolutionInfo3.audioSample = "8000";
            recordResolutionInfo3.fps = "30";
            recordResolutionInfo3.index = 2;

            recordResolutionList.add(recordResolutionInfo);
            recordResolutionList.add(recordResolutionInfo2);
            recordResolutionList.add(recordResolutionInfo3);

            // Kept in the same order as the list, so position 0 "2K" names the 2560x1440 entry.
            params.videoGraphicQCLabels = new String[]{"2K", "1296P", "1080P"};
            params.videoGraphicQCOptions = recordResolutionList;
            break;
        // Any other model keeps the base tables, minus the labels cleared above.
        default:
            break;
        }
    }

    @Override
    public ApiResponse applyInitialSettings(Device device) {
        // The reset runs after the base apply, turning the listed params to -1; the base response
        // is returned as is.
        ApiResponse response = super.applyInitialSettings(device);
        resetUnsupportedParams(device);
        return response;
    }

    public ParamsProfileModelSwitch(Device device) {
        super(device);
    }
}
