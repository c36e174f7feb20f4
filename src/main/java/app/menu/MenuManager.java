/*
 * Builds the table that maps AbsApi enum names to CommandEntry objects for a camera reached over
 * HTTP. Each entry holds a command string and may also hold a reply property, option values and
 * display labels. Static factories pick a subclass by app mode or by device.sp. register() is the
 * entry point. It records the device, clears commands, then either downloads and parses the
 * camera's menu XML (loadMenuFile → parseMenuNode → registerSetting) and adds fixed commands with
 * registerMenuApis, or falls back to the hard-coded registerDefaultApis table. Menu entries with
 * no dedicated API become generic SettingItems in the shared settingTable's menuItems, which
 * register then copies into its items.
 */
package app.menu;

import android.text.TextUtils;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.XmlResponse;

import app.bytes.FileUtils;
import app.bytes.Logger;
import app.camera.commands.CameraCommandTable;
import app.camera.commands.DefaultCommandTable;
import app.camera.commands.DefaultMenuConfig;
import app.camera.commands.GenericCameraProfile;
import app.camera.commands.H2980ModelProfile;
import app.camera.commands.LegacyCommandTable;
import app.camera.commands.LegacyModelProfile;
import app.camera.commands.ModelMenuConfig;
import app.camera.commands.ModelSwitchProfile;
import app.camera.commands.NetworkMenuConfig;
import app.camera.commands.StandardMenuConfig;
import app.camera.mstar.DeviceModelDetector;
import app.camera.settings.CameraSettingsMapper;
import app.camera.settings.MainSettingsTable;
import app.camera.settings.RearCameraSettingsTable;
import app.camera.settings.RecordAlbumTable;
import app.detect.BaseMenu;
import app.detect.SettingItem;
import app.download.Downloader;
import app.mode.OemUtils;
import app.nvt.NvtUtils;
import app.util.StringUtils;
import app.transport.parser.apitype1.MenuXmlParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every public method here is non-final, so a subclass returned by the factories can replace any
 * step, such as the menu URL, the registration tables or the withDevice hook.
 */
public class MenuManager extends BaseMenu {
    /**
     * Created lazily the first time a downloaded menu file is parsed, then reused by later loads
     * on the same instance.
     */
    public MenuXmlParser menuParser;

    /**
     * parseMenuNode fills the %s with a menu id. For id EV it yields set&property=EV&value=, so
     * the chosen value follows the trailing '='.
     */
    public String setCmdFormat = "set&property=%s&value=";
    /**
     * Used to build the microphone query in registerSetting. For property Camera.Menu.SoundRecord
     * it yields get&property=Camera.Menu.SoundRecord.
     */
    public String getCmdFormat = "get&property=%s";
    /**
     * register sets this first, before shouldLoadMenuXml and registerMenuApis read its sp.
     */
    public Device currentDevice;

    public static MenuManager fromString(String value) {
        MenuManager menu = null;
        switch (DalterexSDK.appMode) {
            case onreal:
                break;
        }
        return menu;
    }

    /**
     * Several modes share one subclass. Any mode without a case falls out of the switch and
     * returns null, so callers must handle null.
     */
    public static MenuManager forMode(AppMode mode) {
        switch (mode) {
            case yilu:
            case xiaoshuai:
                return new H2980ModelProfile();
            case onreal:
                return new LegacyCommandTable();
            case hpmizhi:
                return new DefaultMenuConfig();
            case papago:
                return new LegacyModelProfile();
            case mufuvideo:
            case gomoto:
                return new DefaultCommandTable();
            case luzhitong:
                return new NetworkMenuConfig();
            case feichang:
                return new ModelMenuConfig();
            case pasens:
                return new ModelSwitchProfile();
            case gomotoplus:
                return new CameraCommandTable();
            case peztio:
                return new GenericCameraProfile();
        }
        return null;
    }

    /**
     * Matches device.sp with exact, case-sensitive string cases. An empty sp or an unmatched value
     * returns null. device itself must be non-null because its sp is read before any check.
     */
    public static MenuManager forDevice(Device device) {
        MenuManager menu = null;
        if(!StringUtils.isEmpty(device.sp)) {
            switch (device.sp) {
                case "ROADRAY":
                    menu = new MainSettingsTable();
                    break;
                case "YF":
                    menu = new RearCameraSettingsTable();
                    break;
                case "xinshiyun":
                    menu = new RecordAlbumTable();
                    break;
                case "HALO":
                    menu = new StandardMenuConfig();
                    break;
                case "OULI":
                    menu =new CameraSettingsMapper();
                    break;
            }
            // withDevice may return a different instance, so its result replaces menu rather than
            // being ignored.
            if(menu != null)menu = menu.withDevice(device);
        }
        return menu;
    }

    /**
     * Per-device setup hook. The base version does nothing and returns the same instance.
     */
    public MenuManager withDevice(Device device) {
        return this;
    }

    /**
     * Empty hook that registerDefaultApis calls as its last step, so an override sees the complete
     * default table.
     */
    @Override
    public void onSettingsLoaded() {

    }
    /**
     * Order matters: currentDevice must be set before shouldLoadMenuXml and registerMenuApis read
     * it, and loadMenuFile must run before registerMenuApis so that a versionKey learned from the
     * file is used.
     */
    public void register(Device device) {
        currentDevice = device;
        // Starts from a new empty map, so entries from an earlier register call never carry over
        // to this device.
        commands = new HashMap<>();
        boolean shouldParseXml = shouldLoadMenuXml();
        // A detector status of 2 forces the menu file to be tried whatever device.sp is.
        if (DeviceModelDetector.mstarXmlMenuStatus == 2) {
            shouldParseXml = true;
        }
        boolean fromMenuFile = false;
        if (shouldParseXml) {
            Logger.w(TAG, "try load from menu.xml");
            fromMenuFile = loadMenuFile(device);
        } else {
            fromMenuFile = false;
        }
        // Falls back to the hard-coded table when the file failed or gave five or fewer commands,
        // unless status is 2. Example: a file giving 4 entries with status 0 falls back. The
        // defaults are put into the same map, so those 4 survive wherever their keys differ from
        // default keys.
        if (!fromMenuFile || (commands.size() <= 5 && DeviceModelDetector.mstarXmlMenuStatus != 2)) {
            Logger.w(TAG, "menu.xml is so few, use app defined.");
            registerDefaultApis();
        } else {
            Logger.w(TAG, "use menu.xml and base map");
            // Adds the fixed commands on top of what the menu file produced.
            registerMenuApis();
            // With no settingTable, the menu-file setting items collected in registerSetting are
            // not published.
            if (DalterexSDK.settingTable != null) {
                DalterexSDK.settingTable.resetItems();
                // After resetItems, the visible items are exactly the SettingItems that
                // registerSetting put into menuItems during this load.
                DalterexSDK.settingTable.items.putAll(DalterexSDK.settingTable.menuItems);
                DalterexSDK.settingTable.applyMenu(this);
            }
        }

    }

