/*
 * Builds the table of HTTP-style request strings that the app sends to a dashcam, keyed by the
 * name of an AbsApi constant and chosen by the connected device's model. registerDefaultApis puts
 * a base set of entries first. It then replaces some of them in stages: the RecStamp choice from
 * DeviceModelDetector.ouliCode, one branch of a SocModels series chain, several independent
 * per-model blocks, and finally the album lists and onSettingsLoaded. Because many names are put
 * more than once, the order of these blocks decides which entry wins. registerMenuApis is a
 * shorter path that re-puts only the album lists and, for one sp value, four basic queries. Both
 * paths read the inherited currentDevice, so it must be set before either is called.
 */
package app.camera.commands;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.mstar.DeviceModelDetector;
import app.camera.settings.CameraSettingsMapper;
import app.detect.SocModels;
import app.menu.CommandEntry;
import app.mode.OemUtils;
import app.util.StringUtils;

/**
 * Adds no fields of its own. It works only through the inherited commands table and currentDevice.
 * Each CommandEntry here is built from a request string, usually a Camera.Menu property key, and
 * sometimes one or two string arrays. When two arrays are given, in every call in this class they
 * have equal length and position i of one lines up with position i of the other.
 */
public class CameraCommandTable extends CameraSettingsMapper {

    /**
     * Runs as the last step of registerDefaultApis, so its puts replace anything registered
     * earlier in that method. Both entries it writes carry an empty request string.
     */
    @Override
    public void onSettingsLoaded() {
        commands.put(AbsApi.Config_PHONE_SYNC_DATE.name(), new CommandEntry(""));
        // For a device in this series, this replaces whatever resolution entry the earlier blocks
        // left (the base one, or a series override) with an entry that has an empty request string
        // and no property key or options.
        if (SocModels.isM600Series(currentDevice)) {
            commands.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry(""));
        }
    }

    /**
     * Builds the full table for the current device. Base entries come first, then overrides in a
     * fixed order: the ouliCode RecStamp switch, the series chain, the standalone model checks,
     * the album lists, applyOuliCodeOptions, and last onSettingsLoaded. Moving a block changes
     * which entry is kept for a shared name. For example, the series chain must stay after the
     * ouliCode switch, or the OFF/ON RecStamp set of two branches would be lost.
     */
    @Override
    public void registerDefaultApis() {
        commands.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry("set&property=StreamStatus&value=ON"));
        commands.put(AbsApi.Basic_Msg_MailBox_2.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
        // Registered with an empty request string, the same way as the PHONE_SYNC_DATE entry in
        // onSettingsLoaded.
        commands.put(AbsApi.Basic_Msg_MailBox_3.name(), new CommandEntry(""));
        commands.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CommandEntry("get&property=Net.WIFI_AP.SSID"));
        commands.put(AbsApi.Basic_GetModel.name(), new CommandEntry("get&property=Camera.Menu.DeviceType", "Camera.Menu.DeviceType"));//获取设备型号
        commands.put(AbsApi.DEV_GET_REALTIME_GPS_POS.name(), new CommandEntry("get&property=Camera.Menu.Pos", "Camera.Menu.Pos"));
        commands.put(AbsApi.DEV_SEND_UPDATE_CMD.name(), new CommandEntry("set&property=UIMode&value=SD_UPDATE"));//进入升级UI
        commands.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new CommandEntry("get&property=Camera.Menu.SDInfo", "Camera.Menu.SDInfo"));
        commands.put(AbsApi.DEV_SDCARD_STATUS_QUERY1.name(), new CommandEntry("get&property=Camera.Menu.CardInfo.*", "Camera.Menu.CardInfo.*"));

        commands.put(AbsApi.Media_Play_GetCameraNum.name(), new CommandEntry("get&property=Camera.Preview.*"));//请求主后摄数量
        commands.put(AbsApi.Media_Play_GetCameraPresentInfo.name(), new CommandEntry("get&property=Camera.Menu.RearStarus"));//请求后摄状态，连接与否
        commands.put(AbsApi.Config_All_Items_Value.name(), new CommandEntry("get&property=Camera.Menu.*"));//请求所有配置项

        commands.put(AbsApi.Basic_Device_SetDate.name(), new CommandEntry("set&property=TimeSettings&value="));

        // Base resolution entry with two options. It is replaced in the U818 and F450 branches
        // below, and for the M600 series by onSettingsLoaded.
        commands.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=",
                "Camera.Menu.VideoRes", new String[]{"1080P30", "720P30"}, new String[]{"1080P", "720P"}));
        // The only difference between the two branches is the extra 5MIN option for the M550
        // series. Several later blocks put their own VideoClipTime entry and discard this one.
        if (SocModels.isM550Series(currentDevice)) {
            commands.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=",
                    "Camera.Menu.VideoClipTime", new String[]{"1MIN", "3MIN","5MIN"}));
        } else {
            commands.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=",
                    "Camera.Menu.VideoClipTime", new String[]{"1MIN", "3MIN"}));
        }
        commands.put(AbsApi.Config_Voice_Microphone.name(), new CommandEntry("set&property=SoundRecord&value=",
                "Camera.Menu.SoundRecord"));
        commands.put(AbsApi.Config_Video_Emer_Rec.name(), new CommandEntry("set&property=EmerRec&value=",
                "Camera.Menu.EmerRec"));
        commands.put(AbsApi.Config_Video_timestamp.name(), new CommandEntry("set&property=TimeStamp&value=",
                "Camera.Menu.TimeStamp"));
        commands.put(AbsApi.Config_Noise_Reduce.name(), new CommandEntry("set&property=Noise&value=",
                "Camera.Menu.Noise"));
        commands.put(AbsApi.Config_UNIT_SPEED.name(), new CommandEntry("set&property=SpeedUint&value=",
                "Camera.Menu.SpeedUint", new String[]{"km/h","mph"}));
        commands.put(AbsApi.Manage_Tilt_Correction.name(), new CommandEntry("set&property=TiltCorrection&value=",
                "Camera.Menu.TiltCorrection", new String[]{"OFF","ON"},new String[]{"",""}));
        commands.put(AbsApi.Config_ALARM_SpeedCam.name(), new CommandEntry("set&property=SpeedCamAlert&value=",
                "Camera.Menu.SpeedCamAlert"));
        commands.put(AbsApi.Config_Voice_SpeakerLevel.name(), new CommandEntry("set&property=Volume&value=",
                "Camera.Menu.Volume", new String[]{"0","1","2","3","4","5","6","7","8","9","10"}));
        // This base RecStamp entry is the fallback when the ouliCode switch below matches no case.
        // The special-series and F450 branches later replace it with OFF/ON whatever the switch
        // chose.
        commands.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=",
               "Camera.Menu.RecStamp", new String[]{"DATELOGO","DATELOGOSPEED"}));
        // The eighth character of ouliCode selects the RecStamp option set. A code shorter than
        // eight characters keeps the two-option entry put just above.
        if (!StringUtils.isEmpty(DeviceModelDetector.ouliCode) && DeviceModelDetector.ouliCode.length() > 7) {
            // Example: a code such as "XXXXXXX2" has '2' at index 7, so the list becomes DATE and
            // OFF. Case '3' puts the same two options as the base entry, so it changes nothing. A
            // digit with no case, such as '4', falls to default.
            switch (DeviceModelDetector.ouliCode.charAt(7)) {
                case '0':
                    commands.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=",
                            "Camera.Menu.RecStamp", new String[]{"DATE", "DATELOGO", "OFF"}));
                    break;
                case '1':
                    commands.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=",
                            "Camera.Menu.RecStamp", new String[]{"OFF", "ON"}));
                    break;
                case '2':
                    commands.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=",
                            "Camera.Menu.RecStamp", new String[]{"DATE", "OFF"}));
                    break;
                case '3':
                    commands.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=",
                            "Camera.Menu.RecStamp", new String[]{"DATELOGO", "DATELOGOSPEED"}));
                    break;
                case '5':
                    commands.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=",
                            "Camera.Menu.RecStamp", new String[]{"OFF", "LOGO", "DATE", "DATELOGO"}));
                    break;
                default:
                    break;
            }
        }
        // Unlike most set entries, the property name in the request string here is the full
        // Camera.Menu path rather than the short name.
        commands.put(AbsApi.Config_Video_ALL_MIRROR.name(), new CommandEntry("set&property=Camera.Menu.MirrorFlip&value=",
                "Camera.Menu.MirrorFlip"));
        commands.put(AbsApi.Config_Voice_Ctrl_Switch.name(), new CommandEntry("set&property=VoiceControl&value=",
                "Camera.Menu.VoiceControl"));

        commands.put(AbsApi.DEV_GET_BATTERY_STATUS.name(), new CommandEntry("get&property=Camera.Menu.BatteryLevel",
                "Camera.Menu.BatteryLevel"));
        commands.put(AbsApi.DEV_GET_BATTERY2_STATUS.name(), new CommandEntry("get&property=Camera.Menu.Battery2Level",
                "Camera.Menu.Battery2Level"));
        // This last base entry is followed by the series chain. Everything up to here applies to
        // every device before the overrides.
        commands.put(AbsApi.Config_GSensor_powerOn.name(), new CommandEntry(
                "set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
        
        // This starts an else-if chain, so exactly one branch runs. A device that matches an
        // earlier test never reaches a later one, even if it would also match it. In every branch,
        // the chain puts Config_Time_Zone, Config_Device_ScreenLight and Config_VOICE_GPS_PLAY.
        if (SocModels.isU818Series(currentDevice)) {
            // Replaces the base two-option resolution entry with three options. Each one lines up
            // with a longer display string at the same index.
            commands.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=",
                    "Camera.Menu.VideoRes", new String[]{"1440P30FPS", "1080P60FPS", "1080P30FPS"},
                    new String[]{"2560x1440 30fps HDR", "1920x1080 60fps HDR", "1920x1080 30fps HDR"}));
            // Switches the speaker level entry from the Volume property to PlaybackVolume and
            // keeps the eleven options 0 to 10.
            commands.put(AbsApi.Config_Voice_SpeakerLevel.name(), new CommandEntry("set&property=PlaybackVolume&value=",
                    "Camera.Menu.PlaybackVolume", new String[]{"0","1","2","3","4","5","6","7","8","9","10"}));
            commands.put(AbsApi.Config_Parking_Mode.name(), new CommandEntry("set&property=MonitorMode&value=",
                    "Camera.Menu.MonitorMode", new String[]{"OFF", "PARKREC", "MOTION_COLLISION", "TIMELAPSE"},
                    new String[]{"OFF", "PARKREC", "MOTION_COLLISION", "TIMELAPSE"}));
            // The 25 time zone codes here use GMT_M_ and GMT_P_ prefixes. Index 0 is GMT_M_12,
            // which lines up with "GMT -12", and index 24 is GMT_P_12, which lines up with "GMT
            // +12". The other branches use the GMTD and GMTA spellings instead.
            commands.put(AbsApi.Config_Time_Zone.name(), new CommandEntry("set&property=TimeZone&value=",
                    "Camera.Menu.TimeZone", new String[]{"GMT_M_12", "GMT_M_11", "GMT_M_10", "GMT_M_9", "GMT_M_8", "GMT_M_7", "GMT_M_6", "GMT_M_5", "GMT_M_4", "GMT_M_3", "GMT_M_2", "GMT_M_1",
                            "GMT00", "GMT_P_1", "GMT_P_2", "GMT_P_3", "GMT_P_4", "GMT_P_5", "GMT_P_6", "GMT_P_7", "GMT_P_8", "GMT_P_9", "GMT_P_10", "GMT_P_11", "GMT_P_12"},
                    new String[]{"GMT -12", "GMT -11", "GMT -10", "GMT -9", "GMT -8", "GMT -7", "GMT -6", "GMT -5", "GMT -4", "GMT -3", "GMT -2", "GMT -1",
                            "GMT 0", "GMT +1", "GMT +2", "GMT +3", "GMT +4", "GMT +5", "GMT +6", "GMT +7", "GMT +8", "GMT +9", "GMT +10", "GMT +11", "GMT +12"}));
            commands.put(AbsApi.Config_ANTI_FLICKER.name(), new CommandEntry("set&property=Flicker&value=",
                    "Camera.Menu.Flicker", new String[]{"50HZ","60HZ"}));
            commands.put(AbsApi.Config_VOICE_GPS_PLAY.name(), new CommandEntry("set&property=Buzzer&value=",
                    "Camera.Menu.Buzzer"));
            commands.put(AbsApi.Config_UNIT_SPEED.name(), new CommandEntry("set&property=SpeedUnit&value=",
                    "Camera.Menu.SpeedUnit",new String[]{"km/h","mph"}));
            // This nested check picks between two variants of the same three settings. When it is
            // true, the G-sensor entry uses the GSensor property and the clip lengths start at
            // 1MIN. Otherwise it uses GSensorSensitivity, and 30SEC is the shortest clip length.
            if (SocModels.isGpsCompatible(currentDevice)) {
                commands.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=",
                        "Camera.Menu.VideoClipTime", new String[]{"1MIN", "2MIN", "3MIN"}));
                commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=",
                        "Camera.Menu.GSensor", new String[]{"OFF", "LEVEL4", "LEVEL2", "LEVEL0"}, new String[]{"OFF", "h_sens", "m_sens", "l_sens"}));
                commands.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("set&property=PowerSaving&value=",
                        "Camera.Menu.PowerSaving", new String[]{"OFF", "7SEC", "1MIN", "3MIN"}, new String[]{"alway on", "7SEC_CLOSE", "1MIN_CLOSE", "3MIN_CLOSE"}));
            } else {
                commands.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=",
                        "Camera.Menu.VideoClipTime", new String[]{"30SEC", "1MIN", "3MIN"}));
                commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensorSensitivity&value=",
                        "Camera.Menu.GSensorSensitivity", new String[]{"OFF", "LEVEL4", "LEVEL2","LEVEL0"}, new String[]{"OFF", "h_sens", "m_sens","l_sens"}));
                commands.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("set&property=PowerSaving&value=",
                        "Camera.Menu.PowerSaving", new String[]{"ON","7SEC","1MIN","HUD"}, new String[]{"ON","7SEC_CLOSE","1MIN_CLOSE","HUD"}));
            }
        } else if (SocModels.isSpecialSeries(currentDevice)) {
            commands.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=",
               "Camera.Menu.RecStamp", new String[]{"OFF", "ON"}));
            // Worked index: position 12 is GMT00, which lines up with "GMT 0", and position 13 is
            // GMTA01, which lines up with "GMT +1". The two arrays have 25 entries each.
            commands.put(AbsApi.Config_Time_Zone.name(), new CommandEntry("set&property=TimeZone&value=",
                    "Camera.Menu.TimeZone", new String[]{"GMTD12", "GMTD11", "GMTD10", "GMTD9", "GMTD8", "GMTD7", "GMTD6", "GMTD5", "GMTD4", "GMTD3", "GMTD2", "GMTD1",
                            "GMT00", "GMTA01", "GMTA02", "GMTA03", "GMTA04", "GMTA05", "GMTA06", "GMTA07", "GMTA08", "GMTA09", "GMTA10", "GMTA11", "GMTA12"},
                    new String[]{"GMT -12", "GMT -11", "GMT -10", "GMT -9", "GMT -8", "GMT -7", "GMT -6", "GMT -5", "GMT -4", "GMT -3", "GMT -2", "GMT -1",
                            "GMT 0", "GMT +1", "GMT +2", "GMT +3", "GMT +4", "GMT +5", "GMT +6", "GMT +7", "GMT +8", "GMT +9", "GMT +10", "GMT +11", "GMT +12"}));
            commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=",
                    "Camera.Menu.GSensor", new String[]{"OFF", "LEVEL4", "LEVEL2", "LEVEL0"}, new String[]{"OFF", "h_sens", "m_sens", "l_sens"}));
            commands.put(AbsApi.Config_VOICE_GPS_PLAY.name(), new CommandEntry("set&property=Buzzer&value=",
                    "Camera.Menu.Buzzer"));
            // For a device in the I860 series, a Config_Parking_Mode entry is registered in which
            // the device value MOTION lines up with the label COLLISION. Other devices in this
            // branch get Config_Parking_Guard instead, on the same MonitorMode property and with
            // no option arrays. These devices get no Parking_Mode entry from this branch, although
            // the later model blocks can still add one.
            if (SocModels.isI860Series(currentDevice)) {
                commands.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=",
                        "Camera.Menu.VideoClipTime", new String[]{"1MIN", "3MIN"}));
                commands.put(AbsApi.Config_Parking_Mode.name(), new CommandEntry("set&property=MonitorMode&value=",
                        "Camera.Menu.MonitorMode", new String[]{"OFF", "PARKREC", "MOTION", "TIMELAPSE"},
                        new String[]{"OFF", "PARKREC", "COLLISION", "TIMELAPSE"}));
            }  else {
                commands.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=",
                        "Camera.Menu.VideoClipTime", new String[]{"1MIN", "2MIN", "3MIN"}));
                commands.put(AbsApi.Config_Parking_Guard.name(), new CommandEntry("set&property=MonitorMode&value=",
                        "Camera.Menu.MonitorMode"));
            }
            // The F790s check is separate from the I860 check, so a device can match both. If it
            // does, it gets the three-option screen light entry and the PlaybackVolume speaker
            // entry.
            if (SocModels.isF790sModel(currentDevice)) {
                commands.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("set&property=PowerSaving&value=",
                        "Camera.Menu.PowerSaving", new String[]{"ON","7SEC","1MIN"}, new String[]{"ON","7SEC_CLOSE","1MIN_CLOSE"}));
                commands.put(AbsApi.Config_Voice_SpeakerLevel.name(), new CommandEntry("set&property=PlaybackVolume&value=",
                        "Camera.Menu.PlaybackVolume", new String[]{"0","1","2","3","4","5","6","7","8","9","10"}));
            } else {
                commands.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("set&property=PowerSaving&value=",
                        "Camera.Menu.PowerSaving", new String[]{"ON","7SEC","1MIN","HUD"}, new String[]{"ON","7SEC_CLOSE","1MIN_CLOSE","HUD"}));
            }
            // The flicker values are spelled 50Hz/60Hz here and in the final else branch, but
            // 50HZ/60HZ in the U818 and F450 branches. They must be copied exactly when a branch
            // is edited.
            commands.put(AbsApi.Config_ANTI_FLICKER.name(), new CommandEntry("set&property=Flicker&value=",
                    "Camera.Menu.Flicker", new String[]{"50Hz","60Hz"}));
            // Seven exposure steps: options "0" to "6" line up with labels "-3" to "+3". For
            // example, option "4" at index 4 lines up with "+1".
            commands.put(AbsApi.Config_Video_Exposure_Front.name(), new CommandEntry("set&property=FrontEV&value=",
                    "Camera.Menu.FrontEV", new String[]{"0","1","2","3","4","5","6"}, new String[]{"-3","-2","-1", "0", "+1", "+2","+3"}));
            commands.put(AbsApi.Config_Video_Exposure_Rear.name(), new CommandEntry("set&property=RearEV&value=",
                    "Camera.Menu.RearEV", new String[]{"0","1","2","3","4","5","6"}, new String[]{"-3","-2","-1", "0", "+1", "+2","+3"}));
        } else if (SocModels.isM600Series(currentDevice) || SocModels.isMProSeries(currentDevice)) {
            commands.put(AbsApi.Config_Time_Zone.name(), new CommandEntry("set&property=TimeZone&value=",
                    "Camera.Menu.TimeZone", new String[]{"GMTD12", "GMTD11", "GMTD10", "GMTD9", "GMTD8", "GMTD7", "GMTD6", "GMTD5", "GMTD4", "GMTD3", "GMTD2", "GMTD1",
                            "GMT00", "GMTA01", "GMTA02", "GMTA03", "GMTA04", "GMTA05", "GMTA06", "GMTA07", "GMTA08", "GMTA09", "GMTA10", "GMTA11", "GMTA12"},
                    new String[]{"GMT -12", "GMT -11", "GMT -10", "GMT -9", "GMT -8", "GMT -7", "GMT -6", "GMT -5", "GMT -4", "GMT -3", "GMT -2", "GMT -1",
                            "GMT 0", "GMT +1", "GMT +2", "GMT +3", "GMT +4", "GMT +5", "GMT +6", "GMT +7", "GMT +8", "GMT +9", "GMT +10", "GMT +11", "GMT +12"}));
            commands.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("set&property=ScreenSaver&value=",
                    "Camera.Menu.ScreenSaver", new String[]{"ON", "7SEC", "1MIN", "HUD"}, new String[]{"ON","7SEC_CLOSE","1MIN_CLOSE","HUD"}));
            commands.put(AbsApi.Config_Parking_Warn.name(), new CommandEntry("set&property=ParkWarnMode&value=",
                    "Camera.Menu.ParkWarnMode", new String[]{"Mute", "Warn"}, new String[]{"mute_mode", "warn_mode"}));
            commands.put(AbsApi.Config_Parking_Mode.name(), new CommandEntry("set&property=MonitorMode&value=",
                    "Camera.Menu.MonitorMode", new String[]{"OFF", "PARKREC", "MOTION"}, new String[]{"OFF", "PARKREC", "MOTION"}));
            commands.put(AbsApi.Config_Video_Exposure_Front.name(), new CommandEntry("set&property=FrontEV&value=",
                    "Camera.Menu.FrontEV", new String[]{"0","1","2","3","4","5","6"}, new String[]{"-3","-2","-1", "0", "+1", "+2","+3"}));
            commands.put(AbsApi.Config_Video_Exposure_Rear.name(), new CommandEntry("set&property=RearEV&value=",
                    "Camera.Menu.RearEV", new String[]{"0","1","2","3","4","5","6"}, new String[]{"-3","-2","-1", "0", "+1", "+2","+3"}));
            commands.put(AbsApi.Config_VOICE_GPS_PLAY.name(), new CommandEntry("set&property=Broadcast&value=",
                    "Camera.Menu.Broadcast"));
        } else if (SocModels.isF450Series(currentDevice)) {
            commands.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=",
                    "Camera.Menu.RecStamp", new String[]{"OFF", "ON"}));
            commands.put(AbsApi.Config_Time_Zone.name(), new CommandEntry("set&property=TimeZone&value=",
                    "Camera.Menu.TimeZone", new String[]{"GMTD12", "GMTD11", "GMTD10", "GMTD9", "GMTD8", "GMTD7", "GMTD6", "GMTD5", "GMTD4", "GMTD3", "GMTD2", "GMTD1",
                            "GMT00", "GMTA01", "GMTA02", "GMTA03", "GMTA04", "GMTA05", "GMTA06", "GMTA07", "GMTA08", "GMTA09", "GMTA10", "GMTA11", "GMTA12"},
                    new String[]{"GMT -12", "GMT -11", "GMT -10", "GMT -9", "GMT -8", "GMT -7", "GMT -6", "GMT -5", "GMT -4", "GMT -3", "GMT -2", "GMT -1",
                            "GMT 0", "GMT +1", "GMT +2", "GMT +3", "GMT +4", "GMT +5", "GMT +6", "GMT +7", "GMT +8", "GMT +9", "GMT +10", "GMT +11", "GMT +12"}));
            commands.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=",
                    "Camera.Menu.VideoRes", new String[]{"1080P30","720P30"}, new String[]{"1920x1080 30fps","1280x720 30fps"}));
            commands.put(AbsApi.Config_ANTI_FLICKER.name(), new CommandEntry("set&property=Flicker&value=",
                    "Camera.Menu.Flicker", new String[]{"50HZ","60HZ"}));
            commands.put(AbsApi.Config_VOICE_GPS_PLAY.name(), new CommandEntry("set&property=Broadcast&value=",
                    "Camera.Menu.Broadcast"));
            // Unlike every other GSensor entry in this class, LEVEL4 lines up with l_sens here and
            // LEVEL0 with h_sens.
            commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=",
                    "Camera.Menu.GSensor", new String[]{"OFF","LEVEL4","LEVEL2","LEVEL0"}, new String[]{"OFF","l_sens","m_sens","h_sens"}));
            commands.put(AbsApi.Config_Parking_Mode.name(), new CommandEntry("set&property=MonitorMode&value=",
                    "Camera.Menu.MonitorMode", new String[]{"OFF", "PARKREC", "MOTION", "TIMELAPSE"}, new String[]{"OFF", "PARKREC", "COLLISION", "TIMELAPSE"}));
            commands.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("set&property=ScreenSaver&value=",
                    "Camera.Menu.ScreenSaver", new String[]{"OFF", "7SEC", "1MIN", "HUD"}, new String[]{"alway on", "7SEC_CLOSE","1MIN_CLOSE","HUD"}));
        } else {
            commands.put(AbsApi.Config_Time_Zone.name(), new CommandEntry("set&property=TimeZone&value=",
                    "Camera.Menu.TimeZone", new String[]{"GMTD12", "GMTD11", "GMTD10", "GMTD9", "GMTD8", "GMTD7", "GMTD6", "GMTD5", "GMTD4", "GMTD3", "GMTD2", "GMTD1",
                            "GMT00", "GMTA01", "GMTA02", "GMTA03", "GMTA04", "GMTA05", "GMTA06", "GMTA07", "GMTA08", "GMTA09", "GMTA10", "GMTA11", "GMTA12"},
                    new String[]{"GMT -12", "GMT -11", "GMT -10", "GMT -9", "GMT -8", "GMT -7", "GMT -6", "GMT -5", "GMT -4", "GMT -3", "GMT -2", "GMT -1",
                            "GMT 0", "GMT +1", "GMT +2", "GMT +3", "GMT +4", "GMT +5", "GMT +6", "GMT +7", "GMT +8", "GMT +9", "GMT +10", "GMT +11", "GMT +12"}));
            commands.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("set&property=ScreenSaver&value=",
                    "Camera.Menu.ScreenSaver", new String[]{"ON", "7SEC", "1MIN", "HUD"}, new String[]{"ON","7SEC_CLOSE","1MIN_CLOSE","HUD"}));
            commands.put(AbsApi.Config_Parking_Mode.name(), new CommandEntry("set&property=MonitorMode&value=",
                    "Camera.Menu.MonitorMode", new String[]{"OFF", "PARKREC", "MOTION"}, new String[]{"OFF", "PARKREC", "MOTION"}));
            commands.put(AbsApi.Config_ANTI_FLICKER.name(), new CommandEntry("set&property=Flicker&value=",
                    "Camera.Menu.Flicker", new String[]{"50Hz","60Hz"}));
            commands.put(AbsApi.Config_VOICE_GPS_PLAY.name(), new CommandEntry("set&property=Broadcast&value=",
                    "Camera.Menu.Broadcast"));
        }

        // This runs after the series chain, so it changes whichever speaker entry is current at
        // this point, Volume or PlaybackVolume. It does this by assigning a new options array to
        // the existing object rather than putting a new entry, which keeps that entry's request
        // string and property key. The base put at the top guarantees an entry exists under this
        // name.
        if (SocModels.isS980Series(currentDevice)) {//仅S980修改一点点语音播报 前边的0不去掉
            commands.get(AbsApi.Config_Voice_SpeakerLevel.name()).options = new String[]{"00","01","02","03","04","05","06","07","08","09","10"};
        }
        // These standalone model checks are not part of the else-if chain. Each one runs after the
        // chain and can replace what any branch registered. The MonitorMode entry here has a
        // single option array and no labels.
        if (SocModels.isF488w(currentDevice) || SocModels.isF490Series(currentDevice)) {
            commands.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=",
                    "Camera.Menu.VideoClipTime", new String[]{"1MIN", "2MIN", "3MIN"}));
            commands.put(AbsApi.Config_Parking_Mode.name(), new CommandEntry("set&property=MonitorMode&value=",
                    "Camera.Menu.MonitorMode", new String[]{"12H", "24H", "OFF"}));
            commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=",
                    "Camera.Menu.GSensor", new String[]{"OFF", "LEVEL4", "LEVEL2", "LEVEL0"}, new String[]{"OFF", "h_sens", "m_sens", "l_sens"}));
        }
        // Replaces five entries, whichever branch ran before. Note that this screen light entry
        // uses the ScreenSaver property.
        if (SocModels.isF799w(currentDevice)) {
            commands.put(AbsApi.Config_VOICE_GPS_PLAY.name(), new CommandEntry("set&property=Buzzer&value=",
                    "Camera.Menu.Buzzer"));
            commands.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=",
                    "Camera.Menu.VideoClipTime", new String[]{"1MIN", "2MIN", "3MIN"}));
            commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=",
                    "Camera.Menu.GSensor", new String[]{"OFF", "LEVEL4", "LEVEL2", "LEVEL0"}, new String[]{"OFF", "h_sens", "m_sens", "l_sens"}));
            commands.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("set&property=ScreenSaver&value=",
                    "Camera.Menu.ScreenSaver", new String[]{"ON", "7SEC", "1MIN"}, new String[]{"ON", "7SEC_CLOSE", "1MIN_CLOSE"}));
            commands.put(AbsApi.Config_Parking_Mode.name(), new CommandEntry("set&property=MonitorMode&value=",
                    "Camera.Menu.MonitorMode", new String[]{"OFF", "PARKREC", "TIMELAPSE", "WAKEUP"}, new String[]{"OFF", "PARKREC", "TIMELAPSE", "WAKEUP"}));
        }
        // Gives this series the four-option G-sensor entry and the MOTION_COLLISION parking list,
        // whichever branch ran before.
        if (SocModels.isF660Series(currentDevice)) {
            commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=",
                    "Camera.Menu.GSensor", new String[]{"OFF", "LEVEL4", "LEVEL2", "LEVEL0"}, new String[]{"OFF", "h_sens", "m_sens", "l_sens"}));
            commands.put(AbsApi.Config_Parking_Mode.name(), new CommandEntry("set&property=MonitorMode&value=",
                    "Camera.Menu.MonitorMode", new String[]{"OFF", "PARKREC", "MOTION_COLLISION", "TIMELAPSE"},
                    new String[]{"OFF", "PARKREC", "MOTION_COLLISION", "TIMELAPSE"}));
        }
        // The three listed model names get LED labels ON/OFF and a 26-entry time zone table. In
        // that table GMTA05_30, labelled "GMT +5:30", sits between GMTA05 and GMTA06, so every
        // later index is shifted by one. For example, index 19 is GMTA06 rather than GMTA07. Other
        // devices keep the time zone from the series chain and get LED_ON/LED_OFF labels.
        if (OemUtils.isModelIn(currentDevice,"M4","m700 pro","m650 pro")) {
            commands.put(AbsApi.Config_host_led.name(), new CommandEntry("set&property=Led&value=",
                    "Camera.Menu.Led", new String[]{"ON", "OFF"}, new String[]{"ON", "OFF"}));
            commands.put(AbsApi.Config_Time_Zone.name(), new CommandEntry("set&property=TimeZone&value=",
                    "Camera.Menu.TimeZone", new String[]{"GMTD12", "GMTD11", "GMTD10", "GMTD9", "GMTD8", "GMTD7", "GMTD6", "GMTD5", "GMTD4", "GMTD3", "GMTD2", "GMTD1",
                            "GMT00", "GMTA01", "GMTA02", "GMTA03", "GMTA04", "GMTA05", "GMTA05_30", "GMTA06", "GMTA07", "GMTA08", "GMTA09", "GMTA10", "GMTA11", "GMTA12"},
                    new String[]{"GMT -12", "GMT -11", "GMT -10", "GMT -9", "GMT -8", "GMT -7", "GMT -6", "GMT -5", "GMT -4", "GMT -3", "GMT -2", "GMT -1",
                            "GMT 0", "GMT +1", "GMT +2", "GMT +3", "GMT +4", "GMT +5", "GMT +5:30","GMT +6", "GMT +7", "GMT +8", "GMT +9", "GMT +10", "GMT +11", "GMT +12"}));
        } else {
            commands.put(AbsApi.Config_host_led.name(), new CommandEntry("set&property=Led&value=",
                    "Camera.Menu.Led", new String[]{"ON", "OFF"}, new String[]{"LED_ON", "LED_OFF"}));
        }



        // Two options, ON and 3MIN, each paired at the same index with its own label.
        commands.put(AbsApi.Manage_Wifi_Auto_Close.name(), new CommandEntry("set&property=AutoCloseWifi&value=",
                "Camera.Menu.AutoCloseWifi", new String[]{"ON", "3MIN"}, new String[]{"alway on", "3m_off"}));
        // Registered with no property key, unlike the password entry below, which reads back from
        // Camera.Menu.PWD.
        commands.put(AbsApi.Manage_Wifi_Name.name(), new CommandEntry("set&property=Net.WIFI_AP.SSID&value="));
        commands.put(AbsApi.Manage_Wifi_Password.name(), new CommandEntry("set&property=Net.WIFI_AP.CryptoKey&value=",
                "Camera.Menu.PWD"));
        // These three requests carry a fixed value inside the string, while the settings above end
        // in value= with nothing after it.
        commands.put(AbsApi.Manage_Reboot_Wifi.name(), new CommandEntry("set&property=Net&value=reset"));
        commands.put(AbsApi.Manage_Sdcard_Format.name(), new CommandEntry("set&property=SD0&value=format"));
        commands.put(AbsApi.Manage_Reset_Config.name(), new CommandEntry("set&property=FactoryReset&value=FactoryReset"));

        commands.put(AbsApi.Album_Event_DeleteFile.name(), new CommandEntry("del&property="));

        // These entries pass null for the property key and give one two-element option array with
        // no labels.
        commands.put(AbsApi.Media_Video_SetRecordStatus.name(), new CommandEntry("set&property=Video&value=", null, new String[]{"recordoff", "recordon"}));
        commands.put(AbsApi.Media_Video_GetRecordStatus.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.record", null, new String[]{"Recording", "Standby"}));
        commands.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new CommandEntry("set&property=Video&value=capture"));
        commands.put(AbsApi.Media_Play_SwitchCamera.name(), new CommandEntry("setcamid&property=Camera.Preview.Source.1.Camid&value=", null, new String[]{"front", "rear"}));

        commands.put(AbsApi.UI_Into_Setting.name(), new CommandEntry("set&property=Setting&value=", null, new String[]{"exit", "enter"}));
        commands.put(AbsApi.UI_Into_Playback.name(), new CommandEntry("set&property=Playback&value=", null, new String[]{"exit", "enter"}));

        // The album lists are put here and again in registerMenuApis, so both paths get the same
        // list entries for the current sp.
        initAlbumCommands();
        applyOuliCodeOptions();
        // This must stay the final call so that its empty-request entries win over everything put
        // above.
        onSettingsLoaded();

    }

    /**
     * A shorter registration path. It runs the parent's registration first, then puts the
     * sp-specific basic queries and album lists. Any entry the parent registers under the same
     * names is replaced by these later puts.
     */
    @Override
    public void registerMenuApis() {
        super.registerMenuApis();
        initOuliBasicCommands();
        initAlbumCommands();
    }

    /**
     * Puts the four base event and video list requests. For an sp of APICAL or OULI, compared
     * ignoring case, it then replaces the two video lists with Normal-property versions and adds
     * photo, mid and outside lists. APICAL asks for Picture, while OULI asks for Photo. Any other
     * sp value gets no photo list. Because the literal is the receiver of equalsIgnoreCase, a null
     * sp simply matches neither branch.
     */
    public final void initAlbumCommands() {
        commands.put(AbsApi.Album_Event_FileList.name(), new CommandEntry("dir&property=Event&format=all"));
        commands.put(AbsApi.Album_Event_Rear_FileList.name(), new CommandEntry("reardir&property=Event&format=all"));
        commands.put(AbsApi.Album_Video_FileList.name(), new CommandEntry("dir&property=Video&format=all"));
        commands.put(AbsApi.Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Video&format=all"));

        if("APICAL".equalsIgnoreCase(currentDevice.sp)) {
            commands.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("dir&property=Picture&format=all"));
            commands.put(AbsApi.Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Picture&format=all"));
            commands.put(AbsApi.Album_Photo_Mid_FileList.name(), new CommandEntry("middir&property=Picture&format=all"));
            commands.put(AbsApi.Album_Photo_Outside_FileList.name(), new CommandEntry("outsidedir&property=Picture&format=all"));
            commands.put(AbsApi.Album_Video_FileList.name(), new CommandEntry("dir&property=Normal&format=all"));
            commands.put(AbsApi.Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Normal&format=all"));
            commands.put(AbsApi.Album_Video_Mid_FileList.name(), new CommandEntry("middir&property=Normal&format=all"));
            commands.put(AbsApi.Album_Video_Outside_FileList.name(), new CommandEntry("outsidedir&property=Normal&format=all"));
        }
        if("OULI".equalsIgnoreCase(currentDevice.sp)) {
            commands.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all"));
            commands.put(AbsApi.Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Photo&format=all"));
            commands.put(AbsApi.Album_Photo_Mid_FileList.name(), new CommandEntry("middir&property=Photo&format=all"));
            commands.put(AbsApi.Album_Photo_Outside_FileList.name(), new CommandEntry("outsidedir&property=Photo&format=all"));
            commands.put(AbsApi.Album_Video_FileList.name(), new CommandEntry("dir&property=Normal&format=all"));
            commands.put(AbsApi.Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Normal&format=all"));
            commands.put(AbsApi.Album_Video_Mid_FileList.name(), new CommandEntry("middir&property=Normal&format=all"));
            commands.put(AbsApi.Album_Video_Outside_FileList.name(), new CommandEntry("outsidedir&property=Normal&format=all"));
        }
    }

    /**
     * For an OULI device this re-puts four queries with the same request strings and property keys
     * as the base entries in registerDefaultApis. This gives the menu path those entries without
     * running the full default registration. For any other sp it puts nothing.
     */
    public final void initOuliBasicCommands() {
        if("OULI".equalsIgnoreCase(currentDevice.sp)) {
            commands.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CommandEntry("get&property=Net.WIFI_AP.SSID"));
            commands.put(AbsApi.Basic_GetModel.name(), new CommandEntry("get&property=Camera.Menu.DeviceType", "Camera.Menu.DeviceType"));
            commands.put(AbsApi.DEV_GET_BATTERY_STATUS.name(), new CommandEntry("get&property=Camera.Menu.BatteryLevel",
                    "Camera.Menu.BatteryLevel"));
            commands.put(AbsApi.DEV_GET_BATTERY2_STATUS.name(), new CommandEntry("get&property=Camera.Menu.Battery2Level",
                    "Camera.Menu.Battery2Level"));
        }
    }

    /**
     * Adds nothing of its own: it passes the device straight to the parent's load.
     */
    @Override
    public void load(Device device) {
        super.load(device);
    }
}
