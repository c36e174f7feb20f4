/*
 * Builds a settings profile on top of DeviceSettings. It writes -1 into three params, maps the
 * VIDEO_INV command to a LAPSE_REC entry and lists its own setting keys. fillParamOptions lets the
 * base fill every table first, then clears several option/label pairs and installs a four-step
 * timelapse table. Only after that does it look at the model, so an empty or unknown model still
 * gets those edits.
 */
package app.device.params;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import app.device.settings.DeviceSettings;
import app.menu.CommandEntry;
import app.util.StringUtils;

/**
 * Determine which settings to populate based on 'model' option.
 */
public class ParamsProfileByModel extends DeviceSettings {

    @Override
    public void resetUnsupportedParams(Device device) {
        // The base reset runs first, so these three -1 writes are the final values of those
        // fields.
        super.resetUnsupportedParams(device);
        DeviceParamInfo params = device.params;
        params.motionCheck = -1;
        params.autoScreenSaverDuration = -1;
        params.startupVoiceSwitch = -1;

    }

    @Override
    public void initHandlers() {
        super.initHandlers();

        // custom handlers.
        commandHandlers.put("VIDEO_INV", new CommandEntry("LAPSE_REC"));
    }

    @Override
    public void initSettingKeys(Device camera) {
        // There is no super call, so these thirteen keys are all this override adds; this list has
        // VIDEO_INV where the other lapse profiles list LAPSE_REC.
        settingKeys.add("VIDEO_PARAM");
        settingKeys.add("PHOTO_QUALITY");
        settingKeys.add("VIDEO_MIC");
        settingKeys.add("VIDEO_DATE");
        settingKeys.add("KEY_VOICE");
        settingKeys.add("LIGHT_FRE");
        settingKeys.add("GRA_SEN");
        settingKeys.add("VIDEO_PAR_CAR");
        settingKeys.add("VIDEO_INV");
        settingKeys.add("VIDEO_LOOP");
        settingKeys.add("TF_CAP");
        settingKeys.add("SD_STATUS");
        settingKeys.add("PULL_VIDEO_STATUS");
    }

    /**
     * Determine which settings need to be populated based on model/build info
     *
     * @param device
     */
    @Override
    public void fillParamOptions(Device device) {
        super.fillParamOptions(device);

        DeviceParamInfo params = device.params;
        params.displayModeOptions = null;
        params.displayModeLabels = null;
        params.captureResolutionOptions = null;
        params.captureResolutionLabels = null;
        params.antiFlickerLabels = null;
        params.antiFlickerOptions = null;
        params.autoScreenSaverDurationOptions = null;
        params.autoScreenSaverDurationLabels = null;
        params.movieExposureOptions = null;
        params.movieExposureLabels = null;
        // Options and labels pair by position: option "2" shows as "2SEC" and option "0" as "off".
        params.timelapseRecFrameRateOptions = new String[]{"0", "1", "2", "3"};
        params.timelapseRecFrameRateLabels = new String[]{"off", "1SEC", "2SEC", "3SEC"};

        // Returning here skips only the model switch; the clears and the timelapse table above are
        // already in place.
        if (StringUtils.isEmpty(device.model) || StringUtils.isEmpty(device.brand)) {
            return;
        }

        // The model is lowercased, so "M1PRO" or "M1Pro" also reaches the m1pro case.
        String model = device.model.toLowerCase();
        switch (model) {
        case "m1pro":
            params.videoGraphicQCOptions = null;
            params.videoGraphicQCLabels = null;
        }
    }

    public ParamsProfileByModel(Device device) {
        super(device);
    }
}