    /**
     * Runs after loadMenuFile, so any key set here overwrites a menu-derived one. For example, a
     * DEV_SDCARD_STATUS_QUERY built from a tfcard info menu is replaced by the Camera.Menu.SDInfo
     * entry below.
     */
    public void registerMenuApis() {
        // The second constructor argument is the property read from the reply. Entries built with
        // only a command string carry no property.
        commands.put(AbsApi.Basic_Device_GetCapability.name(), new CommandEntry("get&property=Camera.Menu.DeviceCapability", "Camera.Menu.DeviceCapability"));
        commands.put(AbsApi.DEV_GET_BATTERY_STATUS.name(), new CommandEntry("get&property=Camera.Battery.Level", "Camera.Battery.Level"));
        commands.put(AbsApi.DEV_GET_REALTIME_GPS_POS.name(), new CommandEntry("get&property=Camera.Menu.Pos", "Camera.Menu.Pos"));

        commands.put(AbsApi.DEV_SEND_UPDATE_CMD.name(), new CommandEntry("set&property=UIMode&value=SD_UPDATE"));
        commands.put(AbsApi.Basic_Device_SetDate.name(), new CommandEntry("set&property=TimeSettings&value="));

        commands.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new CommandEntry("get&property=Camera.Menu.SDInfo", "Camera.Menu.SDInfo"));
        // The trailing .* asks for the whole CardInfo group, and the property keeps the same
        // wildcard form.
        commands.put(AbsApi.DEV_SDCARD_STATUS_QUERY1.name(), new CommandEntry("get&property=Camera.Menu.CardInfo.*", "Camera.Menu.CardInfo.*"));

        commands.put(AbsApi.Media_Play_GetCameraNum.name(), new CommandEntry("get&property=Camera.Preview.*"));
        commands.put(AbsApi.Media_Play_GetCameraPresentInfo.name(), new CommandEntry("get&property=Camera.Menu.RearStarus"));

