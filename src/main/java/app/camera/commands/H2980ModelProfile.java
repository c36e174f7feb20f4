/*
 * Tailors the base settings mapper to the H2980 family by overriding entries in the shared
 * commands map, which is keyed by AbsApi names. registerDefaultApis layers this family's queries
 * over the base set. onSettingsLoaded runs the base step and then blanks two commands. load adds
 * further entries only when the device reports the H2980II model, and thumbUrl maps remote file
 * paths to thumbnail paths.
 */
package app.camera.commands;

import app.camera.settings.CameraSettingsMapper;
import app.menu.CommandEntry;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

public class H2980ModelProfile extends CameraSettingsMapper {
    /**
     * load compares this ignoring case, so a reported "h2980ii" also matches.
     */
    public static final String H2980_2 = "H2980II";

    @Override
    public void onSettingsLoaded() {
        super.onSettingsLoaded();
        // These run after the base step, so these blanks override anything the base step set for
        // the same keys.
        commands.get(AbsApi.Config_Voice_StartUp.name()).command = "";
        commands.get(AbsApi.Config_Video_ALL_MIRROR.name()).command = "";
    }

    @Override
    public void registerDefaultApis() {
        super.registerDefaultApis();
        commands.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry("set&property=StreamStatus&value=ON"));
        commands.put(AbsApi.Basic_Msg_MailBox_2.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
        commands.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CommandEntry("get&property=Net.WIFI_AP.SSID"));
        commands.put(AbsApi.DEV_GET_VERSION.name(), new CommandEntry("get&property=Camera.menu.FWVersion"));
        commands.put(AbsApi.Media_Video_GetRecordStatus.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*", null, new String[]{"Recording", "Standby"}));
        commands.put(AbsApi.Config_Video_Watermark.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"DATE", "DATELOGO", "OFF"}));
        commands.put(AbsApi.Config_Parking_Guard.name(), new CommandEntry("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
        // Four device values, up to 48H, with no label array.
        commands.put(AbsApi.Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H", "48H"}));
    }

    @Override
    public String thumbUrl(RemoteFile file, Device device) {
        // String.replace swaps every /SD/ occurrence, so /SD/Normal/F.MP4 becomes
        // /thumb/Normal/F.MP4. A path without /SD/, such as /DCIM/F.MP4, gets the prefix and
        // becomes /thumb/DCIM/F.MP4.
        return file.remoteUrl.contains("/SD/") ? file.remoteUrl.replace("/SD/", "/thumb/") : "/thumb" + file.remoteUrl;
    }

    @Override
    public void load(Device device) {
        super.load(device);
        // equalsIgnoreCase returns false for a null model, so such devices keep only what the base
        // load set.
        if (H2980_2.equalsIgnoreCase(device.getModel())) {
            commands.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry("set&property=StreamStatus&value=ON"));
            commands.put(AbsApi.Basic_Msg_MailBox_2.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
            // Puts a fresh mirror entry with a real command. onSettingsLoaded blanks the command
            // of whatever entry sits under this key, so whichever of the two runs last decides
            // whether mirroring has a command.
            commands.put(AbsApi.Config_Video_ALL_MIRROR.name(), new CommandEntry("set&property=MirrorFlip&value=", "Camera.Menu.MirrorFlip"));
            commands.put(AbsApi.Config_ANTI_FLICKER.name(), new CommandEntry("set&property=Flicker&value=","Camera.Menu.Flicker", new String[]{"50HZ", "60HZ"}));
        }
    }
}
