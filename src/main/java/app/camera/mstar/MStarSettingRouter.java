/*
 * Fills a device's setting and radar parameters from its command map, and reads the current
 * setting values over the device API. loadingSettingCapability lets the base class load first and
 * then calls updateLabels. updateLabels copies option and label arrays from each matching
 * CommandEntry into DeviceParamInfo and ends with updateRadarOptions, which does the same for the
 * radar parameters. loadingSettingItems retries the all-items request once and, for edog devices
 * with one particular sp, also requests the alarm values.
 */
package app.camera.mstar;

import android.content.Context;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.EdogRadarParam;
import com.dalterex.libs.transport.model.ApiResponse;

import app.bytes.Logger;
import app.menu.CommandEntry;
import app.api.ApiCaller;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MStarSettingRouter extends AbsDeviceSettingRouter {

	public MStarSettingRouter(Context cx) {
		super(cx);
	}

	/**
	 * Copies options and labels for five radar settings into the device's radar parameter object.
	 * A setting missing from the command map leaves its earlier arrays in place. d.cmdMap is
	 * always dereferenced, while edogRadarParam is dereferenced only when a radar entry exists.
	 */
	public void updateRadarOptions(Device d){
		EdogRadarParam radarParam = d.edogRadarParam;
		//load option items:
		Map<String, CommandEntry> optMap = d.cmdMap.getCommandMap();
		// Commands are keyed by the name of the AbsApi constant, so a renamed constant no longer
		// finds its entry.
		CommandEntry entry = optMap.get(AbsApi.Alarm_RadarMode.name());
		if (entry != null) {
			radarParam.radarModeOptions = entry.options;
			radarParam.radarModeLabels = entry.labels;
			// Without labels, the raw option values are shown as labels; both fields then refer to
			// the same array object, so they stay aligned index by index.
			if (radarParam.radarModeLabels == null) {
				radarParam.radarModeLabels = radarParam.radarModeOptions;
			}
		}

		entry = optMap.get(AbsApi.Alarm_RadarMuteSpeed.name());
		if (entry != null) {
			radarParam.radarMuteSpeedOptions = entry.options;
			radarParam.radarMuteSpeedLabels = entry.labels;
			if (radarParam.radarMuteSpeedLabels == null) {
				radarParam.radarMuteSpeedLabels = radarParam.radarMuteSpeedOptions;
			}
		}

		entry = optMap.get(AbsApi.Alarm_RadarOffSpeed.name());
		if (entry != null) {
			radarParam.radarOffSpeedOptions = entry.options;
			radarParam.radarOffSpeedLabels = entry.labels;
			if (radarParam.radarOffSpeedLabels == null) {
				radarParam.radarOffSpeedLabels = radarParam.radarOffSpeedOptions;
			}
		}

		entry = optMap.get(AbsApi.Alarm_AREA.name());
		if (entry != null) {
			radarParam.areaOptions = entry.options;
			radarParam.areaLabels = entry.labels;
			if (radarParam.areaLabels == null) {
				radarParam.areaLabels = radarParam.areaOptions;
			}
		}

		entry = optMap.get(AbsApi.Alarm_OverspeedOffset.name());
		if (entry != null) {
			radarParam.overspeedOffsetOptions = entry.options;
			radarParam.overspeedOffsetLabels = entry.labels;
			if (radarParam.overspeedOffsetLabels == null) {
				radarParam.overspeedOffsetLabels = radarParam.overspeedOffsetOptions;
			}
		}
	}
	
	/** load device setting capability info, then refresh the labels */
	@Override
	public void loadingSettingCapability(Device d) {
		// The base call runs first, so updateLabels works on whatever it has just loaded.
		super.loadingSettingCapability(d);
		updateLabels(d);
	}

	/** sync current device's settings from the device */
	@Override
	public ApiResponse loadingSettingItems(Device d) {
		// At most two attempts are made; the first success is returned, or the second failure.
		ApiResponse ret = ApiCaller.call(d, AbsApi.Config_All_Items_Value);
		if (!ret.isSuccess()) {
			//try again
			ret = ApiCaller.call(d, AbsApi.Config_All_Items_Value);
		}
		//if this is a ROADRAY edog device, also request its alarm item values
		if (ret.isSuccess() && !StringUtils.isEmpty(d.edogModel) && "ROADRAY".equals(d.sp)) {
			// The result of the alarm request is neither checked nor returned, so only the config
			// request decides success.
			ApiCaller.call(d, AbsApi.Alarm_All_Items_Value);
		}

		return ret;
	}

	/**
	 * update the setting items' options and labels from the device's
	 * command map.
	 * 
	 * @param d
	 *            device information.
	 */
	@Override
	public void updateLabels(Device d) {
		// Every block below follows the same rule. When the command map holds the setting, its
		// options and labels replace the arrays in params, and the options are reused as labels
		// when the labels are null. A setting missing from the map leaves params unchanged.
		DeviceParamInfo params = d.params;

		//load option items:
		Map<String, CommandEntry> optMap = d.cmdMap.getCommandMap();
		CommandEntry entry = optMap.get(AbsApi.Config_ANTI_FLICKER.name());
		if (entry != null) {
			params.antiFlickerOptions = entry.options;
			params.antiFlickerLabels = entry.labels;
			if (params.antiFlickerLabels == null) {
				params.antiFlickerLabels = params.antiFlickerOptions;
			}
		}

        // Its return value is ignored. The resolution list is read from params right after this
        // call, and the command map is used only when that list is null or empty.
        ApiCaller.call(d,AbsApi.Config_Video_RecordResolution_Capability);
		
		List<DeviceParamInfo.RecordResolutionInfo> list = params.videoGraphicQCOptions;
		if( list == null || list.isEmpty()) {
			entry = optMap.get(AbsApi.Config_Video_RecordResolution.name());
			// An entry with null options is skipped, so the list stays as it was.
			if (entry != null && entry.options != null ) {
				List<DeviceParamInfo.RecordResolutionInfo> qualityInfoList = new ArrayList<>();
				// Builds one resolution item per option, carrying its array index: options
				// {"1080P","720P"} give 1080P at index 0 and 720P at index 1, so the index matches
				// the option's position in the command entry.
				for (int i = 0; i < entry.options.length; i++) {
					DeviceParamInfo.RecordResolutionInfo recordResolutionInfo = new DeviceParamInfo.RecordResolutionInfo();
					recordResolutionInfo.name = entry.options[i];
					Logger.w("AbsDeviceSettingRouter","Config_Video_RecordResolution info.name:"+recordResolutionInfo.name);
					recordResolutionInfo.index = i;
					qualityInfoList.add(recordResolutionInfo);
				}
				params.videoGraphicQCOptions = qualityInfoList;
				params.videoGraphicQCLabels = entry.labels;
				// The labels fall back to the entry's options, the same array the list was built
				// from.
				if (params.videoGraphicQCLabels == null) {
					params.videoGraphicQCLabels = entry.options;
				}
			}
		}





		entry = optMap.get(AbsApi.Config_Snapshot_ImageSize.name());
		if (entry != null) {
			params.captureResolutionOptions = entry.options;
			params.captureResolutionLabels = entry.labels;
			if (params.captureResolutionLabels == null) {
				params.captureResolutionLabels = params.captureResolutionOptions;
			}
		}

		// The encoding settings get their own pair of fields, filled independently of the
		// resolution list above.
		entry = optMap.get(AbsApi.Config_Video_ENC.name());
		if (entry != null) {
			params.videoEncodeOptions = entry.options;
			params.videoEncodeLabels = entry.labels;
			if (params.videoEncodeLabels == null) {
				params.videoEncodeLabels = params.videoEncodeOptions;
			}
		}

		// The sensor-level command fills the gSensor fields.
		entry = optMap.get(AbsApi.Config_Snapshot_SensorLevel.name());
		if (entry != null) {
			params.gSensorOptions = entry.options;
			params.gSensorLabels = entry.labels;
			if (params.gSensorLabels == null) {
				params.gSensorLabels = params.gSensorOptions;
			}
		}

		// The gesture level has its own command and fields, separate from the g-sensor level.
		entry = optMap.get(AbsApi.Config_Snapshot_Gesture_level.name());
		if (entry != null) {
			params.gestureSensorOptions = entry.options;
			params.gestureSensorLabels = entry.labels;
			if (params.gestureSensorLabels == null) {
				params.gestureSensorLabels = params.gestureSensorOptions;
			}
		}

		// The parking sensor sensitivity fills fields separate from the g-sensor ones above.
		entry = optMap.get(AbsApi.Config_Parking_Sensor.name());
		if (entry != null) {
			params.parkingSensorOptions = entry.options;
			params.parkingSensorLabels = entry.labels;
			if (params.parkingSensorLabels == null) {
				params.parkingSensorLabels = params.parkingSensorOptions;
			}
		}

		//TiTLE_Preference_Timelapse_Rec_Duration
		entry = optMap.get(AbsApi.Config_Parking_DurationLimit.name());
		// The parking duration-limit command feeds the timelapse duration fields.
		if (entry != null) {
			params.timelapseRecDurationOption = entry.options;
			params.timelapseRecDurationLabels = entry.labels;
			if (params.timelapseRecDurationLabels == null) {
				params.timelapseRecDurationLabels = params.timelapseRecDurationOption;
			}
		}

		// The parking mode choices come from their own command entry.
		entry = optMap.get(AbsApi.Config_Parking_Mode.name());
		if (entry != null) {
			params.parkModeOptions = entry.options;
			params.parkModeLabels = entry.labels;
			if(params.parkModeLabels==null)
			{
				params.parkModeLabels = params.parkModeOptions;	
			}
		}

		// The voltage-level command fills the voltage fields used for parking power settings.
		entry = optMap.get(AbsApi.Config_Volgate_level_items.name());
		if (entry != null) {
			params.voltageOptions = entry.options;
			params.voltageLabels = entry.labels;
			if(params.voltageLabels==null)
			{
				params.voltageLabels = params.voltageOptions;	
			}
		}

		// The parking frame-rate command feeds the timelapse frame-rate fields.
		entry = optMap.get(AbsApi.Config_Parking_RecFrame.name());
		if (entry != null) {
			params.timelapseRecFrameRateOptions = entry.options;
			params.timelapseRecFrameRateLabels = entry.labels;
			
			if(params.timelapseRecFrameRateLabels==null)
			{
				params.timelapseRecFrameRateLabels = params.timelapseRecFrameRateOptions;	
			}
		}

		// Exposure has one general entry plus separate front, rear and inside entries; each fills
		// its own pair of fields, so a device may provide any subset of them.
		entry = optMap.get(AbsApi.Config_Video_Exposure.name());
		if (entry != null) {
			params.movieExposureOptions = entry.options;
			params.movieExposureLabels = entry.labels;
			if (params.movieExposureLabels == null){
				params.movieExposureLabels = params.movieExposureOptions;
			}
		}
        entry = optMap.get(AbsApi.Config_Video_Exposure_Front.name());
		if (entry != null) {
			params.movieExposureFrontOptions = entry.options;
			params.movieExposureFrontLabels = entry.labels;
			if (params.movieExposureFrontLabels == null){
				params.movieExposureFrontLabels = params.movieExposureFrontOptions;
			}
		}

        entry = optMap.get(AbsApi.Config_Video_Exposure_Rear.name());
		if (entry != null) {
			params.movieExposureRearOptions = entry.options;
			params.movieExposureRearLabels = entry.labels;
			if (params.movieExposureRearLabels == null){
				params.movieExposureRearLabels = params.movieExposureRearOptions;
			}
		}

		entry = optMap.get(AbsApi.Config_Video_Exposure_Inside.name());
		if (entry != null) {
			params.movieExposureInsideOptions = entry.options;
			params.movieExposureInsideLabels = entry.labels;
			if (params.movieExposureInsideLabels == null){
				params.movieExposureInsideLabels = params.movieExposureInsideOptions;
			}
		}

		entry = optMap.get(AbsApi.Config_Parking_Warn.name());
		if (entry != null) {
			params.parkingWarnOptions = entry.options;
			params.parkingWarnLabels = entry.labels;
			if (params.parkingWarnLabels == null) {
				params.parkingWarnLabels = params.parkingWarnOptions;
			}
		}

		// The file-duration command sets the choices for the length of recorded video segments.
		entry = optMap.get(AbsApi.Config_Video_FileDuration.name());
		if (entry != null) {
			params.recordFileDurationOptions = entry.options;
			params.recordFileDurationLabels = entry.labels;
			if (params.recordFileDurationLabels == null) {
				params.recordFileDurationLabels = params.recordFileDurationOptions;
			}
		}

		// The screen-light command fills the screenDormant fields.
		entry = optMap.get(AbsApi.Config_Device_ScreenLight.name());
		if (entry != null) {
			params.screenDormantOptions = entry.options;
			params.screenDormantLabels = entry.labels;
			if (params.screenDormantLabels == null) {
				params.screenDormantLabels = params.screenDormantOptions;
			}
		}

		// The host LED choices are copied the same way.
		entry = optMap.get(AbsApi.Config_host_led.name());
		if (entry != null) {
			params.hostLedOptions = entry.options;
			params.hostLedLabels = entry.labels;
			if(params.hostLedLabels==null)
			{
				params.hostLedLabels = params.hostLedOptions;	
			}
		}

		entry = optMap.get(AbsApi.Config_Video_DisplayMode.name());
		if (entry != null) {
			params.displayModeOptions = entry.options;
			params.displayModeLabels = entry.labels;
			if (params.displayModeLabels == null) {
				params.displayModeLabels = params.displayModeOptions;
			}
		}

		entry = optMap.get(AbsApi.Config_Voice_SpeakerLevel.name());
		if (entry != null) {
			params.voiceSpeakerOptions = entry.options;
			params.voiceSpeakerLabels = entry.labels;
			if (params.voiceSpeakerLabels == null) {
				params.voiceSpeakerLabels = params.voiceSpeakerOptions;
			}
		}

		// The watermark command fills the videoOsdItem fields.
		entry = optMap.get(AbsApi.Config_Video_Watermark.name());
		if (entry != null) {
			params.videoOsdItemOptions = entry.options;
			params.videoOsdItemLabels = entry.labels;
			if (params.videoOsdItemLabels == null) {
				params.videoOsdItemLabels = params.videoOsdItemOptions;
			}
		}

		// The speed-unit choices are taken as the device lists them.
		entry = optMap.get(AbsApi.Config_UNIT_SPEED.name());
		if (entry != null) {
			params.speedUnitOptions = entry.options;
			params.speedUnitLabels = entry.labels;
			if (params.speedUnitLabels == null) {
				params.speedUnitLabels = params.speedUnitOptions;
			}
		}

        // The power-off delay command fills the autoPowerOffDuration fields.
        entry = optMap.get(AbsApi.Config_PowerOff_Delay.name());
		if (entry != null) {
			params.autoPowerOffDurationOptions = entry.options;
			params.autoPowerOffDurationLabels = entry.labels;
			if (params.autoPowerOffDurationLabels == null) {
				params.autoPowerOffDurationLabels = params.autoPowerOffDurationOptions;
			}
		}

        // Driving fatigue, motion detection and microphone sensitivity each map one command to one
        // pair of fields.
        entry = optMap.get(AbsApi.Config_Driving_Fatigue.name());
        if (entry != null) {
            params.drivingFatigueDurationOptions = entry.options;
            params.drivingFatigueDurationLabels = entry.labels;
            if (params.drivingFatigueDurationLabels == null) {
                params.drivingFatigueDurationLabels = params.drivingFatigueDurationOptions;
            }
        }

        entry = optMap.get(AbsApi.Config_Motion_Detect.name());
        if (entry != null) {
            params.motionDetectOptions = entry.options;
            params.motionDetectLabels = entry.labels;
            if (params.motionDetectLabels == null) {
                params.motionDetectLabels = params.motionDetectOptions;
            }
        }

        entry = optMap.get(AbsApi.Config_Microphone_Record_Sentivity.name());
        if (entry != null) {
            params.micSensitivityOptions = entry.options;
            params.micSensitivityLabels = entry.labels;
            if (params.micSensitivityLabels == null) {
                params.micSensitivityLabels = params.micSensitivityOptions;
            }
        }
		// Time zone options and labels are copied as the device lists them, in the same order.
		entry = optMap.get(AbsApi.Config_Time_Zone.name());
		if (entry != null) {
			params.timeZoneOptions = entry.options;
			params.timeZoneLabels = entry.labels;
			if (params.timeZoneLabels == null) {
				params.timeZoneLabels = params.timeZoneOptions;
			}
		}

		// Wi-Fi auto-close and tilt correction come from Manage_ commands rather than Config_
		// ones, but are looked up in the same map.
		entry = optMap.get(AbsApi.Manage_Wifi_Auto_Close.name());
		if (entry != null) {
			params.autoCloseWifiOptions = entry.options;
			params.autoCloseWifiLabels = entry.labels;
			if (params.autoCloseWifiLabels == null) {
				params.autoCloseWifiLabels = params.autoCloseWifiOptions;
			}
		}

		// The tilt-correction command fills the tiltDetection fields.
		entry = optMap.get(AbsApi.Manage_Tilt_Correction.name());
		if (entry != null) {
			params.tiltDetectionOptions = entry.options;
			params.tiltDetectionLabels = entry.labels;
			if (params.tiltDetectionLabels == null) {
				params.tiltDetectionLabels = params.tiltDetectionOptions;
			}
		}

        //load radar option items:
		updateRadarOptions(d);
	}

}
