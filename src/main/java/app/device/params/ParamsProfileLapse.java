/*
 * Settings profile that keeps the base DeviceSettings setup and then maps VIDEO_INV to a LAPSE_REC
 * command entry. It lists fourteen setting keys, including LAPSE_REC and BOARD_VOICE, and clears
 * the display-mode and capture-resolution tables. After the base initial-settings call it writes
 * -1 into two params.
 */
package app.device.params;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiResponse;

import app.device.settings.DeviceSettings;
import app.menu.CommandEntry;

public class ParamsProfileLapse extends DeviceSettings {

	@Override
	public void initHandlers() {
		super.initHandlers();

		// custom handlers.
		commandHandlers.put("VIDEO_INV", new CommandEntry("LAPSE_REC"));
	}

	@Override
	public void initSettingKeys(Device camera) {

		// There is no super call, so only these keys are added by this override.
		settingKeys.add("VIDEO_PARAM");
		settingKeys.add("PHOTO_QUALITY");
		settingKeys.add("VIDEO_MIC");
		settingKeys.add("VIDEO_DATE");
		settingKeys.add("KEY_VOICE");
		settingKeys.add("BOARD_VOICE");
		settingKeys.add("LIGHT_FRE");
		settingKeys.add("GRA_SEN");
		settingKeys.add("VIDEO_PAR_CAR");
		settingKeys.add("LAPSE_REC");
		settingKeys.add("VIDEO_LOOP");
		settingKeys.add("TF_CAP");
		settingKeys.add("SD_STATUS");
		settingKeys.add("PULL_VIDEO_STATUS");
	}

	@Override
	public void fillParamOptions(Device device) {
		super.fillParamOptions(device);
		DeviceParamInfo params = device.params;
		params.displayModeOptions = null;
		params.displayModeLabels = null;
		params.captureResolutionOptions = null;
		params.captureResolutionLabels = null;
		// Lapse recording interval options for LAPSE_REC
		params.timelapseRecFrameRateOptions = new String[]{"0", "1", "2", "3"};
		// Paired by position with the options above, so option "3" is labelled "3SEC".
		params.timelapseRecFrameRateLabels = new String[]{"off", "1SEC", "2SEC", "3SEC"};

	}

	@Override
	public ApiResponse applyInitialSettings(Device device) {
		// The base settings are applied first and their response is returned unchanged; the -1
		// writes below come later, so they override whatever the base left in those two fields.
		ApiResponse response = super.applyInitialSettings(device);
		DeviceParamInfo params = device.params;
		params.motionCheck = -1;
		params.autoScreenSaverDuration = -1;
		return response;
	}

	public ParamsProfileLapse(Device device) {
		super(device);
	}
}
