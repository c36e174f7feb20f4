/*
 * Builds the table of query-string commands that a camera settings menu sends, keyed by `AbsApi`
 * enum names in the inherited `commands` map. `registerDefaultApis` runs the steps in a fixed
 * order: it takes the parent's defaults, overwrites fixed entries for messages, version, sensor,
 * clip length, parking, album listings, card format and reset, then tailors the resolution,
 * parking and stamp entries from the static `DeviceModelDetector.ouliCode`. Last,
 * `onSettingsLoaded` blanks three commands. Some resolution codes also read the inherited
 * `currentDevice`, so it must be set before registration runs. `withDevice` picks a manager
 * subclass by brand string, and `thumbUrl` turns a remote file path into its thumbnail path.
 */
package app.camera.settings;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.commands.DefaultMenuConfig;
import app.camera.commands.GenericCameraProfile;
import app.camera.commands.H2980ModelProfile;
import app.camera.commands.ModelSwitchProfile;
import app.camera.mstar.DeviceModelDetector;
import app.camera.mstar.MStarUtils;
import app.bytes.Logger;
import app.detect.SocModels;
import app.menu.CommandEntry;
import app.menu.MenuManager;
import app.mode.OemUtils;
import app.util.StringUtils;

/**
 * Also the fallback manager: `withDevice` returns a fresh instance of this class when the device
 * brand or model is empty or the brand matches none of its cases.
 */
public class CameraSettingsMapper extends MenuManager {

    /**
     * Clears the command format of the display mode, wide dynamic and screen light settings.
     */
    @Override
    public void onSettingsLoaded() {
        // Each of the three keys must already be in `commands`, because the entry returned by
        // `get` is dereferenced with no null check; none of them is put by this class, so they
        // have to come from the parent's registration.
        this.commands.get(AbsApi.Config_Video_DisplayMode.name()).command = "";
        this.commands.get(AbsApi.Config_Video_WideDynamic.name()).command = "";
        this.commands.get(AbsApi.Config_Device_ScreenLight.name()).command = "";
    }

