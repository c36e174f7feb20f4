/*
 * Fits the base settings mapper to an older line of cameras whose menu properties and file
 * listings differ from the defaults. registerDefaultApis adds or replaces setting entries and six
 * album listing queries in the shared commands map. onSettingsLoaded blanks features these cameras
 * lack. load then applies per-model changes chosen from the device's model string. Every change
 * goes through the commands map keyed by AbsApi names, so a later put or blank replaces what an
 * earlier step stored under that key.
 */
package app.camera.commands;

import app.camera.settings.CameraSettingsMapper;
import app.menu.CommandEntry;
import app.util.StringUtils;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

public class LegacyModelProfile extends CameraSettingsMapper {
    @Override
    public void onSettingsLoaded() {
        // Skips super.onSettingsLoaded. Every key blanked here must already be registered, because
        // the command field is written on the entry that get returns.
        commands.get(AbsApi.Config_Video_DisplayMode.name()).command = "";
        commands.get(AbsApi.Config_Video_WideDynamic.name()).command = "";
        commands.get(AbsApi.Config_Video_ALL_MIRROR.name()).command = "";
        commands.get(AbsApi.Config_Voice_StartUp.name()).command = "";
        commands.get(AbsApi.Config_Motion_Detect.name()).command = "";
    }

    @Override
    public void registerDefaultApis() {
        super.registerDefaultApis();
        commands.put(AbsApi.Config_ANTI_FLICKER.name(), new CommandEntry("set&property=Flicker&value=","Camera.Menu.Flicker",new String[]{"50HZ", "60HZ"}));
        // Eleven levels, 0 through 10, with no label array.
        commands.put(AbsApi.Config_Voice_SpeakerLevel.name(), new CommandEntry("set&property=Volume&value=","Camera.Menu.Volume",new String[]{"0","1","2","3","4","5","6","7","8","9","10"}));
        // Labels run opposite to the level numbers: LEVEL0 is High, LEVEL2 is Middle, LEVEL4 is
        // Low, and OFF stays OFF.
        commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=","Camera.Menu.GSensor", new String[]{"LEVEL0", "LEVEL2", "LEVEL4","OFF"},new String[]{"High", "Middle", "Low","OFF"}));
        commands.put(AbsApi.Config_Rear_Mirror.name(), new CommandEntry("set&property=MirrorFlip&value=","Camera.Menu.MirrorFlip", new String[]{"OFF", "ON"}));
        commands.put(AbsApi.Config_HeadLight_Alert.name(), new CommandEntry("set&property=HeadlightAlert&value=","Camera.Menu.HeadlightAlert", new String[]{"OFF", "ON"}));
        commands.put(AbsApi.Config_Driving_Fatigue.name(), new CommandEntry("set&property=DriverAlert&value=","Camera.Menu.DriverAlert", new String[]{"OFF", "1H", "2H"}));
        commands.put(AbsApi.Config_Format_Alert.name(), new CommandEntry("set&property=FormatCardOnTime&value=","Camera.Menu.FormatCardOnTime", new String[]{"OFF", "ON"}));
        commands.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("set&property=LCDPower&value=","Camera.Menu.LCDPower", new String[]{"OFF", "30SEC", "1MIN", "2MIN"}));
        commands.put(AbsApi.Config_Parking_Sensor.name(), new CommandEntry("set&property=ParkingMonitor&value=","Camera.Menu.ParkingMonitor", new String[]{"LEVEL0", "LEVEL1", "LEVEL2"}, new String[]{"Low","Middle","High"}));
        commands.put(AbsApi.Config_Parking_Mode.name(), new CommandEntry("set&property=Timelapse&value=","Camera.Menu.Timelapse", new String[]{"OFF", "30fps/s", "1fps/s"}, new String[]{"OFF", "NORMREC", "LAPSEREC"}));
        commands.put(AbsApi.Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=","Camera.Menu.TimelapsePowerOff", new String[]{"1H", "6H", "24H", "48H"}));

        // Listing queries come in pairs, a dir query and a reardir query stored under the matching
        // Rear key. Each is capped at count=40 and ends in an empty from= parameter, and the
        // Normal listings also carry an empty backward= parameter.
        commands.put(AbsApi.Album_Event_FileList.name(), new CommandEntry("dir&property=Event&format=all&count=40&from="));
        commands.put(AbsApi.Album_Event_Rear_FileList.name(), new CommandEntry("reardir&property=Event&format=all&count=40&from="));
        commands.put(AbsApi.Album_Video_FileList.name(), new CommandEntry("dir&property=Normal&format=all&count=40&backward=&from="));
        commands.put(AbsApi.Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Normal&format=all&count=40&backward=&from="));
        commands.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all&count=40&from="));
        commands.put(AbsApi.Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Photo&format=all&count=40&from="));
    }

    @Override
    public void load(Device device) {
        super.load(device);
        // If StringUtils.isEmpty reports the model as empty, the switch is skipped and the
        // registered entries stay as they are.
        if (!StringUtils.isEmpty(device.model)) {
            // Lowercasing lets models such as F666 or S100Pro match these lowercase labels. There
            // is no default branch, so any other model leaves the map unchanged.
            switch (device.model.toLowerCase()) {
                case "f666":
                    // Values and labels pair by index, so 1296P shows as 1296P+720P and 1080P as
                    // 1080P+720P.
                    commands.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{"1296P", "1080P"}, new String[]{"1296P+720P", "1080P+720P"}));
                    commands.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("set&property=LCDPower&value=", "Camera.Menu.LCDPower", new String[]{"OFF", "30SEC", "1MIN", "2MIN"}));
                    // Replaces the Timelapse-based parking entry from registerDefaultApis with a
                    // MonitorMode property whose labels equal its values.
                    commands.put(AbsApi.Config_Parking_Mode.name(), new CommandEntry("set&property=MonitorMode&value=", "Camera.Menu.MonitorMode", new String[]{"OFF", "WAKEUP", "TIMELAPSE"}, new String[]{"OFF", "WAKEUP", "TIMELAPSE"}));
                    // Thirteen steps pair by index, from EV0 as -2.0 to EV12 as +2.0, so EV6 is
                    // the midpoint, +0.0.
                    commands.put(AbsApi.Config_Video_Exposure.name(), new CommandEntry("set&property=Exposure&value=", "Camera.Menu.EV", new String[]{"EV0", "EV1", "EV2", "EV3", "EV4", "EV5", "EV6", "EV7", "EV8", "EV9", "EV10", "EV11", "EV12"}, new String[]{"-2.0", "-1.6", "-1.3", "-1.0", "-0.6", "-0.3", "+0.0", "+0.3", "+0.6", "+1.0", "+1.3", "+1.6", "+2.0"}));
                    // This entry is registered with an empty command string.
                    commands.put(AbsApi.Basic_Msg_MailBox_3.name(), new CommandEntry(""));
                    break;
                case "s100pro":
                    // This class never puts this key, so blanking it relies on the base mapper
                    // having registered Config_Parking_RecFrame.
                    commands.get(AbsApi.Config_Parking_RecFrame.name()).command = "";
                    break;
                case "p100pro":
                    commands.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{"1080P30", "720P30"}, new String[]{"1080P 30fps", "720P 30fps"}));
                    commands.get(AbsApi.Config_Parking_RecFrame.name()).command = "";
                    break;
            }
        }
    }

    @Override
    public String thumbUrl(RemoteFile file, Device device) {
        // Uses the base thumbnail path unchanged.
        return super.thumbUrl(file, device);
    }
}
