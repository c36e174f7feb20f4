/*
 * Builds the camera setting list from scratch, then adjusts the values and choices that
 * DeviceSettings fills in. Each override that calls super does so first, so its own assignments
 * replace the defaults. Settings these cameras lack get their value set to -1 and their option and
 * label arrays set to null.
 */
package custom;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import app.device.settings.DeviceSettings;

/**
 * Settings of the honourrobot app's cameras: recording, sound, date stamp, G-sensor and parking
 * only; no picture, screen or display settings.
 */
public class ParamsProfileHonour extends DeviceSettings {

    public ParamsProfileHonour(Device device) {
        super(device);
    }

    @Override
    public void initSettingKeys(Device device) {
        // There is no super call, so these nine keys are the whole list and none of the
        // DeviceSettings keys are kept.
        settingKeys.add("VIDEO_LOOP");
        settingKeys.add("VIDEO_MIC");
        settingKeys.add("VIDEO_DATE");
        settingKeys.add("VIDEO_PARAM");
        settingKeys.add("GRA_SEN");
        settingKeys.add("VIDEO_PAR_CAR");
        settingKeys.add("TF_CAP");
        settingKeys.add("SD_STATUS");
        settingKeys.add("PULL_VIDEO_STATUS");
    }

    @Override
    public void resetUnsupportedParams(Device device) {
        super.resetUnsupportedParams(device);
        DeviceParamInfo params = device.params;
        // This runs after super so that these -1 values override whatever the default reset left.
        params.captureQuality = -1;
        params.captureResolution = -1;
        params.movieExposure = -1;
        params.antiFlicker = -1;
        params.autoScreenSaverDuration = -1;
        params.startupVoiceSwitch = -1;
    }

    @Override
    public void fillParamOptions(Device device) {
        super.fillParamOptions(device);
        DeviceParamInfo params = device.params;
        // Both arrays of each pair are set to null, so an option array never remains without its
        // labels.
        params.displayModeOptions = null;
        params.displayModeLabels = null;
        params.captureResolutionOptions = null;
        params.captureResolutionLabels = null;
        params.captureQualityOptions = null;
        params.captureQualityLabels = null;
        params.movieExposureOptions = null;
        params.movieExposureLabels = null;
        params.antiFlickerOptions = null;
        params.antiFlickerLabels = null;
        params.autoScreenSaverDurationOptions = null;
        params.autoScreenSaverDurationLabels = null;
    }
}