    /**
     * Order matters here: parent defaults first, then this class's overrides, then the code-based
     * options, then the clearing step, so each later step sees and may replace what the earlier
     * ones put.
     */
    @Override
    public void registerDefaultApis() {
        // Runs first so that every `put` below replaces any parent entry under the same key rather
        // than being replaced by it.
        super.registerDefaultApis();

        // The three mailbox slots get fixed query strings; the third is registered with an empty
        // command string.
        commands.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry("set&property=StreamStatus&value=ON"));
        commands.put(AbsApi.Basic_Msg_MailBox_2.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
        commands.put(AbsApi.Basic_Msg_MailBox_3.name(), new CommandEntry(""));

        commands.put(AbsApi.DEV_GET_VERSION.name(), new CommandEntry("get&property=Camera.menu.FWVersion"));

        // Here four device values are paired position by position with four display labels, so
        // "LEVEL4" shows as "High"; the two entries after it pass values only.
        commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=", "Camera.Menu.GSensor", new String[]{"LEVEL4", "LEVEL2", "LEVEL0", "OFF"}, new String[]{"High", "Middle", "Low", "OFF",}));
        commands.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=", "Camera.Menu.VideoClipTime", new String[]{"1MIN", "2MIN", "3MIN"}));

        // These parking entries stay as written when the code is empty or shorter than 23
        // characters, or when its index-4 character matches no case; otherwise
        // `applyOuliCodeOptions` re-puts or removes them.
        commands.put(AbsApi.Config_Parking_RecFrame.name(), new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s"}));
        commands.put(AbsApi.Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H"}));


        // Each album category has a front listing built on "dir" and a rear listing built on
        // "reardir", both using the same property name: Event, Normal or Photo.
        commands.put(AbsApi.Album_Event_FileList.name(), new CommandEntry("dir&property=Event&format=all"));
        commands.put(AbsApi.Album_Event_Rear_FileList.name(), new CommandEntry("reardir&property=Event&format=all"));

        commands.put(AbsApi.Album_Video_FileList.name(), new CommandEntry("dir&property=Normal&format=all"));
        commands.put(AbsApi.Album_Video_Rear_FileList.name(), new CommandEntry("reardir&property=Normal&format=all"));

        commands.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all"));
        commands.put(AbsApi.Album_Photo_Rear_FileList.name(), new CommandEntry("reardir&property=Photo&format=all"));

        commands.put(AbsApi.Manage_Sdcard_Format.name(), new CommandEntry("set&property=SD0&value=format"));

        commands.put(AbsApi.Manage_Reset_Config.name(), new CommandEntry("set&property=FactoryReset&value=FactoryReset"));

        // Must come after the parking puts above so that its branches can replace or remove them;
        // codes 23, 28, 33, 34, 47 and 48 also read `currentDevice` here.
        applyOuliCodeOptions();

        // Runs last, after every `put` in this method, so that no later registration step can
        // restore the three commands it blanks.
        onSettingsLoaded();
    }

    @Override
    public MenuManager withDevice(Device device) {
        // Default result, used when the brand or model is empty or the brand matches no case.
        MenuManager manager = new CameraSettingsMapper();
        // Both fields must be non-empty for any brand profile to be chosen; the model is checked
        // only for emptiness and plays no other part in the choice.
        if (!StringUtils.isEmpty(device.model) && !StringUtils.isEmpty(device.brand)) {
            // A String switch compares with `equals`, so matching is exact and case-sensitive:
            // "pasens" selects `ModelSwitchProfile`, but "PASENS" falls to `default` and yields a
            // `CameraSettingsMapper`.
            switch (device.brand) {
                case "WJC":
                    manager =  new H2980ModelProfile();
                    break;
                case "HP":
                    manager = new DefaultMenuConfig();
                    break;
                case "PEZTIO":
                    manager = new GenericCameraProfile();
                    break;
                case "pasens":
                    manager = new ModelSwitchProfile();
                    break;
                default:
                    break;

            }
        }
        // Always a newly created manager, never this instance; the device is not handed to it
        // here.
        return manager;
    }

    @Override
    public String thumbUrl(RemoteFile file, Device device) {
        // `String.replace` swaps every "/SD/" occurrence, so "/SD/Normal/a.mp4" becomes
        // "/thumb/Normal/a.mp4"; a path without it is prefixed instead, so "/Normal/a.mp4" also
        // becomes "/thumb/Normal/a.mp4".
        if (file.remoteUrl.contains("/SD/")) {
            return file.remoteUrl.replace("/SD/", "/thumb/");
        } else {
            return "/thumb" + file.remoteUrl;
        }
    }

    /**
     * Adjusts the menu options from the ouli code: characters 2-3 select the recording resolutions,
     * character 4 the parking options and character 7 the watermark options.
     */
    public void applyOuliCodeOptions() {
        // A static field, so every manager instance reads the same code, and it is read again on
        // each call.
        String ouliCode = DeviceModelDetector.ouliCode;
        Logger.warn(TAG, "ouli code:" + ouliCode);
        // An empty code or one shorter than 23 characters skips every adjustment, leaving the
        // resolution, parking and stamp entries as they were already registered; the highest index
        // read below is 7.
        if (!StringUtils.isEmpty(ouliCode) && ouliCode.length() >= 23) {
            // `substring(2, 4)` takes the characters at indices 2 and 3, so a code starting "AB05"
            // gives "05", which selects 1296P and 720P.
            String resCode = ouliCode.substring(2, 4);
            // These defaults are kept when the pair matches no case, for example "08", "11", "12",
            // "30" or a non-digit pair. In every branch `values` and `texts` have the same length,
            // matched position by position.
            String[] values = new String[]{"1080P30", "720P30"};
            String[] texts = new String[]{"1080P", "720P"};
            switch (resCode) {
                case "00": {
                    values = new String[]{"1080P30", "720P30"};
                    texts = new String[]{"1920x1080 30fps", "1280x720 30fps"};
                    break;
                }
                case "01": {
                    values = new String[]{"1080P30", "1080P25", "720P30", "720P25"};
                    texts = new String[]{"1080P@30", "1080P@25", "720P@30", "720P@25"};
                    break;
                }
                case "02": {
                    values = new String[]{"1296P30", "1080P30", "720P30"};
                    texts = new String[]{"1296P@30", "1080P@30", "720P@30"};
                    break;
                }
                case "03": {
                    values = new String[]{"1080P30", "720P30", "1080P27.5", "720P27.5"};
                    texts = new String[]{"1080P@30", "720P@30", "1080P@27.5", "720P@27.5"};
                    break;
                }
                case "04": {
                    values = new String[]{"1080P30", "720P29.1"};
                    texts = new String[]{"1080P", "720P"};
                    break;
                }
                case "05": {
                    values = new String[]{"1296P30", "720P30"};
                    texts = new String[]{"1296P", "720P"};
                    break;
                }
                case "06": {
                    // Null here is a signal to the step after the switch, which removes the
                    // resolution command instead of putting one.
                    values = null;
                    texts = null;
                    break;
                }
                case "07": {
                    values = new String[]{"1080P27.5", "720P27.5"};
                    texts = new String[]{"1920X1080 27.5fps", "1280X720 27.5fps"};
                    break;
                }
                case "09": {
                    values = new String[]{"2160P30FPS", "1440P30FPS", "1080P30FPS"};
                    texts = new String[]{"2160P 30FPS", "1440P 30FPS", "1080P 30FPS"};
                    break;
                }
                case "10": {
                    values = new String[]{"1080P30FPSHDR", "720P30FPSHDR"};
                    texts = new String[]{"1080P 30FPS HDR", "720P 30FPS HDR"};
                    break;
                }
                case "13": {
                    values = new String[]{"2160P30fps", "1440P30fps", "1080P30fps"};
                    texts = new String[]{"2160P", "1440P", "1080P"};

                    // Only the labels change for these app modes; the values sent to the device
                    // stay the same.
                    if(OemUtils.isAppMode(AppMode.gomotoplus, AppMode.mufuvideo, AppMode.gomoto)) {
                        texts = new String[]{"4K DWR", "2K HDR", "1080P HDR"};
                    }
                    break;
                }
                case "14": {
                    values = new String[]{"1600P30fps", "1080P30fps", "720P30fps"};
                    texts = new String[]{"1600P", "1080P", "720P"};
                    break;
                }
                case "15": {
                    values = new String[]{"2160P30FPS", "1440P30FPS", "1080P30FPS", "2160P25FPS", "1440P25FPS", "1080P25FPS"};
                    texts = new String[]{"2160P 30fps", "1440P 30fps", "1080P 30fps", "2160P 25fps", "1440P 25fps", "1080P 25fps"};
                    break;
                }
                case "16": {
                    values = new String[]{"1600P30FPS", "1440P30FPS", "1080P30FPS", "720P30FPS"};
                    texts = new String[]{"1600P", "1440P", "1080P", "720P"};

                    // For this one app mode both the values and the labels are replaced, so the
                    // device receives different strings, not just relabelled ones.
                    if (DalterexSDK.appMode == AppMode.peztio) {
                        values = new String[]{"1440P30", "1296P30", "1080P30", "720P30"};
                        texts = new String[]{"1440P 30fps", "1296P 30fps", "1080P 30fps", "720P 30fps"};
                    }
                    break;
                }
                case "17": {
                    values = new String[]{"1440P30FPS", "1080P30FPS", "720P30FPS"};
                    texts = new String[]{"1440P", "1080P", "720P"};
                    break;
                }
                case "18": {
                    values = new String[]{"1296P", "1080P"};
                    texts = new String[]{"1296P", "1080P"};
                    break;
                }
                case "19": {
                    values = new String[]{"2160P30fps", "1600P30fps", "1440P30fps", "1080P30fps"};
                    texts = new String[]{"2160P", "1600P", "1440P", "1080P"};
                    break;
                }
                case "20": {
                    values = new String[]{"1080P", "720P"};
                    texts = new String[]{"1080P", "720P"};
                    break;
                }
                case "21": {
                    values = new String[]{"2160P25fps", "1440P25fps", "1080P25fps"};
                    texts = new String[]{"2160P 25fps", "1440P 25fps", "1080P 25fps"};
                    break;
                }
                case "22": {
                    values = new String[]{"1944P30FPS", "1600P30FPS", "1440P30FPS"};
                    texts = new String[]{"1944P", "1600P", "1440P"};
                    break;
                }
                case "23": {
                    values = new String[]{"1440P30FPS", "1080P60FPS", "1080P30FPS"};
                    texts = new String[]{"1440P 30fps", "1080P 60fps", "1080P 30fps"};
                    // The SoC check is tested first, so a matching device gets the WDR/HDR labels
                    // even when one of the listed app modes is also active.
                    if (SocModels.isV70Series(currentDevice)) {
                        texts = new String[]{"2560x1440 30fps WDR", "1920x1080 60fps WDR", "1920x1080 30fps HDR"};
                    } else if (OemUtils.isAppMode(AppMode.mufuvideo, AppMode.gomotoplus, AppMode.gomoto)) {
                        texts = new String[]{"2560x1440 30fps", "1920x1080 60fps", "1920x1080 30fps"};
                    }
                    break;
                }
                case "24": {
                    values = new String[]{"1440P30FPS", "1080P30FPS"};
                    texts = new String[]{"1440P", "1080P"};
                    break;
                }
                case "25": {
                    values = new String[]{"1440P30FPS", "1080P30FPS"};
                    texts = new String[]{"1440P 30FPS", "1080P 30FPS"};
                    break;
                }
                case "26": {
                    values = new String[]{"1080P30FPS", "1080P25FPS", "720P30FPS", "720P25FPS"};
                    texts = new String[]{"1080P 30FPS", "1080P 25FPS", "720P 30FPS", "720P 25FPS"};
                    break;
                }
                case "27": {
                    values = new String[]{"1440P30FPS", "1440P25FPS", "1080P30FPS", "1080P25FPS"};
                    texts = new String[]{"1440P 30FPS", "1440P 25FPS", "1080P 30FPS", "1080P 25FPS"};
                    break;
                }
                case "28": {
                    // Dereferences `currentDevice.params`, so `currentDevice` must be non-null
                    // when the code is 28. With one camera or none, three single-camera options
                    // appear; with two or more, the 1080P entry is dropped and the labels show
                    // front+rear pairs.
                    if(this.currentDevice.params.getCamCount(this.currentDevice) <= 1) {
                        values = new String[]{"2160P30FPS", "1440P60FPS", "1080P120FPS"};
                        texts = new String[]{"2160P", "1440P", "1080P"};
                    } else {
                        values = new String[]{"2160P30FPS", "1440P30FPS"};
                        texts = new String[]{"2160P+1080P", "1440P+1080P"};
                    }
                    break;
                }
                case "29": {
                    values = new String[]{"2160P30FPS", "1440P30FPS"};
                    texts = new String[]{"4K+2.5K", "2.5K+2.5K"};
                    break;
                }
                case "31": {
                    values = new String[]{"2160P25FPS", "1440P30FPS", "1080P60FPS", "1080P30FPS"};
                    texts = new String[]{"3840x2160 25fps HDR", "2560x1440 30fps HDR", "1920x1080 60fps HDR", "1920x1080 30fps HDR"};
                    break;
                }
                case "32": {
                    values = new String[]{"2160P30FPS", "1440P30FPS", "1080P30FPS"};
                    texts = new String[]{"4K+1080P", "2.5K+1080P", "1080P+1080P"};
                    break;
                }
                case "33": {
                    // Both branches send the same two values; only the labels differ, adding the
                    // second camera's resolution when more than one camera is counted.
                    if(this.currentDevice.params.getCamCount(this.currentDevice) <= 1) {
                        values = new String[]{"2160P30FPS", "1440P30FPS"};
                        texts = new String[]{"2160P", "1440P"};
                    } else {
                        values = new String[]{"2160P30FPS", "1440P30FPS"};
                        texts = new String[]{"2160P+1440P", "1440P+1440P"};
                    }
                    break;
                }
                case "34": {
                    // App mode is checked first, and the model check only applies inside it; all
                    // three branches send the same two values and differ only in their labels.
                    if (OemUtils.isAppMode(AppMode.gomoto, AppMode.gomotoplus, AppMode.mufuvideo)) {
                        if (OemUtils.isModelIn(this.currentDevice, "M4", "m700 pro")) {
                            values = new String[]{"1440P30FPS", "1080P30FPS"};
                            texts = new String[]{"2K HDR", "1080P HDR"};
                        } else {
                            values = new String[]{"1440P30FPS", "1080P30FPS"};
                            texts = new String[]{"2K WDR", "1080P WDR"};
                        }
                    } else {
                        values = new String[]{"1440P30FPS", "1080P30FPS"};
                        texts = new String[]{"2560x1440 30fps WDR", "1920x1080 30fps WDR"};
                    }
                    break;
                }
                case "35": {
                    values = new String[]{"1440P30FPS", "1080P60FPS", "1080P30FPS"};
                    texts = new String[]{"2560x1440 30fps HDR", "1920x1080 60fps HDR", "1920x1080 30fps HDR"};
                    break;
                }
                case "36": {
                    values = new String[]{"2160P30FPS", "1440P30FPS"};
                    texts = new String[]{"4K", "2K"};
                    break;
                }
                case "37": {
                    values = new String[]{"1440P25FPS", "1080P30FPS"};
                    texts = new String[]{"1440P 25FPS", "1080P 30FPS"};
                    break;
                }
                case "38": {
                    values = new String[]{"1440P27.5FPS", "1080P55FPS", "1080P27.5FPS"};
                    texts = new String[]{"2560x1440 27.5fps WDR", "1920x1080 55fps WDR", "1920x1080 27.5fps HDR"};
                    break;
                }
                case "39": {
                    values = new String[]{"1440P30FPS", "1080P30FPS"};
                    texts = new String[]{"2K", "1080P"};
                    break;
                }
                case "40": {
                    values = new String[]{"1440P30FPS", "1080P30FPS"};
                    texts = new String[]{"2.5K+1080P", "1080P+1080P"};
                    break;
                }
                case "41": {
                    values = new String[]{"1800P30FPS", "1440P30FPS", "1080P30FPS"};
                    texts = new String[]{"3K", "2K", "1080P"};
                    break;
                }
                case "42": {
                    values = new String[]{"1620P30FPS", "1440P30FPS", "1080P30FPS"};
                    texts = new String[]{"3K", "2K", "1080P"};
                    break;
                }
                case "43": {
                    values = new String[]{"2160P30FPS", "1440P30FPS", "1080P30FPS"};
                    texts = new String[]{"4K", "2.5K", "1080P"};
                    break;
                }
                case "44": {
                    values = new String[]{"1620P30FPS", "1440P30FPS", "1080P30FPS"};
                    texts = new String[]{"1620P", "1440P", "1080P"};
                    break;
                }
                case "45": {
                    values = new String[]{"1080P25FPS", "720P25FPS"};
                    texts = new String[]{"1080FHD25FPS 1920*1080", "720P25FPS 1280*720"};
                    break;
                }
                case "46": {
                    values = new String[]{"2160P30FPS", "1440P30FPS", "1080P60FPS", "1080P30FPS"};
                    texts = new String[]{"4K WDR", "2K HDR", "1080p 60fps HDR", "1080p HDR"};
                    break;
                }
                case "47": {
                    // As with code 33, the camera count changes only the labels; the values in
                    // both branches are identical.
                    if(this.currentDevice.params.getCamCount(this.currentDevice) <= 1) {
                        values = new String[]{"2160P30FPS", "1440P30FPS", "1080P30FPS"};
                        texts = new String[]{"2160P(30FPS)", "1440P(30FPS)", "1080P(30FPS)"};
                    } else {
                        values = new String[]{"2160P30FPS", "1440P30FPS", "1080P30FPS"};
                        texts = new String[]{"2160P(30FPS)+1080P(25FPS)", "1440P(30FPS)+1080P(25FPS)", "1080P(30FPS)+1080P(25FPS)"};
                    }
                    break;
                }
                case "48": {
                    if(this.currentDevice.params.getCamCount(this.currentDevice) <= 1) {
                        values = new String[]{"2160P25FPS", "1440P30FPS", "1080P30FPS"};
                        texts = new String[]{"2160P(25FPS)", "1440P(30FPS)", "1080P(30FPS)"};
                    } else {
                        values = new String[]{"2160P25FPS", "1440P30FPS", "1080P30FPS"};
                        texts = new String[]{"2160P(25FPS)+1080P(25FPS)", "1440P(30FPS)+1080P(25FPS)", "1080P(30FPS)+1080P(25FPS)"};
                    }
                    break;
                }
                case "49": {
                    values = new String[]{"1620P30FPS", "1440P30FPS"};
                    texts = new String[]{"3K", "2.5K"};
                    break;
                }
                case "50": {
                    values = new String[]{"2160P30FPS", "1600P30FPS", "1440P30FPS", "1080P30FPS"};
                    texts = new String[]{"4K", "3K", "2K", "1080P"};
                    break;
                }
            }
            // A null array only comes from code "06", which removes the entry; otherwise the built
            // arrays replace any earlier resolution entry under the same key.
            if (values == null) {
                MStarUtils.removeCommand(commands, AbsApi.Config_Video_RecordResolution);
            } else {
                commands.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes", values, texts));
            }

            // The character at index 4; for example '0' removes both parking entries, while '2'
            // re-puts them with an extra "OFF" choice first.
            char recyFrame = ouliCode.charAt(4);
            switch (recyFrame) {
                // The position of `default` in a switch does not affect matching; characters '5'
                // to '9' and any other unlisted character leave the entries from
                // `registerDefaultApis` in place.
                default:
                    break;
                // Removes both parking commands, so neither the frame rate nor the duration limit
                // is offered.
                case '0':
                    MStarUtils.removeCommand(commands, AbsApi.Config_Parking_RecFrame);
                    MStarUtils.removeCommand(commands, AbsApi.Config_Parking_DurationLimit);
                    break;
                // Puts entries identical to the defaults registered earlier in
                // `registerDefaultApis`, so the result is the same as the `default` branch.
                case '1':
                    commands.put(AbsApi.Config_Parking_RecFrame.name(), new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s"}));
                    commands.put(AbsApi.Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H"}));
                    break;

                case '2':
                    commands.put(AbsApi.Config_Parking_RecFrame.name(), new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"OFF", "1fps/s", "2fps/s", "5fps/s"}));
                    commands.put(AbsApi.Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H"}));
                    break;
                case '3':
                    commands.put(AbsApi.Config_Parking_RecFrame.name(), new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"1fps/s", "2fps/s", "5fps/s", "OFF"}));
                    commands.put(AbsApi.Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "8H", "12H"}));
                    break;
                case '4':
                    commands.put(AbsApi.Config_Parking_RecFrame.name(), new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse", new String[]{"OFF", "1fps/s"}));
                    commands.put(AbsApi.Config_Parking_DurationLimit.name(), new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff", new String[]{"OFF", "12H", "24H", "48H"}));
                    break;
            }

            // The character at index 7; the watermark and speed keys always receive the same
            // choices within a case.
            char osd = ouliCode.charAt(7);
            switch (osd) {
                // '4' and any other unlisted character leave both stamp keys with whatever entries
                // are already registered, since this class puts neither one elsewhere.
                default:

                    break;
                case '0':
                    // Both keys get identical entries that write the same RecStamp property, so
                    // changing either setting sends the same command.
                    commands.put(AbsApi.Config_Video_Watermark.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"DATE", "DATELOGO", "OFF"}));
                    commands.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"DATE", "DATELOGO", "OFF"}));
                    break;
                case '1':
                    commands.put(AbsApi.Config_Video_Watermark.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"OFF", "ON"}));
                    commands.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"OFF", "ON"}));
                    break;
                case '2':
                    commands.put(AbsApi.Config_Video_Watermark.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"DATE", "OFF"}));
                    commands.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"DATE", "OFF"}));
                    break;
                case '3':
                    commands.put(AbsApi.Config_Video_Watermark.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"DATELOGO", "DATELOGOSPEED"}));
                    commands.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"DATELOGO", "DATELOGOSPEED"}));
                    break;

                case '5':
                    commands.put(AbsApi.Config_Video_Watermark.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"OFF", "LOGO", "DATE", "DATELOGO"}));
                    commands.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp", new String[]{"OFF", "LOGO", "DATE", "DATELOGO"}));
                    break;
            }
        }

    }

    @Override
    public void load(Device device) {
        // Delegates to the parent with no extra steps of its own.
        super.load(device);
    }
}
