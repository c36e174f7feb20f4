/*
 * Builds the camera command table for the default device family, filling the inherited commands
 * collection with CommandEntry values keyed by the name() of AbsApi constants. registerDefaultApis
 * lays down a base set of query and set requests. It then overrides or adds entries according to
 * the current device's model, its SoC series and its sp string, and ends by calling
 * addAlbumCommands and applyOuliCodeOptions. registerMenuApis runs the superclass registration and
 * then the same OULI and album helpers. Because a later put under an existing key replaces the
 * earlier entry, the order of these steps decides which entry each key ends up with.
 */
package app.camera.commands;

import app.camera.settings.CameraSettingsMapper;
import app.detect.SocModels;
import app.menu.CommandEntry;
import app.mode.OemUtils;
import com.dalterex.app.core.modules.camera.model.Device;

import static com.dalterex.app.core.custom.api.AbsApi.*;

/**
 * 默认
 *
 **/
public class DefaultCommandTable extends CameraSettingsMapper {

    /**
     * Puts placeholder entries with empty request strings for three config keys.
     * Config_ANTI_FLICKER is also registered with a real Flicker request in registerDefaultApis,
     * so whichever of the two methods runs later decides which entry that key holds.
     */
    @Override
    public void onSettingsLoaded() {
        // config view
        commands.put(Config_PHONE_SYNC_DATE.name(), new CommandEntry(""));
        commands.put(Config_Noise_Reduce.name(), new CommandEntry(""));
        commands.put(Config_ANTI_FLICKER.name(), new CommandEntry(""));
    }

