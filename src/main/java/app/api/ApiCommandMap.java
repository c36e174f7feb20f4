/*
 * Fills the inherited commands table, keyed by each AbsApi constant's name, with a CommandEntry
 * built from a command string such as "201&type=3" or "301&param=wdr&value=". registerCommands
 * adds every entry first and then calls onCommandsRegistered, which is empty here, so that hook
 * runs only after the table is complete.
 */
package app.api;

import com.dalterex.app.core.custom.api.AbsApi;

import app.detect.BaseMenu;
import app.menu.CommandEntry;

/**
 *
 * 命令注册管理类
 * 
 */

public class ApiCommandMap extends BaseMenu
{

	@Override
	public void registerCommands() {
		commands.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry("103"));
		commands.put(AbsApi.Basic_Msg_MailBox_2.name(), new CommandEntry("501"));

		// Setting the recording status uses code 10, while reading it uses code 302 with a
		// parameter, so set and get are separate entries.
		commands.put(AbsApi.Media_Video_SetRecordStatus.name(), new CommandEntry("10"));
		// Read as a parameter, as the detector reads network_ap: {"value": 1 recording, 0 not}.
		commands.put(AbsApi.Media_Video_GetRecordStatus.name(), new CommandEntry("302&param=rec"));
		commands.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new CommandEntry("105"));

		// The four album lists share code 201 and differ only in the type value: 0 for video, 1
		// for event, 3 for photo and 4 for park. No entry here uses type 2.
		commands.put(AbsApi.Album_Video_FileList.name(), new CommandEntry("201&type=0"));
		commands.put(AbsApi.Album_Event_FileList.name(), new CommandEntry("201&type=1"));
		commands.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("201&type=3"));
		commands.put(AbsApi.Album_Park_FileList.name(), new CommandEntry("201&type=4"));
		commands.put(AbsApi.Album_Event_DeleteFile.name(), new CommandEntry("202&"));

		// Each 301 setting string names the device parameter and ends in "&value=" with nothing
		// after the equals sign.
		commands.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("301&param=video_resolution&value="));
		// This entry also passes an empty string and the labels 1min, 3min and 5min, in that
		// order.
		commands.put(AbsApi.Config_Video_FileDuration.name(),
				new CommandEntry("301&param=looping_video&value=", "", new String[]{"1min", "3min", "5min"}));
		commands.put(AbsApi.Config_Video_ALL_MIRROR.name(), new CommandEntry("301&param=upsidedown&value="));
		commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("301&param=emr_gsensor_sensitivity&value="));
		commands.put(AbsApi.Config_Voice_Microphone.name(), new CommandEntry("301&param=audio_onoff&value="));
		commands.put(AbsApi.Config_Parking_Sensor.name(), new CommandEntry("301&param=park_gsensor_sensitivity&value="));
		commands.put(AbsApi.Config_Parking_RecFrame.name(), new CommandEntry("301&param=low_fps_rec_time&value="));
		commands.put(AbsApi.Config_Volgate_level_items.name(), new CommandEntry("301&param=low_power_protect&value="));
		commands.put(AbsApi.Config_Snapshot_ImageSize.name(), new CommandEntry("301&param=picture_resolution&value="));
		commands.put(AbsApi.Config_Video_Exposure.name(), new CommandEntry("301&param=exposure&value="));
		commands.put(AbsApi.Config_ANTI_FLICKER.name(), new CommandEntry("301&param=flicker_frequency&value="));
		commands.put(AbsApi.Config_Video_Watermark.name(), new CommandEntry("301&param=osd_on&value="));
		commands.put(AbsApi.Config_Voice_SpeakerLevel.name(), new CommandEntry("301&param=speaker_volume&value="));
		commands.put(AbsApi.Config_Video_WideDynamic.name(), new CommandEntry("301&param=wdr&value="));
		commands.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CommandEntry("305"));
		// The query constants reuse the exact strings of their set counterparts above, so the
		// command text alone does not tell a query from a set.
		commands.put(AbsApi.Config_QUERY_Video_RecordResolution.name(), new CommandEntry("301&param=video_resolution&value="));
		commands.put(AbsApi.Config_QUERY_Voice_Microphone.name(), new CommandEntry("301&param=audio_onoff&value="));

		commands.put(AbsApi.Basic_Device_SetDate.name(), new CommandEntry("306&param="));

		// Unlike the other entries, this one passes a second code, 3003, alongside the network_ap
		// string.
		commands.put(AbsApi.Manage_Wifi_Name_And_Password.name(), new CommandEntry("301&param=network_ap&value=", "3003"));
		commands.put(AbsApi.Manage_Sdcard_Format.name(), new CommandEntry("308"));
		commands.put(AbsApi.Manage_Reset_Config.name(), new CommandEntry("309"));

		// Both the capability constant and the item-value constant resolve to code 303.
		commands.put(AbsApi.Config_All_Capability.name(), new CommandEntry("303"));
		commands.put(AbsApi.Config_All_Items_Value.name(), new CommandEntry("303"));
		commands.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(),new CommandEntry("106"));

		// Called last, so the hook sees every entry put above.
		onCommandsRegistered();
	}

	@Override
	public void onCommandsRegistered()
	{
	}

}
