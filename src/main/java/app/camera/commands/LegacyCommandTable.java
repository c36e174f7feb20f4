/*
 * Builds the command table for devices addressed through DVRGetConfig, DVRSetConfig and
 * DVRGetStatus requests. registerDefaultApis first runs the MenuManager registration and then puts
 * its own entries, which replace any inherited entry under the same AbsApi key name.
 */
package app.camera.commands;

import app.menu.CommandEntry;
import app.menu.MenuManager;

import static com.dalterex.app.core.custom.api.AbsApi.*;

/**
 * 默认
 *
 **/
public class LegacyCommandTable extends MenuManager{
    @Override
    public void registerDefaultApis() {
        super.registerDefaultApis();
        commands.put(Basic_Msg_MailBox.name(), new CommandEntry("get&property=DVRGetConfig"));
        commands.put(Basic_Msg_MailBox_2.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.record"));

        commands.put(Basic_Device_GetBaseinfo.name(), new CommandEntry("get&property=DVRGetConfig"));
        commands.put(Basic_Device_SetDate.name(), new CommandEntry("set&property=TimeSettings&value="));
        // The SD-card status query requests DVRGetStatus but pairs it with the Camera.Menu.SD0
        // key.
        commands.put(DEV_SDCARD_STATUS_QUERY.name(), new CommandEntry("get&property=DVRGetStatus", "Camera.Menu.SD0"));
        commands.put(Media_Play_GetCameraNum.name(), new CommandEntry("get&property=Camera.Preview.*"));

        commands.put(Config_All_Items_Value.name(), new CommandEntry("get&property=DVRGetConfig"));
        // Many settings share the same DVRSetConfig prefix with an empty key, so they differ only
        // by their map key and their value arrays. Here '2' pairs with '1080P30' and '3' pairs
        // with '720P30'.
        commands.put(Config_Video_RecordResolution.name(), new CommandEntry("set&property=DVRSetConfig&value=", "", new String[]{"2", "3"}, new String[]{"1080P30", "720P30"}));
        commands.put(Config_Video_FileDuration.name(), new CommandEntry("set&property=DVRSetConfig&value=", "", new String[]{"0", "1", "2"}, new String[]{"1MIN", "2MIN", "3MIN"}));
        commands.put(Config_Voice_Microphone.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));
        // The volume codes are not consecutive: '0', '20', '50' and '90' pair by index with Off,
        // Low, Middle and High, so '50' at index 2 goes with Middle.
        commands.put(Config_Voice_SpeakerLevel.name(), new CommandEntry("set&property=DVRSetConfig&value=", "", new String[]{"0", "20", "50", "90"}, new String[]{"Off", "Low", "Middle", "High"}));

        // The sensor-level arrays put '0' last, so index 3 pairs '0' with Off while '1' at index 0
        // pairs with High. The same arrays repeat for the next two keys.
        commands.put(Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=DVRSetConfig&value=", "", new String[]{"1", "2", "3", "0"}, new String[]{"High", "Middle", "Low", "Off"}));
        commands.put(Config_Parking_Sensor.name(), new CommandEntry("set&property=DVRSetConfig&value=", "", new String[]{"1", "2", "3", "0"}, new String[]{"High", "Middle", "Low", "Off"}));
        commands.put(Config_Snapshot_Gesture_level.name(), new CommandEntry("set&property=DVRSetConfig&value=", "", new String[]{"1", "2", "3", "0"}, new String[]{"High", "Middle", "Low", "Off"}));

        // These settings give no value arrays, only the shared prefix and an empty key.
        commands.put(Config_ALARM_LDWS.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));
        commands.put(Config_ALARM_FCWS.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));
        commands.put(Config_VOICE_GPS.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));
        commands.put(Config_VOICE_GESTURE_SNAPSHOT.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));
        commands.put(Config_VOICE_GSENSOR_SNAPSHOT.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));

        commands.put(Config_VOICE_PHONE_SNAPSHOT.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));
        commands.put(Config_VOICE_MONITOR.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));
        commands.put(Config_UNIT_SPEED.name(), new CommandEntry("set&property=DVRSetConfig&value=", "", new String[]{"0", "1"}, new String[]{"km/h", "MPH"}));
        commands.put(Manage_Sdcard_Format.name(), new CommandEntry("set&property=SD0&value=format"));
        // Factory reset here sends value 1 rather than the FactoryReset value that
        // DefaultCommandTable uses.
        commands.put(Manage_Reset_Config.name(), new CommandEntry("set&property=FactoryReset&value=1"));

        commands.put(Album_Event_DeleteFile.name(), new CommandEntry("del&property="));
        // File-list requests end in count=300&from= with nothing after from=, unlike
        // DefaultCommandTable's lists, which end at format=all.
        commands.put(Album_Event_FileList.name(), new CommandEntry("dir&property=Event&format=all&count=300&from="));
        commands.put(Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all&count=300&from="));
        commands.put(Album_Video_FileList.name(), new CommandEntry("dir&property=Normal&format=all&count=300&from="));
        commands.put(Album_Park_FileList.name(), new CommandEntry("dir&property=Parking&format=all&count=300&from="));

        commands.put(Album_Event_Rear_FileList.name(), new CommandEntry("reardir&property=Event&format=all&count=300&from="));
        // The rear photo list is given an empty request string.
        commands.put(Album_Photo_Rear_FileList.name(), new CommandEntry(""));
        commands.put(Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Normal&format=all&count=300&from="));
        commands.put(Album_Park_Rear_FileList.name(), new CommandEntry("reardir&property=Parking&format=all&count=300&from="));

        // The record status, snapshot, camera switch and UI mode entries use the same strings as
        // DefaultCommandTable.
        commands.put(Media_Video_GetRecordStatus.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.record", null, new String[]{"Recording", "Standby"}));
        commands.put(Media_Snapshot_TakePhotoByLive.name(), new CommandEntry("set&property=Video&value=capture"));
        commands.put(Media_Play_SwitchCamera.name(), new CommandEntry("setcamid&property=Camera.Preview.Source.1.Camid&value=", null, new String[]{"front", "rear"}));

        commands.put(UI_Into_Setting.name(), new CommandEntry("set&property=Setting&value=", null, new String[]{"exit", "enter"}));
        commands.put(UI_Into_Playback.name(), new CommandEntry("set&property=Playback&value=", null, new String[]{"exit", "enter"}));
    }

}
