/*
 * Adjusts the base settings mapper for several camera models, choosing behaviour by exact model
 * name. registerDefaultApis layers shared query strings and a Wi-Fi reset command over the base
 * set. onSettingsLoaded runs the base step and then blanks two commands. load blanks parking guard
 * for every model, after which model A3 registers a fuller set, and thumbUrl uses the base path
 * only for M6A.
 */
package app.camera.commands;

import app.camera.settings.CameraSettingsMapper;
import app.menu.CommandEntry;
import app.util.StringUtils;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

public class ModelSwitchProfile extends CameraSettingsMapper {
    @Override
    public void onSettingsLoaded() {
        super.onSettingsLoaded();
        // These blanks run after the base step, so they override anything it set for these two
        // keys.
        commands.get(AbsApi.Config_Voice_StartUp.name()).command = "";

        commands.get(AbsApi.Config_Video_ALL_MIRROR.name()).command = "";

    }

    @Override
    public void registerDefaultApis() {
        super.registerDefaultApis();
        commands.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CommandEntry("get&property=Net.WIFI_AP.SSID"));
        commands.put(AbsApi.Media_Video_GetRecordStatus.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*", null, new String[]{"Recording", "Standby"}));
        commands.put(AbsApi.Config_Video_Watermark.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"DATE", "DATELOGO", "OFF"}, new String[]{"time", "time and logo", "off"}));
        commands.put(AbsApi.Config_Parking_Guard.name(), new CommandEntry("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));

        // One query sets two properties in turn: first Net.Dev.1.Type to AP, then Net to reset.
        commands.put(AbsApi.Manage_Reboot_Wifi.name(), new CommandEntry("set&property=Net.Dev.1.Type&value=AP&property=Net&value=reset"));
    }

    @Override
    public String thumbUrl(RemoteFile file, Device device) {
        // A null device or an empty model skips the switch and falls through to the /thumb prefix
        // below.
        if (device != null && !StringUtils.isEmpty(device.model)) {
            // Matching is case-sensitive, so only exactly M6A uses the base path. Any other model
            // reaches the return below.
            switch (device.model) {
                case "M6A":
                    return super.thumbUrl(file, device);
            }
        }
        // For example, /DCIM/A.MP4 becomes /thumb/DCIM/A.MP4.
        return "/thumb" + file.remoteUrl;
    }

    @Override
    public void load(Device device) {
        super.load(device);
        // This blanks parking guard for every model first. The A3 case then puts a new entry under
        // this key, replacing the blanked one, so only A3 keeps a parking guard command.
        commands.get(AbsApi.Config_Parking_Guard.name()).command = "";

        // This is an exact, case-sensitive match on the model string. G13MAX and any unlisted
        // model leave the map as it is after the blank above.
        switch (device.model) {
            case "M6A":
                commands.get(AbsApi.Config_Video_Watermark.name()).command = "";
                break;
            case "A3":
                commands.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry("set&property=StreamStatus&value=ON"));
                commands.put(AbsApi.Basic_Msg_MailBox_2.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
                // Three device values and no label array.
                commands.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{"1440P30", "1080P30", "720P30"}));
                commands.put(AbsApi.DEV_GET_VERSION.name(), new CommandEntry("get&property=Camera.menu.FWVersion"));
                commands.put(AbsApi.Config_Parking_Guard.name(), new CommandEntry("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
                commands.put(AbsApi.Config_Parking_Sensor.name(), new CommandEntry("set&property=ParkingMonitor&value=", "Camera.Menu.ParkingMonitor", new String[]{"OFF", "LEVEL0", "LEVEL1", "LEVEL2"}, new String[]{"Off", "Low", "Middle", "High"}));
                commands.put(AbsApi.Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H"}));
                break;
            case "G13MAX":
                break;
        }
    }
}
