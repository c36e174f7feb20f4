/*
 * Builds the command table for a model that has a rear camera. It adds recording control, album
 * listings for front and rear storage, and its own value lists for several settings. After the
 * settings load, onSettingsLoaded blanks three commands, and all three keys must already exist in
 * commands or the assignment throws.
 */
package app.camera.settings;

import com.dalterex.app.core.custom.api.AbsApi;

import app.menu.CommandEntry;
import app.menu.MenuManager;

public class RearCameraSettingsTable extends MenuManager {

    @Override
    public void onSettingsLoaded() {
        // Blanking keeps each entry in the table but leaves its command text empty.
        commands.get(AbsApi.Config_Video_ALL_MIRROR.name()).command = "";
        commands.get(AbsApi.Config_Video_DisplayMode.name()).command = "";
        commands.get(AbsApi.Config_Voice_StartUp.name()).command = "";
    }

    @Override
    public void registerDefaultApis() {
        // Runs the base registration first, so these puts come after it and win for any shared
        // key.
        super.registerDefaultApis();
        // No menu key is given. Index 0 is "recordoff" and index 1 is "recordon", so the position
        // of a value selects the state.
        commands.put(AbsApi.Media_Video_SetRecordStatus.name(), new CommandEntry("set&property=Video&value=", null, new String[]{"recordoff", "recordon"}));
        // Each listing asks for at most 500 entries and ends in an open "from=" parameter, which
        // whatever the caller appends completes.
        commands.put(AbsApi.Album_Event_FileList.name(), new CommandEntry("dir&property=Event&format=all&count=500&from="));
        commands.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all&count=500&from="));
        commands.put(AbsApi.Album_Video_FileList.name(), new CommandEntry("dir&property=Video&format=all&count=500&from="));
        commands.put(AbsApi.Album_Park_FileList.name(), new CommandEntry("dir&property=Parking&format=all&count=500&from="));
        // The four rear listings match the front ones but start with "reardir" instead of "dir".
        commands.put(AbsApi.Album_Event_Rear_FileList.name(), new CommandEntry("reardir&property=Event&format=all&count=500&from="));
        commands.put(AbsApi.Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Photo&format=all&count=500&from="));
        commands.put(AbsApi.Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Video&format=all&count=500&from="));
        commands.put(AbsApi.Album_Park_Rear_FileList.name(), new CommandEntry("reardir&property=Parking&format=all&count=500&from="));
        commands.put(AbsApi.Config_Voice_Tone.name(), new CommandEntry("set&property=SoundIndicator&value=", "Camera.Menu.SoundIndicator", new String[]{"OFF", "ON"}));
        // Only a prefix and a menu key are given here, with no list of allowed values.
        commands.put(AbsApi.Config_Voice_Microphone.name(), new CommandEntry("set&property=Camera.Menu.SoundRecord&value=", "Camera.Menu.SoundRecord"));
        // The device sends LEVEL0, LEVEL2 and LEVEL4 where MainSettingsTable uses HIGH, MIDDLE and
        // LOW, yet the labels are the same, so LEVEL2 shows as "Middle".
        commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=", "Camera.Menu.GSensor", new String[]{"LEVEL0", "LEVEL2", "LEVEL4", "OFF"}, new String[]{"High", "Middle", "Low", "Off"}));
        commands.put(AbsApi.Config_PowerOff_Delay.name(), new CommandEntry("set&property=Camera.Menu.PowerOffDelay&value=", "Camera.Menu.PowerOffDelay", new String[]{"OFF", "5SEC", "10SEC", "30SEC"}));
        // Only two screen timeouts are offered. Unlike MainSettingsTable, the property carries the
        // full "Camera.Menu." name.
        commands.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("set&property=Camera.Menu.LCDPower&value=", "Camera.Menu.LCDPower", new String[]{"1MIN", "3MIN"}));
        commands.put(AbsApi.Manage_Reset_Config.name(), new CommandEntry("set&property=FactoryReset&value=FactoryReset"));
    }

}
