/*
 * Adapts the base settings mapper to one camera family by editing the shared commands map, which
 * is keyed by AbsApi constant names. registerDefaultApis lets the base class fill the map first
 * and then replaces entries with this family's query strings. onSettingsLoaded blanks the command
 * of features this camera lacks, and thumbUrl builds thumbnail paths from remote file paths.
 */
package app.camera.commands;

import app.camera.settings.CameraSettingsMapper;
import app.menu.CommandEntry;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

public class GenericCameraProfile extends CameraSettingsMapper {
    @Override
    public void registerDefaultApis() {
        super.registerDefaultApis();
        // These puts come after super.registerDefaultApis, so they replace any entry the base
        // class stored under the same key. This entry switches the stream on, and the next one
        // polls preview status.
        commands.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry("set&property=StreamStatus&value=ON"));
        commands.put(AbsApi.Basic_Msg_MailBox_2.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
        // Device values and display labels pair by index, so 1296P30 shows as "1296P 30fps"; both
        // arrays hold four items.
        commands.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{"1440P30", "1296P30", "1080P30", "720P30"}, new String[]{"1440P 30fps", "1296P 30fps", "1080P 30fps", "720P 30fps"}));
        commands.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CommandEntry("get&property=Net.WIFI_AP.SSID"));
        commands.put(AbsApi.DEV_GET_VERSION.name(), new CommandEntry("get&property=Camera.menu.FWVersion"));
        // Uses the same status query as Basic_Msg_MailBox_2 with no menu property, and offers the
        // two states Recording and Standby.
        commands.put(AbsApi.Media_Video_GetRecordStatus.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*", null, new String[]{"Recording", "Standby"}));
        commands.put(AbsApi.Config_Video_Watermark.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"DATE", "DATELOGO", "OFF"}, new String[]{"time", "time and logo", "Close"}));
        commands.put(AbsApi.Config_Parking_Guard.name(), new CommandEntry("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
        commands.put(AbsApi.Config_Parking_Sensor.name(), new CommandEntry("set&property=ParkingMonitor&value=", "Camera.Menu.ParkingMonitor", new String[]{"OFF", "LEVEL0", "LEVEL1", "LEVEL2"}, new String[]{"Off", "Low", "Middle", "High"}));
        commands.put(AbsApi.Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H"}));
    }

    @Override
    public void onSettingsLoaded() {
        // Does not call super.onSettingsLoaded. Each key blanked here must already be registered,
        // because the command field is written on the entry that get returns.
        commands.get(AbsApi.Config_Video_DisplayMode.name()).command = "";
        commands.get(AbsApi.Config_Device_ScreenLight.name()).command = "";
        commands.get(AbsApi.Config_Voice_StartUp.name()).command = "";
        commands.get(AbsApi.Config_Video_ALL_MIRROR.name()).command = "";
        commands.get(AbsApi.Config_Video_WideDynamic.name()).command = "";
    }

    @Override
    public String thumbUrl(RemoteFile file, Device device) {
        // Only prefixes the remote path, so /DCIM/A.MP4 becomes /thumb/DCIM/A.MP4.
        return "/thumb" + file.remoteUrl;
    }

    @Override
    public void load(Device device) {
        super.load(device);
    }
}