    /**
     * Does not call the superclass version, so every default entry comes from this method and the
     * helpers it calls. Setting entries take a request prefix, a Camera.Menu key and optional
     * arrays; wherever two arrays are given they have equal length and pair by index.
     */
    @Override
    public void registerDefaultApis() {
        commands.put(Basic_Msg_MailBox.name(), new CommandEntry("set&property=StreamStatus&value=ON"));
        commands.put(Basic_Msg_MailBox_2.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
        commands.put(Basic_Msg_MailBox_3.name(), new CommandEntry(""));
        commands.put(Basic_Device_GetBaseinfo.name(), new CommandEntry("get&property=Net.WIFI_AP.SSID"));
        commands.put(Basic_GetModel.name(), new CommandEntry("get&property=Camera.Menu.DeviceType", "Camera.Menu.DeviceType"));
        commands.put(DEV_SDCARD_STATUS_QUERY.name(), new CommandEntry("get&property=Camera.Menu.SDInfo", "Camera.Menu.SDInfo"));
        commands.put(DEV_SDCARD_STATUS_QUERY1.name(), new CommandEntry("get&property=Camera.Menu.CardInfo.*", "Camera.Menu.CardInfo.*"));
        commands.put(DEV_SEND_UPDATE_CMD.name(), new CommandEntry("set&property=UIMode&value=SD_UPDATE"));
        commands.put(Media_Play_GetCameraNum.name(), new CommandEntry("get&property=Camera.Preview.*"));
        commands.put(Config_All_Items_Value.name(), new CommandEntry("get&property=Camera.Menu.*"));
        commands.put(Basic_Device_SetDate.name(), new CommandEntry("set&property=TimeSettings&value="));
        // The arrays pair by index: '1080P30' at index 0 sits beside '1080P', and '720P30' at
        // index 1 sits beside '720P'.
        commands.put(Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{"1080P30", "720P30"}, new String[]{"1080P", "720P"}));
        commands.put(Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=", "Camera.Menu.VideoClipTime", new String[]{"1MIN", "3MIN"}));
        commands.put(Config_Voice_Microphone.name(), new CommandEntry("set&property=SoundRecord&value=", "Camera.Menu.SoundRecord"));
        commands.put(Config_Video_Emer_Rec.name(), new CommandEntry("set&property=EmerRec&value=", "Camera.Menu.EmerRec"));
        commands.put(Config_Video_timestamp.name(), new CommandEntry("set&property=TimeStamp&value=", "Camera.Menu.TimeStamp"));
        commands.put(Config_Microphone_Record_Sentivity.name(), new CommandEntry("set&property=AINoiseSensitivity&value=", "Camera.Menu.AINoiseSensitivity", new String[]{"0", "1", "2"}, new String[]{"LOW", "MID", "HIGH"}));
        commands.put(Config_UNIT_SPEED.name(), new CommandEntry("set&property=SpeedUint&value=", "Camera.Menu.SpeedUint", new String[]{"km/h", "mph"}));
        // The second array holds two empty strings, which still matches the two values in length.
        commands.put(Manage_Tilt_Correction.name(), new CommandEntry("set&property=TiltCorrection&value=", "Camera.Menu.TiltCorrection", new String[]{"OFF", "ON"}, new String[]{"", ""}));
        commands.put(Config_ALARM_SpeedCam.name(), new CommandEntry("set&property=SpeedCamAlert&value=", "Camera.Menu.SpeedCamAlert"));
        // The base time-zone list has 25 codes: GMTD12 to GMTD1, then GMT00, then GMTA01 to
        // GMTA12. These line up with the labels GMT -12 through GMT +12, so index 12 pairs GMT00
        // with GMT 0.
        commands.put(Config_Time_Zone.name(), new CommandEntry("set&property=TimeZone&value=", "Camera.Menu.TimeZone", new String[]{"GMTD12", "GMTD11", "GMTD10", "GMTD9", "GMTD8", "GMTD7", "GMTD6", "GMTD5", "GMTD4", "GMTD3", "GMTD2", "GMTD1", "GMT00", "GMTA01", "GMTA02", "GMTA03", "GMTA04", "GMTA05", "GMTA06", "GMTA07", "GMTA08", "GMTA09", "GMTA10", "GMTA11", "GMTA12"}, new String[]{"GMT -12", "GMT -11", "GMT -10", "GMT -9", "GMT -8", "GMT -7", "GMT -6", "GMT -5", "GMT -4", "GMT -3", "GMT -2", "GMT -1", "GMT 0", "GMT +1", "GMT +2", "GMT +3", "GMT +4", "GMT +5", "GMT +6", "GMT +7", "GMT +8", "GMT +9", "GMT +10", "GMT +11", "GMT +12"}));
        commands.put(Config_Voice_SpeakerLevel.name(), new CommandEntry("set&property=Volume&value=", "Camera.Menu.Volume", new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"}));
        commands.put(Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"OFF", "ON"}));
        commands.put(Config_ANTI_FLICKER.name(), new CommandEntry("set&property=Flicker&value=", "Camera.Menu.Flicker", new String[]{"50Hz", "60Hz"}));
        commands.put(Config_Video_ALL_MIRROR.name(), new CommandEntry("set&property=Camera.Menu.MirrorFlip&value=", "Camera.Menu.MirrorFlip"));
        commands.put(Config_Voice_Ctrl_Switch.name(), new CommandEntry("set&property=VoiceControl&value=", "Camera.Menu.VoiceControl"));
        commands.put(DEV_GET_BATTERY_STATUS.name(), new CommandEntry("get&property=Camera.Menu.BatteryLevel", "Camera.Menu.BatteryLevel"));
        commands.put(DEV_GET_BATTERY2_STATUS.name(), new CommandEntry("get&property=Camera.Menu.Battery2Level", "Camera.Menu.Battery2Level"));
        commands.put(Config_GSensor_powerOn.name(), new CommandEntry("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
        commands.put(Manage_Wifi_Auto_Close.name(), new CommandEntry("set&property=AutoCloseWifi&value=", "Camera.Menu.AutoCloseWifi", new String[]{"ON", "3MIN"}, new String[]{"alway on", "3m_off"}));
        commands.put(Manage_Wifi_Name.name(), new CommandEntry("set&property=Net.WIFI_AP.SSID&value="));
        commands.put(Manage_Wifi_Password.name(), new CommandEntry("set&property=Net.WIFI_AP.CryptoKey&value=", "Camera.Menu.PWD"));
        commands.put(Manage_Reboot_Wifi.name(), new CommandEntry("set&property=Net&value=reset"));
        commands.put(Manage_Sdcard_Format.name(), new CommandEntry("set&property=SD0&value=format"));
        commands.put(Manage_Reset_Config.name(), new CommandEntry("set&property=FactoryReset&value=FactoryReset"));
        commands.put(Album_Event_DeleteFile.name(), new CommandEntry("del&property="));
        // Passes null instead of a Camera.Menu key and gives a single array, with 'recordoff' at
        // index 0 and 'recordon' at index 1.
        commands.put(Media_Video_SetRecordStatus.name(), new CommandEntry("set&property=Video&value=", null, new String[]{"recordoff", "recordon"}));
        commands.put(Media_Video_GetRecordStatus.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.record", null, new String[]{"Recording", "Standby"}));
        commands.put(Media_Snapshot_TakePhotoByLive.name(), new CommandEntry("set&property=Video&value=capture"));
        commands.put(Media_Play_SwitchCamera.name(), new CommandEntry("setcamid&property=Camera.Preview.Source.1.Camid&value=", null, new String[]{"front", "rear"}));
        commands.put(UI_Into_Setting.name(), new CommandEntry("set&property=Setting&value=", null, new String[]{"exit", "enter"}));
        commands.put(UI_Into_Playback.name(), new CommandEntry("set&property=Playback&value=", null, new String[]{"exit", "enter"}));

        // The LED entry depends on the model. These three models get ON/OFF as the second array
        // and every other model gets LED_ON/LED_OFF, while the first array is ON/OFF in both
        // branches.
        if (OemUtils.isModelIn(currentDevice, "M4", "m700 pro", "m650 pro")) {
            commands.put(Config_host_led.name(), new CommandEntry("set&property=Led&value=", "Camera.Menu.Led", new String[]{"ON", "OFF"}, new String[]{"ON", "OFF"}));

        } else {
            commands.put(Config_host_led.name(), new CommandEntry("set&property=Led&value=", "Camera.Menu.Led", new String[]{"ON", "OFF"}, new String[]{"LED_ON", "LED_OFF"}));
        }
        // For model M4 this replaces the Config_Time_Zone entry put above with a 26-entry list
        // that inserts GMTA05_30 / GMT +5:30 at index 18. GMTA06 therefore moves from index 18 to
        // 19, so any code that relies on positions must use the list for the current device.
        if (OemUtils.isModelIn(currentDevice, "M4")) {
            commands.put(Config_Time_Zone.name(), new CommandEntry("set&property=TimeZone&value=", "Camera.Menu.TimeZone", new String[]{"GMTD12", "GMTD11", "GMTD10", "GMTD9", "GMTD8", "GMTD7", "GMTD6", "GMTD5", "GMTD4", "GMTD3", "GMTD2", "GMTD1", "GMT00", "GMTA01", "GMTA02", "GMTA03", "GMTA04", "GMTA05","GMTA05_30", "GMTA06", "GMTA07", "GMTA08", "GMTA09", "GMTA10", "GMTA11", "GMTA12"}, new String[]{"GMT -12", "GMT -11", "GMT -10", "GMT -9", "GMT -8", "GMT -7", "GMT -6", "GMT -5", "GMT -4", "GMT -3", "GMT -2", "GMT -1", "GMT 0", "GMT +1", "GMT +2", "GMT +3", "GMT +4", "GMT +5","GMT +5:30", "GMT +6", "GMT +7", "GMT +8", "GMT +9", "GMT +10", "GMT +11", "GMT +12"}));
        }


        // Front and rear exposure are registered for every device. Each maps device values 0 to 6
        // onto labels -3 to +3, so value '3' pairs with '0'.
        commands.put(Config_Video_Exposure_Front.name(), new CommandEntry("set&property=FrontEV&value=",
                "Camera.Menu.FrontEV",
                new String[]{"0", "1", "2", "3", "4", "5", "6"},
                new String[]{"-3", "-2", "-1", "0", "+1", "+2", "+3"}
        ));
        commands.put(Config_Video_Exposure_Rear.name(), new CommandEntry("set&property=RearEV&value=",
                "Camera.Menu.RearEV",
                new String[]{"0", "1", "2", "3", "4", "5", "6"},
                new String[]{"-3", "-2", "-1", "0", "+1", "+2", "+3"}));

        // V12-series devices additionally get a single exposure entry whose device codes run from
        // EVN300 to EVP300 rather than digits; EV0 at index 3 pairs with label '0'.
        if (SocModels.isV12Series(currentDevice)) {
            commands.put(Config_Video_Exposure.name(), new CommandEntry("set&property=EV&value=",
                    "Camera.Menu.EV",
                    new String[]{"EVN300", "EVN200", "EVN100", "EV0", "EVP100", "EVP200", "EVP300"},
                    new String[]{"-3", "-2", "-1", "0", "+1", "+2", "+3"}
            ));
        }

        // These three parking and broadcast entries exist only for M4-series devices as judged by
        // SocModels, which is a separate check from the OemUtils model-name test above.
        if (SocModels.isM4Series(currentDevice)) {
            commands.put(Config_Parking_Mode.name(), new CommandEntry("set&property=MonitorMode&value=", "Camera.Menu.MonitorMode", new String[]{"OFF", "PARKREC", "MOTION"}, new String[]{"OFF", "PARKREC", "MOTION"}));
            commands.put(Config_Parking_Warn.name(), new CommandEntry("set&property=ParkWarnMode&value=", "Camera.Menu.ParkWarnMode", new String[]{"Mute", "Warn"}, new String[]{"mute_mode", "warn_mode"}));
            commands.put(Config_VOICE_GPS_PLAY.name(), new CommandEntry("set&property=Broadcast&value=", "Camera.Menu.Broadcast"));
        }


        // Album lists are added after all setting entries, and applyOuliCodeOptions runs last, so
        // either may overwrite any key registered earlier in this method.
        addAlbumCommands();
        applyOuliCodeOptions();
    }


    /**
     * Runs the superclass menu registration first, then the OULI basic commands and the album
     * lists, so those two helpers replace any matching entries the superclass put.
     */
    @Override
    public void registerMenuApis() {
        super.registerMenuApis();
        addOuliBasicCommands();
        addAlbumCommands();
    }

    /**
     * Final, so subclasses cannot change it. Puts the four event and video list requests first,
     * then lets the sp-specific and SoC-specific blocks replace them. It is called from both
     * registerDefaultApis and registerMenuApis.
     */
    public final void addAlbumCommands() {
        commands.put(Album_Event_FileList.name(), new CommandEntry("dir&property=Event&format=all"));
        commands.put(Album_Event_Rear_FileList.name(), new CommandEntry("reardir&property=Event&format=all"));
        commands.put(Album_Video_FileList.name(), new CommandEntry("dir&property=Video&format=all"));
        commands.put(Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Video&format=all"));
        // The literal is the receiver of equalsIgnoreCase, so a null sp yields false rather than
        // an exception. An APICAL match switches the video lists to the Normal property and adds
        // photo lists plus mid and outside lists.
        if ("APICAL".equalsIgnoreCase(currentDevice.sp)) {
            commands.put(Album_Photo_FileList.name(), new CommandEntry("dir&property=Picture&format=all"));
            commands.put(Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Picture&format=all"));
            commands.put(Album_Photo_Mid_FileList.name(), new CommandEntry("middir&property=Picture&format=all"));
            commands.put(Album_Photo_Outside_FileList.name(), new CommandEntry("outsidedir&property=Picture&format=all"));
            commands.put(Album_Video_FileList.name(), new CommandEntry("dir&property=Normal&format=all"));
            commands.put(Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Normal&format=all"));
            commands.put(Album_Video_Mid_FileList.name(), new CommandEntry("middir&property=Normal&format=all"));
            commands.put(Album_Video_Outside_FileList.name(), new CommandEntry("outsidedir&property=Normal&format=all"));
        }
        // The OULI block registers the same eight entries. Since sp can equal only one of the two
        // literals, at most one of these blocks runs.
        if ("OULI".equalsIgnoreCase(currentDevice.sp)) {
            commands.put(Album_Photo_FileList.name(), new CommandEntry("dir&property=Picture&format=all"));
            commands.put(Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Picture&format=all"));
            commands.put(Album_Photo_Mid_FileList.name(), new CommandEntry("middir&property=Picture&format=all"));
            commands.put(Album_Photo_Outside_FileList.name(), new CommandEntry("outsidedir&property=Picture&format=all"));
            commands.put(Album_Video_FileList.name(), new CommandEntry("dir&property=Normal&format=all"));
            commands.put(Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Normal&format=all"));
            commands.put(Album_Video_Mid_FileList.name(), new CommandEntry("middir&property=Normal&format=all"));
            commands.put(Album_Video_Outside_FileList.name(), new CommandEntry("outsidedir&property=Normal&format=all"));
        }

        // V70-series devices get the Normal video lists, including mid and outside, but no photo
        // lists. This block runs after the sp checks, so its four video entries replace theirs
        // when both apply.
        if (SocModels.isV70Series(currentDevice)) {
            commands.put(Album_Video_FileList.name(), new CommandEntry("dir&property=Normal&format=all"));
            commands.put(Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Normal&format=all"));
            commands.put(Album_Video_Mid_FileList.name(), new CommandEntry("middir&property=Normal&format=all"));
            commands.put(Album_Video_Outside_FileList.name(), new CommandEntry("outsidedir&property=Normal&format=all"));
        }
    }

    /**
     * Final. It acts only when sp equals OULI, ignoring case, and then re-puts the SSID, model and
     * two battery queries with the same strings registerDefaultApis uses, so these entries exist
     * after the superclass menu registration as well.
     */
    public final void addOuliBasicCommands() {
        // Implementation for OULI
        if ("OULI".equalsIgnoreCase(currentDevice.sp)) {
            commands.put(Basic_Device_GetBaseinfo.name(), new CommandEntry("get&property=Net.WIFI_AP.SSID"));
            commands.put(Basic_GetModel.name(), new CommandEntry("get&property=Camera.Menu.DeviceType", "Camera.Menu.DeviceType"));
            commands.put(DEV_GET_BATTERY_STATUS.name(), new CommandEntry("get&property=Camera.Menu.BatteryLevel", "Camera.Menu.BatteryLevel"));
            commands.put(DEV_GET_BATTERY2_STATUS.name(), new CommandEntry("get&property=Camera.Menu.Battery2Level", "Camera.Menu.Battery2Level"));
        }
    }

    /**
     * Delegates wholly to the superclass load.
     */
    @Override
    public void load(Device device) {
        super.load(device);
    }
}
