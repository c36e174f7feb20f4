/*
 * Camera command table for another set of models, layered on the superclass table.
 * registerDefaultApis keeps the superclass entries and replaces two of them. load applies
 * per-model overrides after super.load, and onSettingsLoaded blanks three command strings after
 * the superclass step. For C029R and C029RS the whole table is swapped for one built by
 * MenuConfigLoader, and thumbnail paths are formed by prefixing /thumb to the remote path.
 */
package app.camera.commands;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import app.menu.CommandEntry;
import app.camera.settings.CameraSettingsMapper;
import app.camera.settings.MenuConfigLoader;

import static com.dalterex.app.core.custom.api.AbsApi.*;

public class ModelMenuConfig  extends CameraSettingsMapper{



    @Override
    public void onSettingsLoaded(){
        // The superclass step runs first. The three keys below must already be in the table,
        // because get on a missing key yields null and the assignment would then throw. Only the
        // command text is cleared, and the entry object itself stays in the table.
        super.onSettingsLoaded();

        commands.get(Config_Voice_StartUp.name()).command = "";
        commands.get(Config_Parking_RecFrame.name()).command = "";
        commands.get(Config_Parking_DurationLimit.name()).command = "";

    }

@Override
public void registerDefaultApis() {
    super.registerDefaultApis();

    commands.put(Basic_Device_GetBaseinfo.name(), new CommandEntry("get&property=Net.WIFI_AP.SSID"));

    // The reboot request sets two properties in one query: first Net.Dev.1.Type to AP, then Net to
    // reset.
    commands.put(Manage_Reboot_Wifi.name(), new CommandEntry("set&property=Net.Dev.1.Type&value=AP&property=Net&value=reset"));

}

@Override
public void load(Device device) {
    super.load(device);

    // Matching is on the raw model string, so case counts: M1 matches, but m1 falls to default and
    // keeps the table from super.load.
    switch (device.model){
        case "M1":
            commands.put(Config_Parking_RecFrame.name(), new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s"}));
            // The three parking branches share the same frame-rate values and differ only in the
            // power-off choices. This one offers OFF, 4H and 8H, C039LS offers OFF, 12H and 24H,
            // and the C029LS pair has six choices up to 72H.
            commands.put(Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "4H", "8H"}));
            break;

        case "C039LS":
            commands.put(Config_Parking_RecFrame.name(), new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s"}));
            commands.put(Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H"}));
            break;

        case "C029LS":
        case "C029L1S":
            commands.put(Config_Parking_RecFrame.name(), new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s"}));
            commands.put(Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "8H", "12H", "24H", "48H", "72H"}));
            break;

        case "C029RS":
        case "C029R":
            //用加载器的命令表替换当前命令表
            MenuConfigLoader loader=new MenuConfigLoader();
            // The earlier table is emptied and then replaced by the loader's table. What
            // super.load and registerDefaultApis put stays only if the loader's table holds it.
            loader.load(device);
            commands.clear();
            commands=loader.getCommands();
            break;

        case "C029HM":
            commands.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
            // For this model the status-tree read moves to the first mailbox key, and the second
            // mailbox key gets an empty command.
            commands.put(AbsApi.Basic_Msg_MailBox_2.name(), new CommandEntry(""));
            commands.put(AbsApi.UI_Into_Setting.name(), new CommandEntry(""));
            commands.put(AbsApi.UI_Into_Playback.name(), new CommandEntry(""));

            commands.put(Config_Video_RecordResolution.name(), new CommandEntry("set&property=VideoRes&value=", "Camera.Menu.VideoRes", new String[]{"1440P", "1600P"}));

            commands.put(Config_Voice_Microphone.name(), new CommandEntry("set&property=RecordWithAudio&value=", "Camera.Menu.RecordWithAudio"));
            //视频分段时间
            commands.put(Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=", "Camera.Menu.VideoClipTime", new String[]{"1MIN", "3MIN", "5MIN"}));
            //gsensor
            commands.put(Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=", "Camera.Menu.GSensor", new String[]{"LEVEL2", "LEVEL1", "LEVEL0", "OFF"}, new String[]{"High", "Middle", "Low", "OFF"}));
            // Each send array is paired by position with a second array, so LEVEL2 goes with High
            // and OFF with OFF.
            commands.put(Config_Parking_Sensor.name(), new CommandEntry("set&property=ParkingMonitor&value=", "Camera.Menu.ParkingMonitor", new String[]{"LEVEL2", "LEVEL1", "LEVEL0", "OFF"}, new String[]{"High", "Middle", "Low", "OFF"}));

            // ----------- 声音
            commands.put(Config_Voice_SpeakerLevel.name(), new CommandEntry("set&property=VoiceSwitch&value=", "Camera.Menu.VoiceSwitch", new String[]{"OFF", "LEVEL0", "LEVEL1", "LEVEL2"}, new String[]{"Mute", "Low", "Middle", "High"}));
            //------------抗频闪
            commands.put(Config_ANTI_FLICKER.name(), new CommandEntry("set&property=Flicker&value=", "Camera.Menu.Flicker", new String[]{"50HZ", "60HZ"}));

            // ---------- 停车检测
            commands.put(Config_Parking_DurationLimit.name(), new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"OFF", "10MIN", "12HOUR", "24HOUR", "48HOUR"}));
            // 低容量保护
            commands.put(Config_Volgate_level_items.name(), new CommandEntry("set&property=BatProtect&value=", "Camera.Menu.BatProtect", new String[]{"LEVEL2", "LEVEL1", "LEVEL0"}, new String[]{"12.2V", "12.0V", "11.8V"}));

            // These two are cleared after the puts. They need entries already in the table from
            // earlier registration; otherwise get yields null and the assignment throws.
            commands.get(Config_Snapshot_ImageSize.name()).command="";
            commands.get(Config_Video_Exposure.name()).command="";

            break;
        default:
            break;
    }

}

    @Override
    public String thumbUrl(RemoteFile file, Device device) {
        // Returns the fixed /thumb prefix followed by the file's remote path; the device argument
        // is not read.
        return "/thumb" + file.remoteUrl;
    }
}