        commands.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry("set&property=StreamStatus&value=ON"));
        commands.put(AbsApi.Config_All_Items_Value.name(), new CommandEntry("get&property=Camera.Menu.*"));
        commands.put(AbsApi.Basic_Msg_MailBox_2.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
        // For one particular sp value this entry gets an empty command string instead of the
        // heartbeat set.
        commands.put(AbsApi.Basic_Msg_MailBox_3.name(), new CommandEntry("OULI".equalsIgnoreCase(currentDevice.sp) ? "" : "set&property=Heartbeat"));

        // versionKey is FWVersion unless a menu titled version replaced it during loadMenuFile.
        commands.put(AbsApi.DEV_GET_VERSION.name(), new CommandEntry("get&property=Camera.Menu." + versionKey));
        commands.put(AbsApi.DEV_GET_OTA_VERSION.name(), new CommandEntry("get&property=Camera.Menu.otaversion"));
        commands.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CommandEntry("get&property=Camera.Menu." + versionKey));

        commands.put(AbsApi.Manage_Reboot_Wifi.name(), new CommandEntry("set&property=Net&value=reset"));
        commands.put(AbsApi.Album_Event_DeleteFile.name(), new CommandEntry("del&property="));
        // The file-list commands vary only in the verb prefix (dir, reardir, middir, outsidedir)
        // and the folder (Event, Photo, Normal, Parking).
        commands.put(AbsApi.Album_Event_FileList.name(), new CommandEntry("dir&property=Event&format=all"));
        commands.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all"));
        commands.put(AbsApi.Album_Video_FileList.name(), new CommandEntry("dir&property=Normal&format=all"));
        commands.put(AbsApi.Album_Park_FileList.name(), new CommandEntry("dir&property=Parking&format=all"));
        commands.put(AbsApi.Album_Event_Rear_FileList.name(), new CommandEntry("reardir&property=Event&format=all"));
        commands.put(AbsApi.Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Photo&format=all"));
        commands.put(AbsApi.Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Normal&format=all"));
        commands.put(AbsApi.Album_Park_Rear_FileList.name(), new CommandEntry("reardir&property=Parking&format=all"));
        commands.put(AbsApi.Album_Event_Mid_FileList.name(), new CommandEntry("middir&property=Event&format=all"));
        commands.put(AbsApi.Album_Photo_Mid_FileList.name(), new CommandEntry("middir&property=Photo&format=all"));
        commands.put(AbsApi.Album_Video_Mid_FileList.name(), new CommandEntry("middir&property=Normal&format=all"));
        commands.put(AbsApi.Album_Park_Mid_FileList.name(), new CommandEntry("middir&property=Parking&format=all"));
        commands.put(AbsApi.Album_Event_Outside_FileList.name(), new CommandEntry("outsidedir&property=Event&format=all"));
        commands.put(AbsApi.Album_Photo_Outside_FileList.name(), new CommandEntry("outsidedir&property=Photo&format=all"));
        commands.put(AbsApi.Album_Video_Outside_FileList.name(), new CommandEntry("outsidedir&property=Normal&format=all"));
        commands.put(AbsApi.Album_Park_Outside_FileList.name(), new CommandEntry("outsidedir&property=Parking&format=all"));

        // For two-state commands the options array lists the wire values, with index 0 as the off
        // or exit state and index 1 as the on or enter state.
        commands.put(AbsApi.Media_Video_SetRecordStatus.name(), new CommandEntry("set&property=Video&value=", null, new String[]{"recordoff", "recordon"}));
        // Queries the whole MJPEG status group but names record as the property to read, with
        // Recording and Standby as its known values.
        commands.put(AbsApi.Media_Video_GetRecordStatus.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*",
                "Camera.Preview.MJPEG.status.record", new String[]{"Recording", "Standby"}));
        //获取摄像头状态(camera)，该命令立马拍照
        commands.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new CommandEntry("set&property=Video&value=capture"));
        //切换摄像头
        commands.put(AbsApi.Media_Play_SwitchCamera.name(), new CommandEntry("setcamid&property=Camera.Preview.Source.1.Camid&value=", null, new String[]{"front", "rear" }));
        //进出设置页面：
        commands.put(AbsApi.UI_Into_Setting.name(), new CommandEntry("set&property=Setting&value=", null, new String[]{"exit", "enter"}));
        //进出播放页面：
        commands.put(AbsApi.UI_Into_Playback.name(), new CommandEntry("set&property=Playback&value=", null, new String[]{"exit", "enter"}));
    }


    /**
     * Complete hard-coded table used when the menu file is skipped, fails or is too short. Each
     * put overwrites an existing key, so only file entries under other keys remain.
     */
    @Override
    public void registerDefaultApis() {
        // Here the mailbox polls the record status directly, whereas the menu-file path sends a
        // StreamStatus set instead.
        commands.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.record"));
        // In this table, base info reads the Wi-Fi SSID rather than the firmware version.
        commands.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CommandEntry("get&property=Net.WIFI_AP.SSID"));
        commands.put(AbsApi.DEV_GET_BATTERY_STATUS.name(), new CommandEntry("get&property=Camera.Battery.Level", "Camera.Battery.Level"));
        commands.put(AbsApi.DEV_GET_VERSION.name(), new CommandEntry("get&property=Camera.Menu.FWVersion"));

        commands.put(AbsApi.DEV_GET_REALTIME_GPS_POS.name(), new CommandEntry("get&property=Camera.Menu.Pos", "Camera.Menu.Pos"));

        commands.put(AbsApi.DEV_SEND_UPDATE_CMD.name(), new CommandEntry("set&property=UIMode&value=SD_UPDATE"));
        commands.put(AbsApi.Basic_Device_SetDate.name(), new CommandEntry("set&property=TimeSettings&value="));

        commands.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new CommandEntry("get&property=Camera.Menu.SDInfo", "Camera.Menu.SDInfo"));
        commands.put(AbsApi.DEV_SDCARD_STATUS_QUERY1.name(), new CommandEntry("get&property=Camera.Menu.CardInfo.*", "Camera.Menu.CardInfo.*"));

        commands.put(AbsApi.Media_Play_GetCameraNum.name(), new CommandEntry("get&property=Camera.Preview.*"));
        commands.put(AbsApi.Media_Play_GetCameraPresentInfo.name(), new CommandEntry("get&property=Camera.Menu.RearStarus"));

        commands.put(AbsApi.Config_All_Items_Value.name(), new CommandEntry("get&property=Camera.Menu.*"));


        commands.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes", new String[]{"1080P30", "720P30",}));
        commands.put(AbsApi.Config_Video_ENC.name(), new CommandEntry("set&property=Camera.Menu.EncodeType&value=",
                "Camera.Menu.EncodeType", new String[]{"H264", "H265"}));
        commands.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("set&property=LoopingVideo&value=",
                "Camera.Menu.LoopingVideo", new String[]{"1MIN", "3MIN", "5MIN",}));
        commands.put(AbsApi.Config_PowerOff_Delay.name(), new CommandEntry("set&property=PowerOffDelay&value=",
                "Camera.Menu.PowerOffDelay", new String[]{"OFF", "5SEC", "10SEC", "30SEC",}));
        commands.put(AbsApi.Config_Motion_Detect.name(), new CommandEntry("set&property=MTD&value=", "Camera.Menu.MTD",
                new String[]{"OFF", "LOW", "MIDDLE", "HIGH",}));
        commands.put(AbsApi.Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=",
                "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12HOUR", "24HOUR",}));
        commands.put(AbsApi.Config_Parking_RecFrame.name(), new CommandEntry("set&property=Timelapse&value=",
                "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s",}));
        commands.put(AbsApi.Config_Video_WideDynamic.name(), new CommandEntry("set&property=Hdr&value=", "Camera.Menu.HDR"));
        // Options and labels are index-aligned parallel arrays: EVN200 is shown as -2.0, EV0 as
        // +0.0 and EVP200 as +2.0. Both arrays must keep the same length and order.
        commands.put(AbsApi.Config_Video_Exposure.name(), new CommandEntry("set&property=Exposure&value=", "Camera.Menu.EV",
                new String[]{"EVN200", "EVN167", "EVN133", "EVN100", "EVN067", "EVN033", "EV0", "EVP033", "EVP067",
                        "EVP100", "EVP133", "EVP167", "EVP200"},
                new String[]{"-2.0", "-1.6", "-1.3", "-1.0", "-0.6", "-0.3", "+0.0", "+0.3", "+0.6",
                        "+1.0", "+1.3", "+1.6", "+2.0"}));
        commands
                .put(AbsApi.Config_Snapshot_ImageSize.name(), new CommandEntry("set&property=Imageres&value=", "Camera.Menu.ImageRes",
                        new String[]{"1.2MP", "2MP"}));

        commands.put(AbsApi.Config_Video_Emr_Rec_Lock.name(), new CommandEntry("set&property=EmerRec&value=", "Camera.Menu.EmerRec"));
        commands.put(AbsApi.Config_Voice_Ctrl_Switch.name(), new CommandEntry("set&property=VoiceControl&value=", "Camera.Menu.VoiceControl"));
        commands.put(AbsApi.Config_Voice_Microphone.name(), new CommandEntry("set&property=SoundRecord&value=", "Camera.Menu.SoundRecord"));
        commands.put(AbsApi.Config_Voice_Tone.name(), new CommandEntry("set&property=Tone&value=", "Camera.Menu.Tone"));
        commands.put(AbsApi.Config_Voice_StartUp.name(), new CommandEntry("set&property=SoundIndicator&value=", "Camera.Menu.SoundIndicator"));
        commands.put(AbsApi.Config_Video_ALL_MIRROR.name(), new CommandEntry("set&property=UpsideDown&value=", "Camera.Menu.UpsideDown"));
        commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=Gsensor&value=",
                "Camera.Menu.Gsensor", new String[]{"High", "Middle", "Low", "Off",}));
        commands.put(AbsApi.Config_Parking_Sensor.name(), new CommandEntry("set&property=Parking&value=", "Camera.Menu.Parking",
                new String[]{"High", "Middle", "Low", "Off",}));
        commands.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("set&property=LCDPower&value=", "Camera.Menu.LCDPower",
                new String[]{"On", "7SEC", "1MIN", "3MIN",}));
        commands.put(AbsApi.Config_ANTI_FLICKER.name(), new CommandEntry("set&property=Flicker&value=", "Camera.Menu.Flicker",
                new String[]{"50Hz", "60Hz",}));
        commands.put(AbsApi.Config_Video_DisplayMode.name(), new CommandEntry("set&property=TVSystem&value=", "Camera.Menu.TVSystem",
                new String[]{"PAL", "NTSC",}));
        // Several entries share the DVRSetConfig command and an empty property. Here option 1 is
        // labelled High and 0 is labelled Off, so the option order is not numeric.
        commands.put(AbsApi.Config_Snapshot_Gesture_level.name(), new CommandEntry("set&property=DVRSetConfig&value=", "",
                new String[]{"1", "2", "3", "0",}, new String[]{"High", "Middle", "Low", "Off",}));

        commands.put(AbsApi.Config_UNIT_SPEED.name(), new CommandEntry("set&property=DVRSetConfig&value=",
                "", new String[]{"0", "1",}, new String[]{"km/h", "MPH",}));

        commands.put(AbsApi.Config_ALARM_LDWS.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));
        commands.put(AbsApi.Config_ALARM_FCWS.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));
        commands.put(AbsApi.Config_VOICE_GPS.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));

        commands.put(AbsApi.Config_VOICE_GESTURE_SNAPSHOT.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));

        commands.put(AbsApi.Config_VOICE_GSENSOR_SNAPSHOT.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));

        commands.put(AbsApi.Config_VOICE_PHONE_SNAPSHOT.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));

        commands.put(AbsApi.Config_VOICE_MONITOR.name(), new CommandEntry("set&property=DVRSetConfig&value=", ""));

        // Two placeholders filled in order: the SSID first, then the crypto key.
        commands.put(AbsApi.Manage_Wifi_Name_And_Password.name(), new CommandEntry(
                "set&property=Net.WIFI_AP.SSID&value=%s&property=Net.WIFI_AP.CryptoKey&value=%s"));

        commands.put(AbsApi.Manage_Wifi_Name.name(), new CommandEntry("set&property=Net.WIFI_AP.SSID&value="));
        // Sets the key through Net.WIFI_AP.CryptoKey but reads it back through Camera.Menu.PWD.
        commands.put(AbsApi.Manage_Wifi_Password.name(), new CommandEntry("set&property=Net.WIFI_AP.CryptoKey&value=",
                "Camera.Menu.PWD"));

        commands.put(AbsApi.Manage_Sdcard_Format.name(), new CommandEntry("set&property=Camera.Menu.SD0&value=format"));
        commands.put(AbsApi.Manage_Reset_Config.name(), new CommandEntry("set&property=FactoryReset&value=FactoryReset"));
        commands.put(AbsApi.Manage_Reboot_Wifi.name(), new CommandEntry("set&property=Net&value=reset"));

        // file opt
        commands.put(AbsApi.Album_Event_DeleteFile.name(), new CommandEntry("del&property="));

        commands.put(AbsApi.Album_Event_FileList.name(), new CommandEntry("dir&property=Event&format=all"));
        commands.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all"));
        commands.put(AbsApi.Album_Video_FileList.name(), new CommandEntry("dir&property=Normal&format=all"));
        commands.put(AbsApi.Album_Park_FileList.name(), new CommandEntry("dir&property=Parking&format=all"));

        commands.put(AbsApi.Album_Event_Rear_FileList.name(), new CommandEntry("reardir&property=Event&format=all"));
        commands.put(AbsApi.Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Photo&format=all"));
        commands.put(AbsApi.Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Normal&format=all"));
        commands.put(AbsApi.Album_Park_Rear_FileList.name(), new CommandEntry("reardir&property=Parking&format=all"));

        commands.put(AbsApi.Album_Event_Mid_FileList.name(), new CommandEntry("middir&property=Event&format=all"));
        commands.put(AbsApi.Album_Photo_Mid_FileList.name(), new CommandEntry("middir&property=Photo&format=all"));
        commands.put(AbsApi.Album_Video_Mid_FileList.name(), new CommandEntry("middir&property=Normal&format=all"));
        commands.put(AbsApi.Album_Park_Mid_FileList.name(), new CommandEntry("middir&property=Parking&format=all"));

        commands.put(AbsApi.Album_Event_Outside_FileList.name(), new CommandEntry("outsidedir&property=Event&format=all"));
        commands.put(AbsApi.Album_Photo_Outside_FileList.name(), new CommandEntry("outsidedir&property=Photo&format=all"));
        commands.put(AbsApi.Album_Video_Outside_FileList.name(), new CommandEntry("outsidedir&property=Normal&format=all"));
        commands.put(AbsApi.Album_Park_Outside_FileList.name(), new CommandEntry("outsidedir&property=Parking&format=all"));

        // Shoot/Start/or off Live Camera video
        commands.put(AbsApi.Media_Video_SetRecordStatus.name(), new CommandEntry("set&property=Video&value=", null, new String[]{"recordoff", "recordon"}));
        commands.put(AbsApi.Media_Video_GetRecordStatus.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.record",
                null, new String[]{"Recording", "Standby"}));
        //获取摄像头状态(camera)，该命令立马拍照
        commands.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new CommandEntry("set&property=Video&value=capture"));
        //切换摄像头
        commands.put(AbsApi.Media_Play_SwitchCamera.name(), new CommandEntry("setcamid&property=Camera.Preview.Source.1.Camid&value=", null, new String[]{"front", "rear" }));
        //进出设置页面：
        commands.put(AbsApi.UI_Into_Setting.name(), new CommandEntry("set&property=Setting&value=", null, new String[]{"exit", "enter"}));
        //进出播放页面：
        commands.put(AbsApi.UI_Into_Playback.name(), new CommandEntry("set&property=Playback&value=", null, new String[]{"exit", "enter"}));

        // Volume uses four wire values with labels, for example option 5 shown as Middle.
        commands.put(AbsApi.Config_Voice_SpeakerLevel.name(), new CommandEntry("set&property=Volume&value=",
                "Camera.Menu.Volume", new String[]{"0", "1", "5", "9",}, new String[]{"Off", "Low", "Middle", "High",}));

        commands.put(AbsApi.Config_Video_Watermark.name(), new CommandEntry("set&property=RecStamp&value=",
                "Camera.Menu.RecStamp", new String[]{"DATE", "DATELOGO", "OFF",}));
        // Guard and mode share the same command and property, so both APIs drive one camera
        // setting.
        commands.put(AbsApi.Config_Parking_Guard.name(), new CommandEntry("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
        commands.put(AbsApi.Config_Parking_Mode.name(), new CommandEntry("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));

        // radar
        commands.put(AbsApi.Alarm_RadarMode.name(), new CommandEntry("set&property=Alarm.RadarMode&value=", "Alarm.RadarMode",
                new String[]{"1", "3", "4", "5", "6"}, new String[]{"Highway", "City1", "City2", "Auto", "Signature"}));
        commands.put(AbsApi.Alarm_HighwaySpeedLimit.name(), new CommandEntry("set&property=Alarm.HighwaySpeedLimit&value=",
                        "Alarm.HighwaySpeedLimit"));
        commands.put(AbsApi.Alarm_City1SpeedLimit.name(), new CommandEntry("set&property=Alarm.City1SpeedLimit&value=",
                        "Alarm.City1SpeedLimit"));
        commands.put(AbsApi.Alarm_City2SpeedLimit.name(), new CommandEntry("set&property=Alarm.City2SpeedLimit&value=",
                        "Alarm.City2SpeedLimit"));
        commands.put(AbsApi.Alarm_RadarSpeedLimit.name(), new CommandEntry("set&property=Alarm.RadarSpeedLimit&value=",
                        "Alarm.RadarSpeedLimit"));
        // Mute speed and off speed (the next entry) share the same eight steps from 0 to 70, with
        // no separate labels.
        commands.put(AbsApi.Alarm_RadarMuteSpeed.name(), new CommandEntry("set&property=Alarm.RadarMuteSpeed&value=",
                        "Alarm.RadarMuteSpeed", new String[]{"0", "10", "20", "30", "40", "50", "60", "70"}));
        commands.put(AbsApi.Alarm_RadarOffSpeed.name(), new CommandEntry("set&property=Alarm.RadarOffSpeed&value=",
                        "Alarm.RadarOffSpeed", new String[]{"0", "10", "20", "30", "40", "50", "60", "70"}));
        // Value 0 is shown as Auto, and the other distances are labelled with their own number.
        commands.put(AbsApi.Alarm_AREA.name(), new CommandEntry("set&property=Alarm.AREA&value=", "Alarm.AREA",
                new String[]{"0", "400", "500", "600", "700", "800", "900", "1000"},
                new String[]{"Auto", "400", "500", "600", "700", "800", "900", "1000"}));
        // The offset list starts with the text value Off, followed by numeric steps from 5 to 40.
        commands.put(AbsApi.Alarm_OverspeedOffset.name(), new CommandEntry("set&property=Alarm.OverspeedOffset&value=",
                        "Alarm.OverspeedOffset", new String[]{"Off", "5", "10", "15", "20", "30", "40"}));
        commands.put(AbsApi.Alarm_AutoMute.name(), new CommandEntry("set&property=Alarm.AutoMute&value=", "Alarm.AutoMute"));
        commands.put(AbsApi.Alarm_HumanVoice.name(), new CommandEntry(
                "set&property=Alarm.HumanVoice&value=", "Alarm.HumanVoice"));
        commands.put(AbsApi.Alarm_ExtraMute.name(), new CommandEntry(
                "set&property=Alarm.ExtraMute&value=", "Alarm.ExtraMute"));
        commands.put(AbsApi.Alarm_DemoMode.name(), new CommandEntry("set&property=Alarm.DemoMode&value=", "Alarm.DemoMode"));
        // From here on, each alarm toggle uses the pattern set&property=Alarm.X&value= with
        // property Alarm.X and no option list.
        commands.put(AbsApi.Alarm_SpeedCam.name(), new CommandEntry("set&property=Alarm.SpeedCam&value=", "Alarm.SpeedCam"));
        commands.put(AbsApi.Alarm_GPS.name(), new CommandEntry("set&property=Alarm.GPS&value=", "Alarm.GPS"));
        commands.put(AbsApi.Alarm_XBand.name(), new CommandEntry("set&property=Alarm.XBand&value=", "Alarm.XBand"));
        commands.put(AbsApi.Alarm_Kband.name(), new CommandEntry("set&property=Alarm.Kband&value=", "Alarm.Kband"));
        commands.put(AbsApi.Alarm_Laser.name(), new CommandEntry("set&property=Alarm.Laser&value=", "Alarm.Laser"));
        commands.put(AbsApi.Alarm_KRIS.name(), new CommandEntry("set&property=Alarm.KRIS&value=", "Alarm.KRIS"));
        commands.put(AbsApi.Alarm_BINAR.name(), new CommandEntry("set&property=Alarm.BINAR&value=", "Alarm.BINAR"));
        commands.put(AbsApi.Alarm_CORDON.name(), new CommandEntry("set&property=Alarm.CORDON&value=", "Alarm.CORDON"));
        commands.put(AbsApi.Alarm_KRECHET.name(), new CommandEntry("set&property=Alarm.KRECHET&value=", "Alarm.KRECHET"));
        commands.put(AbsApi.Alarm_ROBOT.name(), new CommandEntry("set&property=Alarm.ROBOT&value=", "Alarm.ROBOT"));
        commands.put(AbsApi.Alarm_RADIS.name(), new CommandEntry("set&property=Alarm.RADIS&value=", "Alarm.RADIS"));
        commands.put(AbsApi.Alarm_VIZIR.name(), new CommandEntry("set&property=Alarm.VIZIR&value=", "Alarm.VIZIR"));
        commands.put(AbsApi.Alarm_ARENA.name(), new CommandEntry("set&property=Alarm.ARENA&value=", "Alarm.ARENA"));
        commands.put(AbsApi.Alarm_SKAT.name(), new CommandEntry("set&property=Alarm.SKAT&value=", "Alarm.SKAT"));
        commands.put(AbsApi.Alarm_OSKON.name(), new CommandEntry("set&property=Alarm.OSKON&value=", "Alarm.OSKON"));
        commands.put(AbsApi.Alarm_CYCLOPE.name(), new CommandEntry("set&property=Alarm.CYCLOPE&value=", "Alarm.CYCLOPE"));
        commands.put(AbsApi.Alarm_VOCORD.name(), new CommandEntry("set&property=Alarm.VOCORD&value=", "Alarm.VOCORD"));
        commands.put(AbsApi.Alarm_CW.name(), new CommandEntry("set&property=Alarm.CW&value=", "Alarm.CW"));
        commands.put(AbsApi.Alarm_SOKOL.name(), new CommandEntry("set&property=Alarm.SOKOL&value=", "Alarm.SOKOL"));
        commands.put(AbsApi.Alarm_POLISCAN.name(), new CommandEntry("set&property=Alarm.POLISCAN&value=", "Alarm.POLISCAN"));
        commands.put(AbsApi.Alarm_LISD.name(), new CommandEntry("set&property=Alarm.LISD&value=", "Alarm.LISD"));
        commands.put(AbsApi.Alarm_AMATA.name(), new CommandEntry("set&property=Alarm.AMATA&value=", "Alarm.AMATA"));
        commands.put(AbsApi.Alarm_Strelka.name(), new CommandEntry("set&property=Alarm.Strelka&value=", "Alarm.Strelka"));
        // Runs after every put, so the hook sees the finished default table.
        onSettingsLoaded();
    }


    /**
     * A remote URL containing /SD/ has every such segment replaced, so /SD/Normal/a.mp4 becomes
     * /thumb/Normal/a.mp4. Any other URL is prefixed, so /DCIM/a.jpg becomes /thumb/DCIM/a.jpg.
     */
    public String thumbUrl(RemoteFile file, Device device) {
        if (file.remoteUrl.contains("/SD/")) {
            return file.remoteUrl.replace("/SD/", "/thumb/");
        }
        return "/thumb" + file.remoteUrl;
    }

    /**
     * Checks run in a fixed order: status 2 wins first, then the two sp values that opt out, then
     * status 3 opts out, and anything else tries the file.
     */
    public boolean shouldLoadMenuXml() {
        if (DeviceModelDetector.mstarXmlMenuStatus == 2) {
            return true;
        }

        // currentDevice is null if this runs before register sets it, and then the sp checks are
        // skipped.
        if(currentDevice != null) {
            if ("OULI".equalsIgnoreCase(currentDevice.sp)) {
                return false;
            }

            if("APICAL".equalsIgnoreCase(currentDevice.sp)) {
                return false;
            }
        }

        if (DeviceModelDetector.mstarXmlMenuStatus == 3) {
            return false;
        }

        return true;
    }

    public boolean loadMenuFile(Device device) {
        // getMenuUrlFormat has one %s, which receives the device's ipAddrStr as the host.
        String url = String.format(getMenuUrlFormat(), device.ipAddrStr);
        File f = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.toFileName(url));
        // Deletes any cached copy first, so the exists check after the download reflects only this
        // download.
        if (f.exists() && f.isFile()) {
            f.delete();
        }
        Downloader downloader = new Downloader();
        try {
            downloader.download(url, f, null, false);
            // If the download produced no file, control reaches the final return false.
            if (f.exists()) {
                Logger.w(TAG, "handle menu file:" + f.getAbsolutePath());
                if (menuParser == null) {
                    menuParser = new MenuXmlParser();
                }
                XmlResponse resp = menuParser.parse(f);
                // An unsuccessful parse also ends in false, leaving commands and the device
                // untouched.
                if (resp.isSuccess()) {
                    //parse and modify commands
                    String livePath = NvtUtils.getElementText(resp, "livePath");
                    // A non-empty livePath element overrides the device's live stream URL. Without
                    // one, the existing streamLiveUrl is kept.
                    if (!StringUtils.isEmpty(livePath)) {
                        device.streamLiveUrl = livePath;
                        Logger.w(TAG, "rtsp path:" + device.streamLiveUrl);
                    }

                    // drop entries bound to a property; the menu file defines them
                    Iterator<Map.Entry<String, CommandEntry>> iter = commands.entrySet().iterator();
                    // Entries with an empty property, such as plain command strings, survive.
                    // Property-bound ones are removed before the menu entries are added.
                    while (iter.hasNext()) {
                        Map.Entry<String, CommandEntry> item = iter.next();
                        if (!StringUtils.isEmpty(item.getValue().property)) {
                            iter.remove();
                        }
                    }
                    // parse menu items
                    Element doc = resp.root;
                    // getElementsByTagName searches all descendants in document order, so nested
                    // menu elements are included as well.
                    NodeList menus = doc.getElementsByTagName("menu");
                    if (menus != null && menus.getLength() > 0) {
                        for (int i = 0; i < menus.getLength(); i++) {
                            // Menus without an id attribute are skipped. Each other menu is parsed
                            // and registered in turn, so a later menu mapping to the same key
                            // replaces an earlier one.
                            if (menus.item(i).getAttributes().getNamedItem("id") != null) {
                                registerSetting(parseMenuNode(menus.item(i)));
                            }
                        }
                    }
                    // Returns true even when no menu element was found. register's size check then
                    // decides whether defaults are needed.
                    return true;
                }
            }

        } catch (Exception e) {
            // Any exception, including a network failure or a menu lacking a title attribute, is
            // logged and turned into a false result.
            Logger.error(TAG, e);
        }
        return false;
    }

    /**
     * Public and non-final, so a subclass can point the loader at a different file. The single %s
     * is the host.
     */
    public String getMenuUrlFormat() {
        return "http://%s/cammenu.xml";
    }

    /**
     * Initialised to FWVersion, overwritten by parseMenuNode for a menu titled version, and read
     * by registerMenuApis.
     */
    public String versionKey = "FWVersion";

    public CommandEntry parseMenuNode(Node ele) {
        // loadMenuFile only passes nodes that have an id attribute, so this lookup does not fail
        // there.
        String id = ele.getAttributes().getNamedItem("id").getNodeValue();
        // The command uses the raw id before the prefix is stripped. For id Camera.Menu.EV it is
        // set&property=Camera.Menu.EV&value=, and for id EV it is set&property=EV&value=.
        CommandEntry entry = new CommandEntry(String.format(setCmdFormat, id));
        if (!TextUtils.isEmpty(id)) {
            id = id.replaceAll("Camera.Menu.", "");
        }
        // The property is normalised either way, so both example ids give property Camera.Menu.EV
        // and entry.id EV.
        entry.property = "Camera.Menu." + id;

        entry.id = id;
        Logger.w(TAG, "the id is:" + id);

        // A missing title attribute throws here. The exception leaves through registerSetting's
        // caller and is caught in loadMenuFile.
        String title = ele.getAttributes().getNamedItem("title").getNodeValue();
        // Titles are matched case-insensitively. The special ones write commands directly and
        // return the entry without a title, so registerSetting adds no setting item for them
        // unless their id hits one of its cases.
        if (title.equalsIgnoreCase("wifi ssid")) {
            commands.put(AbsApi.Manage_Wifi_Name.name(),
                    new CommandEntry(String.format(setCmdFormat, id), "Camera.Menu." + id));
        } else if (title.equalsIgnoreCase("wifi passwd")) {
            commands.put(AbsApi.Manage_Wifi_Password.name(),
                    new CommandEntry(String.format(setCmdFormat, id), "Camera.Menu." + id));
        } else if (title.equalsIgnoreCase("tfcard info")) {
            // Both the query and the reply property use the id as given, with no Camera.Menu.
            // prefix. In the menu-file path registerMenuApis later overwrites this key.
            commands.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(),
                    new CommandEntry("get&property=" + id, id));
        } else if (title.equalsIgnoreCase("factoryreset")) {
            // Uses the id as both property and value, for example set&property=Reset&value=Reset
            // for id Reset.
            commands.put(AbsApi.Manage_Reset_Config.name(),
                    new CommandEntry(String.format("set&property=%s&value=%s", id, id)));
        } else if (title.equalsIgnoreCase("version")) {
            // Records only the id; registerMenuApis turns it into the version query.
            versionKey = id;
        } else {
            NodeList items = ele.getChildNodes();
            if (items != null && items.getLength() > 0) {
                List<String> values = new ArrayList<>();
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < items.getLength(); i++) {
                    Node item = items.item(i);
                    // Text and comment nodes between elements are skipped.
                    if (item instanceof Element) {
                        NamedNodeMap attrs = item.getAttributes();
                        Node idNode = attrs.getNamedItem("id");
                        // Only child elements with an id become options. The id is the value sent,
                        // and the element's text is the label, so values and texts stay
                        // index-aligned.
                        if (idNode != null) {
                            String optionKey = idNode.getNodeValue();
                            String optionLabel = item.getTextContent();
                            values.add(optionKey);
                            texts.add(optionLabel);
                        }
                        // A description child fills entry.description. Since it is checked
                        // separately, a description element that also has an id would become an
                        // option as well.
                        if (item.getNodeName().equalsIgnoreCase("description")) {
                            entry.description = item.getTextContent();
                        }
                    }
                }
                if (ele.getAttributes().getNamedItem("title") != null) {
                    // The title is set to the stripped id, not the title text. registerSetting
                    // needs a non-empty title before it adds a setting item.
                    entry.title = id;
                }
                // With no option children, options and labels are left as the constructor set
                // them.
                if (values.size() > 0) {
                    // ensure menu item: first value is "OFF"
                    if(values.size() == 2 && (values.get(0).equalsIgnoreCase("ON") && values.get(1).equalsIgnoreCase("OFF"))){
                        Collections.reverse(values);
                        Collections.reverse(texts);
                    }

                    entry.options = values.toArray(new String[0]);
                    entry.labels = texts.toArray(new String[0]);
                }
            }
        }
        return entry;
    }

    /**
     * Maps a parsed entry to a dedicated AbsApi key by its lowercased id and returns. Ids with no
     * case, plus speedcamtype and screenbrightness, continue to the generic setting-item code
     * below.
     */
    public void registerSetting(CommandEntry entry) {
        // A value of -1 means no fixed control id, so one is derived from the property hash later.
        // asItem forces list display even for an ON/OFF pair.
        int controlId = -1;
        boolean asItem = false;

        // entry.id comes from the node's id attribute, so it is non-null here.
        switch (entry.id.toLowerCase()) {
            case "ev":
                commands.put(AbsApi.Config_Video_Exposure.name(), entry);
                return;
            case "rearev":
                commands.put(AbsApi.Config_Video_Exposure_Rear.name(), entry);
                return;
            case "frontev":
                commands.put(AbsApi.Config_Video_Exposure_Front.name(), entry);
                return;
            case "insideev":
                commands.put(AbsApi.Config_Video_Exposure_Inside.name(), entry);
                return;
            case "videores":
                commands.put(AbsApi.Config_Video_RecordResolution.name(), entry);
                return;
            case "videocliptime":
            case "loopingvideo":
                commands.put(AbsApi.Config_Video_FileDuration.name(), entry);
                return;
            case "poweroffdelay":
            case "powersaving":
                commands.put(AbsApi.Config_PowerOff_Delay.name(), entry);
                return;
            case "motiondetect":
                commands.put(AbsApi.Config_Video_MotionCheck.name(), entry);
                return;
            case "mtd":
                commands.put(AbsApi.Config_Motion_Detect.name(), entry);
                return;
            case "timelapse":
                commands.put(AbsApi.Config_Parking_RecFrame.name(), entry);
                return;
            case "timelapsetime":
            case "timelapsepoweroff":
                commands.put(AbsApi.Config_Parking_DurationLimit.name(), entry);
                return;
            case "hdr":
                commands.put(AbsApi.Config_Video_WideDynamic.name(), entry);
                return;
            case "emerrec":
                commands.put(AbsApi.Config_Video_Emer_Rec.name(), entry);
                return;
            // Besides the set entry, a matching get query is registered under a separate key,
            // sharing the same property and id.
            case "soundrecord":
                commands.put(AbsApi.Config_Voice_Microphone.name(), entry);
                // query
                CommandEntry query = new CommandEntry(String.format(getCmdFormat, entry.property));
                query.property = entry.property;
                query.id = entry.id;
                commands.put(AbsApi.Config_QUERY_Voice_Microphone.name(), query);
                return;
            case "voicecontrol":
                commands.put(AbsApi.Config_Voice_Ctrl_Switch.name(), entry);
                return;
            case "broadcast":
                commands.put(AbsApi.Config_VOICE_GPS_PLAY.name(), entry);
                return;
            case "tone":
                commands.put(AbsApi.Config_Voice_Tone.name(), entry);
                return;
            case "powerontone":
            case "soundindicator":
                commands.put(AbsApi.Config_Voice_StartUp.name(), entry);
                return;
            case "mirrorflip":
                // Which API receives a mirror setting depends on the app mode: three modes treat
                // it as mirroring the whole video, and all others treat it as rear mirroring.
                if(OemUtils.isAppMode(AppMode.gomoto, AppMode.gomotoplus, AppMode.mufuvideo)) {
                    commands.put(AbsApi.Config_Video_ALL_MIRROR.name(), entry);
                }else {
                    commands.put(AbsApi.Config_Rear_Mirror.name(), entry);
                }
                return;
            case "upsidedown":
                commands.put(AbsApi.Config_Video_Vertical_FLIP.name(), entry);
                return;
            case "recstamp":
            case "datelogostamp":
                // only registered when it is an on/off switch
                if (entry.options != null && entry.options.length == 2 &&
                        (entry.options[0].equalsIgnoreCase("ON") || entry.options[1].equalsIgnoreCase("ON"))) {
                    commands.put(AbsApi.Config_Video_Watermark.name(), entry);
                }
                return;
            case "gsensor":
                // Labels become a copy of the option values, replacing the menu's text, and the
                // copy is then mapped through two from/to tables. In the LEVEL table, LEVEL0 maps
                // to h_sens, the reverse of the LOW to HIGH order. The clone keeps options
                // separate from labels.
                entry.labels = entry.options != null ? entry.options.clone() : null;
                StringUtils.replaceValues(entry.labels, new String[]{"OFF", "LOW", "MID", "HIGH"}, new String[]{"OFF", "l_sens", "m_sens", "h_sens"});
                StringUtils.replaceValues(entry.labels, new String[]{"OFF", "LEVEL0", "LEVEL2", "LEVEL4"}, new String[]{"OFF", "h_sens", "m_sens", "l_sens"});
                commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), entry);
                return;
            case "imageres":
                commands.put(AbsApi.Config_Snapshot_ImageSize.name(), entry);
                return;
            case "speeddisp":
            case "speedstamp":
                commands.put(AbsApi.Config_Video_OSD_Speed.name(), entry);
                return;
            case "timestamp":
                commands.put(AbsApi.Config_Video_timestamp.name(), entry);
                return;
            case "lcdpower":
                // Dropped entirely: it gets neither an API key nor a setting item.
                return;
            case "screensaver":
                // As with gsensor, the labels are a copy of the options passed through a from/to
                // table; for example, 7S corresponds to 7SEC_CLOSE.
                entry.labels = entry.options != null ? entry.options.clone() : null;
                StringUtils.replaceValues(entry.labels, new String[]{"ON", "7S", "1MIN", "HUD"}, new String[]{"ON", "7SEC_CLOSE", "1MIN_CLOSE", "HUD"});
                commands.put(AbsApi.Config_Device_ScreenLight.name(), entry);
                return;
            case "screenbrightness":
                entry.labels = entry.options != null ? entry.options.clone() : null;
                // The ON and OFF labels become manual and auto. The fixed control id 245 and
                // asItem then send it to the generic code as a list item, even though it has a
                // switch-shaped option pair.
                StringUtils.replaceValues(entry.labels, new String[]{"ON", "OFF"}, new String[]{"manual", "auto"});
                // offered as a list item, never as a switch
                controlId = 245;
                asItem = true;
                break;
            case "flicker":
                commands.put(AbsApi.Config_ANTI_FLICKER.name(), entry);
                return;
            case "tvsystem":
                commands.put(AbsApi.Config_Video_DisplayMode.name(), entry);
                return;
            case "encodetype":
                commands.put(AbsApi.Config_Video_ENC.name(), entry);
                return;

            case "timezone":
                commands.put(AbsApi.Config_Time_Zone.name(), entry);
                return;

            case "speedunit":
            case "speeduint":
                commands.put(AbsApi.Config_UNIT_SPEED.name(), entry);
                return;
            case "tiltcorrection":
                commands.put(AbsApi.Manage_Tilt_Correction.name(), entry);
                return;

            case "parkingguard":
                if(OemUtils.isAppMode(AppMode.gomoto, AppMode.mufuvideo, AppMode.gomotoplus)) {
                    commands.put(AbsApi.Config_GSensor_powerOn.name(), entry);
                }else {
                    commands.put(AbsApi.Config_Parking_Guard.name(), entry);
                }
                return;
            case "parkingmonitor":
            case "powerongsensor":
                commands.put(AbsApi.Config_Parking_Sensor.name(), entry);
                return;

            case "leanlock":
                commands.put(AbsApi.Config_Tilt_Snapshoot.name(), entry);
                return;

            case "monitormode":
                commands.put(AbsApi.Config_Parking_Mode.name(), entry);
                return;
            case "volume":
            case "voiceswitch":
                commands.put(AbsApi.Config_Voice_SpeakerLevel.name(), entry);
                return;

            case "autoclosewifi":
                commands.put(AbsApi.Manage_Wifi_Auto_Close.name(), entry);
                return;

            case "formatcardontime":
                commands.put(AbsApi.Config_Format_Alert.name(), entry);
                return;
            case "batprotect":
                commands.put(AbsApi.Config_Volgate_level_items.name(), entry);
                return;
            case "speedcamtype":
                // Gets the fixed control id 244 and no API key, then goes on to the generic
                // setting-item code.
                controlId = 244;
                break;
            case "speedcamalert":
                commands.put(AbsApi.Config_ALARM_SpeedCam.name(), entry);
                return;
            default:
                break;
        }

        // entries without a dedicated api are offered as generic setting items
        boolean isSwitch = false;

        // Only entries that gained a title in parseMenuNode (those parsed from option children)
        // get here with a chance of a setting item, and only when a settingTable exists.
        if (StringUtils.isNotEmpty(entry.title)) {
            if (DalterexSDK.settingTable != null) {
                Map<Integer, SettingItem> settingItems = DalterexSDK.settingTable.menuItems;
                // A switch means exactly two options, with one ON and one OFF in either order,
                // compared case-insensitively.
                if (entry.options != null && entry.options.length == 2 && (entry.options[0].equalsIgnoreCase("ON") || entry.options[1].equalsIgnoreCase("ON")) &&
                        (entry.options[0].equalsIgnoreCase("OFF") || entry.options[1].equalsIgnoreCase("OFF"))) {
                    isSwitch = true;
                }

                // The default key is the property's hash, so a second entry with the same property
                // replaces the first in menuItems.
                if(controlId <= 0) {
                    controlId = entry.property.hashCode();
                }
                // A switch is stored with type 1 and a list with type 0, both with the same 9002
                // value and the same title, description, options and labels.
                if (isSwitch && !asItem) {
                    settingItems.put(controlId, new SettingItem(entry.property, 9002, 1, entry.title, entry.description, entry.options, entry.labels));
                    Logger.w(TAG, "settingTable add switch:" + entry.property);
                } else if (entry.options != null && entry.options.length >= 2) {
                    settingItems.put(controlId, new SettingItem(entry.property, 9002, 0, entry.title, entry.description, entry.options, entry.labels));
                    Logger.w(TAG, "settingTable add item:" + entry.property);
                }
            }
        }
    }
}
