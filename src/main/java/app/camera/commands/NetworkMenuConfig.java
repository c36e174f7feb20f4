/*
 * Command table built on the MenuManager base, with optional entries read from the camera's own
 * menu file. registerDefaultApis overwrites a set of superclass entries with the values used here.
 * load runs super.load, merges parsed menu entries when the device's sp field is HUIYING, and then
 * applies model overrides. onSettingsLoaded blanks two command strings after the superclass step.
 * Because the merge comes before the model switch, model-specific puts win over parsed entries
 * under the same key.
 */
package app.camera.commands;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

import app.menu.CommandEntry;
import app.menu.MenuManager;
import menu.HuiyingMenuParser;
import app.camera.settings.MenuConfigLoader;
import app.util.StringUtils;

import static com.dalterex.app.core.custom.api.AbsApi.*;

public class NetworkMenuConfig extends MenuManager {

    @Override
    public void onSettingsLoaded() {

        super.onSettingsLoaded();

        // Both keys must already hold entries when this runs, or get yields null and the
        // assignment throws. Only the command text is blanked.
        commands.get(Config_Voice_StartUp.name()).command = "";
        commands.get(Config_Video_WideDynamic.name()).command = "";

    }

    @Override
    public void registerDefaultApis() {

        super.registerDefaultApis();

        commands.put(Basic_Msg_MailBox.name(), new CommandEntry("set&property=StreamStatus&value=ON"));
        commands.put(Basic_Msg_MailBox_2.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
        commands.put(Basic_Device_GetBaseinfo.name(), new CommandEntry("get&property=Net.WIFI_AP.SSID"));

        commands.put(Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{"1080P30"}));
        commands.put(Config_Voice_Microphone.name(), new CommandEntry("set&property=RecordWithAudio&value=", "Camera.Menu.RecordWithAudio"));
        commands.put(Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=", "Camera.Menu.VideoClipTime", new String[]{"1MIN", "3MIN", "5MIN"}));
        commands.put(Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=", "Camera.Menu.GSensor", new String[]{"OFF", "LEVEL0", "LEVEL1", "LEVEL2"}, new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));
        commands.put(Config_Parking_DurationLimit.name(), new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"OFF", "10MIN", "12H", "24H", "48H"}));

        commands.put(Config_Parking_Sensor.name(), new CommandEntry("set&property=ParkingMonitor&value=", "Camera.Menu.ParkingMonitor", new String[]{"OFF", "LEVEL0", "LEVEL1", "LEVEL2"}, new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));
        commands.put(Config_Voice_SpeakerLevel.name(), new CommandEntry("set&property=VoiceSwitch&value=", "Camera.Menu.VoiceSwitch", new String[]{"OFF", "LEVEL0", "LEVEL1", "LEVEL2"}, new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));
        // Battery protection levels pair by position with labels that carry the voltage, so LEVEL0
        // goes with LOW(11.8V) and LEVEL2 with HIGH(12.2V).
        commands.put(Config_Volgate_level_items.name(), new CommandEntry("set&property=BatProtect&value=", "Camera.Menu.BatProtect", new String[]{"LEVEL0", "LEVEL1", "LEVEL2"}, new String[]{"LOW(11.8V)", "MIDDLE(12.0V)", "HIGH(12.2V)"}));
        commands.put(DEV_SDCARD_STATUS_QUERY.name(), new CommandEntry("get&property=Camera.Menu.CardInfo.*", "Camera.Menu.CardInfo"));
        // This format command has no value part. The dy837 and dy831 branch in load puts
        // value=format back under the same key.
        commands.put(Manage_Sdcard_Format.name(), new CommandEntry("set&property=SD0"));
        commands.put(Manage_Reboot_Wifi.name(), new CommandEntry("set&property=Net.Dev.1.Type&value=AP&property=Net&value=reset"));


        // File listings here ask for 500 items and send no backward parameter. Front and rear
        // lists differ only in dir versus reardir.
        commands.put(Album_Event_FileList.name(), new CommandEntry("dir&property=Event&format=all&count=500&from="));
        commands.put(Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all&count=500&from="));
        commands.put(Album_Video_FileList.name(), new CommandEntry("dir&property=Normal&format=all&count=500&from="));

        commands.put(Album_Event_Rear_FileList.name(), new CommandEntry("reardir&property=Event&format=all&count=500&from="));
        commands.put(Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Photo&format=all&count=500&from="));
        commands.put(Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Normal&format=all&count=500&from="));


    }

    @Override
    public void load(Device device) {
        super.load(device);

        //从设备读取菜单并合并
        if (!StringUtils.isEmpty(device.sp) && device.sp.equalsIgnoreCase("HUIYING")) {
            HuiyingMenuParser parser = new HuiyingMenuParser();
            // The menu file is fetched from the device's IP string with the fixed cammenu.xml
            // path.
            String menu = String.format("http://%s/cammenu.xml", device.ipAddrStr);
            Map<String, CommandEntry> otherCommands = parser.loadMenus(menu, device);
            commands.putAll(otherCommands);
        }

        // Model matching is case-insensitive because the model is lowercased first. Any other
        // model keeps the table as built so far, parsed entries included.
        switch (device.model.toLowerCase()) {
            case "f100":
                MenuConfigLoader loader = new MenuConfigLoader();
                loader.load(device);
                // For f100 the earlier table, including any parsed menu entries, is emptied and
                // replaced by the loader's table. Those entries stay only if the loader's table
                // holds them.
                commands.clear();
                commands = loader.getCommands();
                break;
            case "dy837":
            case "dy831":
                commands.put(Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{"1080P30fps", "720P30fps"}, new String[]{"1080P", "720P"}));

                // Send values and labels pair by position, so OFF stays OFF and 1SEC goes with
                // 1fps/s. In this branch the duration limit uses the TimelapseTime property, while
                // registerDefaultApis uses Timelapse.
                commands.put(Config_Parking_RecFrame.name(), new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"OFF", "1SEC", "2SEC", "4SEC"}, new String[]{"OFF", "1fps/s", "2fps/s", "4fps/s"}));
                commands.put(Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapseTime&value=", "Camera.Menu.TimelapseTime", new String[]{"2H", "8H", "12H", "24H"}));
                commands.put(Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=", "Camera.Menu.GSensor", new String[]{"OFF", "LOW", "MID", "HIGH"}, new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));
                commands.put(Config_Parking_Sensor.name(), new CommandEntry("set&property=PowerOnGSensor&value=", "Camera.Menu.PowerOnGSensor", new String[]{"OFF", "LOW", "MID", "HIGH"}, new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));

                commands.put(Config_Voice_Microphone.name(), new CommandEntry("set&property=SoundRecord&value=", "Camera.Menu.SoundRecord"));
                commands.put(Config_Voice_SpeakerLevel.name(), new CommandEntry("set&property=VoiceSwitch&value=", "Camera.Menu.VoiceSwitch", new String[]{"OFF", "LOW", "MID", "HIGH"}, new String[]{"Off", "Low", "Middle", "High"}));
                commands.put(Config_Video_Watermark.name(), new CommandEntry("set&property=DateLogoStamp&value=", "Camera.Menu.DateLogoStamp", new String[]{"DATE", "OFF"}));

                commands.put(Manage_Sdcard_Format.name(), new CommandEntry("set&property=SD0&value=format"));
                commands.put(Manage_Reset_Config.name(), new CommandEntry("set&property=FactoryReset&value=FactoryReset"));

                // Both entries must already exist, either from earlier registration or from the
                // parsed menu, or get yields null and the assignment throws.
                commands.get(Config_Video_ALL_MIRROR.name()).command="";
                commands.get(Config_Volgate_level_items.name()).command="";

                break;
            default:
                break;
        }
    }

    @Override
    public String thumbUrl(RemoteFile file, Device device) {
        // Returns /thumb followed by the file's remote path; the device argument is not read.
        return "/thumb" + file.remoteUrl;
    }
}
