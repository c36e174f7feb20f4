/*
 * Builds the table that maps each API name to a camera command string, an optional menu key and
 * optional value arrays for one family of cameras. registerDefaultApis fills the table keyed by
 * enum constant name. load runs the superclass load and then overwrites a few keys for specific
 * models, so what a key holds depends on the connected model. onSettingsLoaded is left empty and
 * does not pass on to the superclass.
 */
package app.camera.commands;

import com.dalterex.app.core.modules.camera.model.Device;

import app.menu.CommandEntry;
import app.camera.settings.CameraSettingsMapper;

import static com.dalterex.app.core.custom.api.AbsApi.*;

public class DefaultMenuConfig extends CameraSettingsMapper {

    /**
     * Unlike ModelMenuConfig, this does not call the superclass registration. Most set commands
     * end in an empty value= and the album listings in an empty from=, so no value is filled in
     * here.
     */
    @Override
    public void registerDefaultApis() {

        commands.put(Basic_Msg_MailBox.name(), new CommandEntry("set&property=StreamStatus&value=ON"));
        commands.put(Basic_Msg_MailBox_2.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
        commands.put(Basic_Device_GetBaseinfo.name(), new CommandEntry("get&property=Net.WIFI_AP.SSID"));
        commands.put(DEV_SDCARD_STATUS_QUERY.name(), new CommandEntry("get&property=Camera.Menu.SDInfo", "Camera.Menu.SDInfo"));


        commands.put(Media_Play_GetCameraNum.name(), new CommandEntry("get&property=Camera.Preview.*"));
        commands.put(Config_All_Items_Value.name(), new CommandEntry("get&property=Camera.Menu.*"));

        commands.put(Basic_Device_SetDate.name(), new CommandEntry("set&property=TimeSettings&value="));

        // The two arrays are paired by position, so 1080P30 sits with 1080P and 720P30 with 720P.
        // load swaps the second array for some models and keeps the first.
        commands.put(Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{
                "1080P30", "720P30"}, new String[]{"1080P", "720P"}));

        commands.put(Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=", "Camera.Menu.VideoClipTime", new String[]{"1MIN", "2MIN", "3MIN"}));
        commands.put(Config_Voice_Microphone.name(), new CommandEntry("set&property=SoundRecord&value=", "Camera.Menu.SoundRecord"));


        commands.put(Config_Video_Watermark.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp"));
        commands.put(Manage_Wifi_Name.name(), new CommandEntry("set&property=Net.WIFI_AP.SSID&value="));
        commands.put(Manage_Wifi_Password.name(), new CommandEntry("set&property=Net.WIFI_AP.CryptoKey&value=", "Camera.Menu.PWD"));

        commands.put(Manage_Reboot_Wifi.name(), new CommandEntry("set&property=Net&value=reset"));
        commands.put(Manage_Sdcard_Format.name(), new CommandEntry("set&property=SD0&value=format"));

        commands.put(Manage_Reset_Config.name(), new CommandEntry("set&property=FactoryReset&value=FactoryReset"));
        commands.put(Album_Event_DeleteFile.name(), new CommandEntry("del&property="));

        // Album listings come in front and rear pairs that differ only in dir versus reardir, and
        // each asks for 40 items with backward=1. For model x3, load re-puts the photo and video
        // pairs.
        commands.put(Album_Event_FileList.name(), new CommandEntry("dir&property=Event&format=all&count=40&backward=1&from="));
        commands.put(Album_Event_Rear_FileList.name(), new CommandEntry("reardir&property=Event&format=all&count=40&backward=1&from="));
        commands.put(Album_Photo_FileList.name(), new CommandEntry("dir&property=Picture&format=all&count=40&backward=1&from="));
        commands.put(Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Picture&format=all&count=40&backward=1&from="));
        commands.put(Album_Video_FileList.name(), new CommandEntry("dir&property=Video&format=all&count=40&backward=1&from="));
        commands.put(Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Video&format=all&count=40&backward=1&from="));


        //录像状态改变
        commands.put(Media_Video_SetRecordStatus.name(), new CommandEntry("set&property=Video&value=", null, new String[]{"recordoff", "recordon"}));
        commands.put(Media_Video_GetRecordStatus.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.record", null, new String[]{"Recording", "Standby"}));
        commands.put(Media_Snapshot_TakePhotoByLive.name(), new CommandEntry("set&property=Video&value=capture"));
        commands.put(Media_Play_SwitchCamera.name(), new CommandEntry("setcamid&property=Camera.Preview.Source.1.Camid&value=", null, new String[]{"front", "rear"}));

        // These two keys are registered with an empty command, so they exist in the table without
        // any request text.
        commands.put(UI_Into_Setting.name(), new CommandEntry(""));
        commands.put(UI_Into_Playback.name(), new CommandEntry(""));
    }

    @Override
    public void load(Device device) {
        super.load(device);
        // The model is lowercased before matching, so X3 and x3 take the same branch. A model
        // outside the listed cases keeps the table exactly as super.load left it.
        final String model = device.model.toLowerCase();

        switch (model) {
            case "x3":
                // Because put replaces the value under an existing key, these lines override the
                // defaults from registerDefaultApis: pictures are listed from Photo instead of
                // Picture, and videos from Normal instead of Video.
                commands.put(Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all&count=40&backward=1&from="));
                commands.put(Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Photo&format=all&count=40&backward=1&from="));
                commands.put(Album_Video_FileList.name(), new CommandEntry("dir&property=Normal&format=all&count=40&backward=1&from="));
                commands.put(Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Normal&format=all&count=40&backward=1&from="));

                // In this class, the parking entries are put only for x3.
                commands.put(Config_Parking_RecFrame.name(), new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s"}));
                commands.put(Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "8H", "12H"}));

                break;
            case "f970w":
            case "f970x":
            case "f980x":
            case "f986w":
            case "f986x":
            case "f990w":
            case "f990x":
                // The send values match the default resolution entry and only the paired name
                // changes, so 1080P30 now pairs with 1296P.
                commands.put(Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{
                        "1080P30", "720P30"}, new String[]{"1296P", "720P"}));
                break;


            default:
                break;
        }



    }

    @Override
    public void onSettingsLoaded() {

    }
}
