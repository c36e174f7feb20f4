/*
 * Settings profile that maps VIDEO_INV to a LAPSE_REC command entry and lists twelve setting keys.
 * After the base option fill it installs its own record-resolution, file-duration and timelapse
 * tables and clears five label arrays. The resolution list has three entries, at 2560x1440,
 * 1920x1080 and 1280x720. applyInitialSettings only returns the base result.
 */
package app.device.params;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiResponse;

import java.util.ArrayList;
import java.util.List;

import app.device.settings.DeviceSettings;
import app.menu.CommandEntry;

public class ParamsProfileQhd extends DeviceSettings {

	@Override
	public void initHandlers() {
		super.initHandlers();

		// Added after super.initHandlers(), so it sits on top of the base handler set.
		commandHandlers.put("VIDEO_INV", new CommandEntry("LAPSE_REC"));
	}

	@Override
	public void initSettingKeys(Device camera) {
		// There is no super call; these twelve keys are all this override adds.
		settingKeys.add("VIDEO_LOOP");
		settingKeys.add("VIDEO_MIC");
		settingKeys.add("BOARD_VOICE");
		settingKeys.add("VIDEO_DATE");
		settingKeys.add("PHOTO_QUALITY");
		settingKeys.add("VIDEO_PARAM");
		settingKeys.add("LAPSE_REC"); // Timelapse recording frame rate
		settingKeys.add("GRA_SEN");
		settingKeys.add("VIDEO_PAR_CAR");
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

		// videoGraphicQCOptions
		// note: all formats are set to the same value
		List<DeviceParamInfo.RecordResolutionInfo> recordResolutionList = new ArrayList<>();
		DeviceParamInfo.RecordResolutionInfo r = new DeviceParamInfo.RecordResolutionInfo();
		r.format = "1";
		r.height = 1440;
		r.width = 2560;
		r.audioSample = "8000";
		r.fps = "30";
		// Each index equals the entry's list position and the position of its label below: index 1
		// is 1920x1080, shown as "1080P".
		r.index = 0;
		DeviceParamInfo.RecordResolutionInfo r2 = new DeviceParamInfo.RecordResolutionInfo();
		r2.format = "1";
		r2.height = 1080;
		r2.width = 1920;
		r2.audioSample = "8000";
		r2.fps = "30";
		r2.index = 1;
		DeviceParamInfo.RecordResolutionInfo r3 = new DeviceParamInfo.RecordResolutionInfo();
		r3.format = "1";
		r3.height = 720;
		r3.width = 1280;
		r3.audioSample = "8000";
		r3.fps = "30";
		r3.index = 2;
		recordResolutionList.add(r);
		recordResolutionList.add(r2);
		recordResolutionList.add(r3);
		params.videoGraphicQCOptions = recordResolutionList;
		params.videoGraphicQCLabels = new String[]{"1440P", "1080P", "720P"};

		// Options and labels pair by position, and the labels are not evenly spaced: option "2"
		// shows as "3MIN" and option "3" as "5MIN".
		params.recordFileDurationOptions = new String[]{"0", "1", "2", "3"};
		params.recordFileDurationLabels = new String[]{"OFF", "1MIN", "3MIN", "5MIN"};

		params.timelapseRecFrameRateOptions = new String[]{"0", "1", "2", "3"};
		params.timelapseRecFrameRateLabels = new String[]{"OFF", "1SEC", "2SEC", "3SEC"};
		// not applicable
		params.displayModeLabels = null;
		params.antiFlickerLabels = null;
		params.autoScreenSaverDurationLabels = null;
		params.movieExposureLabels = null;
		// Only labels are cleared; the option arrays for these settings stay as the base filled
		// them.
		params.captureResolutionLabels = null;
	}

	public ParamsProfileQhd(Device device) {
		super(device);
	}

	@Override
	public ApiResponse applyInitialSettings(Device device) {
		ApiResponse response = super.applyInitialSettings(device);
		return response;
	}
}
