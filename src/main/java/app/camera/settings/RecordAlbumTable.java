/*
 * Command table for a model that only records and lists an album. It adds status, resolution and
 * SD card queries, a record command and three front listings. After loading, it blanks four
 * settings commands that the base registration must already hold.
 */
package app.camera.settings;

import com.dalterex.app.core.custom.api.AbsApi;

import app.menu.CommandEntry;
import app.menu.MenuManager;

public class RecordAlbumTable extends MenuManager {

    @Override
    public void onSettingsLoaded() {
        // Each key must already be in commands from the base registration, or get() returns null
        // and the assignment throws.
        commands.get(AbsApi.Config_Video_DisplayMode.name()).command = "";
        commands.get(AbsApi.Config_Video_WideDynamic.name()).command = "";
        commands.get(AbsApi.Config_Device_ScreenLight.name()).command = "";
        commands.get(AbsApi.Config_Parking_Sensor.name()).command = "";
    }

    @Override
    public void registerDefaultApis() {
        super.registerDefaultApis();
        // The "get" commands take no value. This one reads the MJPEG preview record status.
        commands.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.record"));
        // The resolution list is read from the device under the same key this entry names.
        commands.put(AbsApi.Config_Video_RecordResolution_Capability.name(), new CommandEntry("get&property=Camera.Menu.ResolutionTable", "Camera.Menu.ResolutionTable"));
        // Only two resolutions, 1080P30 and 720P30, can be set.
        commands.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{"1080P30", "720P30"}));
        commands.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new CommandEntry("get&property=Camera.Menu.SD0", "Camera.Menu.SD0"));
        // Both positions hold "record", so either index sends the same value.
        commands.put(AbsApi.Media_Video_SetRecordStatus.name(), new CommandEntry("set&property=Video&value=", null, new String[]{"record", "record"}));
        // Only front listings exist here, each capped at 500 entries and ending in an open
        // "from=".
        commands.put(AbsApi.Album_Event_FileList.name(), new CommandEntry("dir&property=Event&format=all&count=500&from="));
        commands.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all&count=500&from="));
        commands.put(AbsApi.Album_Video_FileList.name(), new CommandEntry("dir&property=Video&format=all&count=500&from="));
    }

}
