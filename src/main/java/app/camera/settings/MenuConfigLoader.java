/*
 * Builds the map of camera commands, keyed by API name, for one device reached over HTTP. load
 * clears the map, registers hard-coded defaults, and then downloads and parses the camera's menu
 * XML. If parsing succeeds, every default that carries a property name is removed, and each menu
 * node becomes an entry through parseMenuNode and registerSetting. parseMenuNode can also write
 * special entries straight into the map or change firmwareVersionKey, which load reads afterwards
 * to build the version query.
 */
package app.camera.settings;

import app.bytes.FileUtils;
import app.bytes.Logger;
import app.download.Downloader;
import app.menu.CommandEntry;
import app.menu.MenuManager;
import app.nvt.NvtUtils;
import app.util.StringUtils;
import app.transport.parser.apitype1.MenuXmlParser;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.XmlResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Menu config loader
 */
public class MenuConfigLoader extends MenuManager {
    /**
     * Created lazily on the first successful download and reused by later loads.
     */
    public MenuXmlParser xmlParser;
    /**
     * The %s is filled with the device's ipAddrStr to form the download URL of the menu XML.
     */
    public String menuUrlFormat = "http://%s/cdv/cammenu.xml"; // cammenu.xml
    /**
     * The %s takes a menu node id; for example, id Videores gives set&property=Videores&value=.
     */
    public String setPropertyFormat = "set&property=%s&value=";
    /**
     * load resets this before each load, so an id taken from one device's version menu does not
     * carry over to the next device.
     */
    public String firmwareVersionKey = "FWVersion";

    /**
     * Clears the property of three entries that this class does not register, so they must already
     * be in the map; otherwise get returns null and the assignment throws. With an empty property,
     * these entries also survive the removal loop in loadMenuFile.
     */
    @Override
    public void onSettingsLoaded() {
        commands.get(AbsApi.Config_Video_DisplayMode.name()).property = "";
        commands.get(AbsApi.Config_Video_WideDynamic.name()).property = "";
        commands.get(AbsApi.Config_Device_ScreenLight.name()).property = "";
    }

    @Override
    public void registerDefaultApis() {
        // The parent's defaults go in first, so the puts below replace any parent entry with the
        // same key.
        super.registerDefaultApis();

        // Entries with a property are fallbacks: they stay only if the menu download or parse
        // fails. Here, option 1080P30fps is shown with the label 1080P.
        commands.put(AbsApi.Config_Video_RecordResolution.name(),
                new CommandEntry(
                        "set&property=Videores&value=", "Camera.Menu.VideoRes",
                        new String[]{"1080P30fps", "720P30fps"},
                        new String[]{"1080P", "720P"}));
        commands.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(),
                new CommandEntry("get&property=Camera.Menu.CardInfo.*",
                        "Camera.Menu.CardInfo.*"));
        commands.put(AbsApi.Config_Voice_Microphone.name(),
                new CommandEntry("set&property=SoundRecord&value=", "Camera.Menu.SoundRecord"));
        commands.put(AbsApi.Config_Video_FileDuration.name(),
                new CommandEntry("set&property=LoopingVideo&value=", "Camera.Menu.LoopingVideo",
                        new String[]{"1MIN", "3MIN", "5MIN"}));
        commands.put(AbsApi.Config_Parking_RecFrame.name(),
                new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse",
                        new String[]{"1SEC", "2SEC", "5SEC"},
                        new String[]{"1fps/s", "2fps/s", "5fps/s"}));
        commands.put(AbsApi.Config_Video_Watermark.name(),
                new CommandEntry("set&property=DateLogoStamp&value=", "Camera.Menu.DateLogoStamp",
                        new String[]{"DATE", "OFF"}));
        commands.put(AbsApi.Config_Snapshot_SensorLevel.name(),
                new CommandEntry("set&property=GSensor&value=", "Camera.Menu.GSensor",
                        new String[]{"OFF", "LOW", "MID", "HIGH"},
                        new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));
        commands.put(AbsApi.Config_Parking_Sensor.name(),
                new CommandEntry("set&property=PowerOnGSensor&value=",
                        "Camera.Menu.PowerOnGSensor",
                        new String[]{"OFF", "LEVEL0", "LEVEL1", "LEVEL2"},
                        new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));

        commands.put(AbsApi.Config_Parking_DurationLimit.name(),
                new CommandEntry(
                        "set&property=TimelapseTime&value=", "Camera.Menu.TimelapseTime",
                        new String[]{"OFF", "12H", "24H", "48H"}));
        commands.put(AbsApi.Config_Voice_SpeakerLevel.name(),
                new CommandEntry("set&property=VoiceSwitch&value=", "Camera.Menu.VoiceSwitch",
                        new String[]{"OFF", "LEVEL0", "LEVEL1", "LEVEL2"},
                        new String[]{"OFF", "LOW", "MIDDLE", "HIGH"}));

        // The labels carry the voltage shown to the user for each level.
        commands.put(AbsApi.Config_Volgate_level_items.name(),
                new CommandEntry("set&property=BatProtect&value=", "Camera.Menu.BatProtect",
                        new String[]{"LEVEL0", "LEVEL1", "LEVEL2"},
                        new String[]{"LOW(11.8V)", "MIDDLE(12.0V)", "HIGH(12.2V)"}));

        // This entry has no property, so it survives the removal loop; a menu node titled wifi
        // ssid replaces it with one built from that node's id.
        commands.put(AbsApi.Manage_Wifi_Name.name(),
                new CommandEntry("set&property=Net.WIFI_AP.SSID&value="));
        commands.put(AbsApi.Manage_Wifi_Password.name(),
                new CommandEntry("set&property=Net.WIFI_AP.CryptoKey&value=", "Camera.Menu.Net.WIFI_AP.CryptoKey"));


        //通过映射修改部分命令行
        commands.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(),
                new CommandEntry("get&property=Camera.Menu.CardInfo.*", "Camera.Menu.CardInfo"));
        // Neither entry carries a property, so both survive a successful menu load; a node titled
        // factoryreset replaces the reset entry.
        commands.put(AbsApi.Manage_Sdcard_Format.name(),
                new CommandEntry("set&property=SD0&value=format"));
        commands.put(AbsApi.Manage_Reset_Config.name(),
                new CommandEntry("set&property=FactoryReset&value=FactoryReset"));

        // Runs after the puts above, so the three cleared entries end up with empty properties
        // whatever this method registered.
        onSettingsLoaded();
    }

    //重写父类方法
    @Override
    public String thumbUrl(RemoteFile rf, Device dev){
        // Every /SD/ segment is replaced; for example, /SD/Normal/a.mp4 becomes
        // /thumb/Normal/a.mp4.
        if(rf.remoteUrl.contains("/SD/")){
            return rf.remoteUrl.replace("/SD/", "/thumb/");
        }else{
            // The prefix is added with no slash, so for example /Normal/a.mp4 becomes
            // /thumb/Normal/a.mp4; the URL is expected to start with one.
            return "/thumb" + rf.remoteUrl;
        }
    }


    @Override
    public void load(Device dev) {
        // A fresh map, so no entry from a previously loaded device remains.
        commands = new HashMap<String, CommandEntry>();
        firmwareVersionKey = "FWVersion";

        // Defaults must come before the menu file, because loadMenuFile removes and overrides
        // them.
        registerDefaultApis();
        loadMenuFile(dev);

        // These are put after the menu is read, so they are present whether or not the download
        // succeeded. The version query below uses firmwareVersionKey, which the menu may have just
        // changed.
        commands.put(AbsApi.Basic_Msg_MailBox.name(),
                new CommandEntry("set&property=StreamStatus&value=ON"));
        commands.put(AbsApi.Basic_Msg_MailBox_2.name(),
                new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));

        // version info
        commands.put(AbsApi.Basic_Device_GetBaseinfo.name(),
                new CommandEntry("get&property=Camera.Menu." + firmwareVersionKey));

        // Property is null; the two strings are passed as the entry's options.
        commands.put(AbsApi.Media_Video_SetRecordStatus.name(),
                new CommandEntry("set&property=Video&value=", null, new String[] {"recordoff", "recordon"}));
        commands.put(AbsApi.Media_Video_GetRecordStatus.name(),
                new CommandEntry("get&property=Camera.Preview.MJPEG.status.*", null, new String[] {"Recording", "Standby"}));
        // Each listing asks for up to 500 entries; the rear variants below use reardir instead of
        // dir, with the same categories.
        commands.put(AbsApi.Album_Event_FileList.name(),
                new CommandEntry("dir&property=Event&format=all&count=500&from="));
        commands.put(AbsApi.Album_Photo_FileList.name(),
                new CommandEntry("dir&property=Photo&format=all&count=500&from="));
        commands.put(AbsApi.Album_Video_FileList.name(),
                new CommandEntry("dir&property=Normal&format=all&count=500&from="));
        commands.put(AbsApi.Album_Park_FileList.name(),
                new CommandEntry("dir&property=Parking&format=all&count=500&from="));
        commands.put(AbsApi.Album_Event_Rear_FileList.name(),
                new CommandEntry("reardir&property=Event&format=all&count=500&from="));
        commands.put(AbsApi.Album_Photo_Rear_FileList.name(),
                new CommandEntry("reardir&property=Photo&format=all&count=500&from="));
        commands.put(AbsApi.Album_Video_Rear_FileList.name(),
                new CommandEntry("reardir&property=Normal&format=all&count=500&from="));
        commands.put(AbsApi.Album_Park_Rear_FileList.name(),
                new CommandEntry("reardir&property=Parking&format=all&count=500&from="));

        commands.put(AbsApi.Manage_Reboot_Wifi.name(),
                new CommandEntry("set&property=Net&value=reset"));
    }

    @Override
    public boolean loadMenuFile(Device dev) {
        // The cache file name is derived from the URL, so the same device address always maps to
        // the same local file.
        String url = String.format(menuUrlFormat, dev.ipAddrStr);
        File localXml = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.toCacheName(url));

        // A stale copy is deleted first, so the exists check after the download only sees this
        // download's result.
        if (localXml.exists() && localXml.isFile()) {
            localXml.delete();
        }

        final Downloader downloader = new Downloader();
        try {
            downloader.download(url, localXml, null, false);

            // If no file was written, the method falls through and returns false, and the defaults
            // stay untouched.
            if (localXml.exists()) {
                Logger.info(TAG, "handle menu file:" + localXml.getAbsolutePath());
                if (xmlParser == null) {
                    xmlParser = new MenuXmlParser();
                }

                XmlResponse menusExtra = xmlParser.parse(localXml);
                // On a parse failure, nothing in the map changes and false is returned.
                if (menusExtra.isSuccess()) {
                    // the rtsp streaming path
                    String liveUrl = NvtUtils.getElementText(menusExtra, "livePath");
                    // The stream URL is changed only when the menu gives a non-empty livePath.
                    if (!StringUtils.isEmpty(liveUrl)) {
                        dev.streamLiveUrl = liveUrl;
                        Logger.info(TAG, "rtsp path:" + dev.streamLiveUrl);
                    }

                    // drop the entries that carry a property name; the device menu supplies them
                    for (Iterator<Map.Entry<String, CommandEntry>> it = commands.entrySet().iterator(); it.hasNext();){
                        // Removal goes through the iterator, so the map can be changed while it is
                        // traversed. Entries with a null or empty property are kept.
                        Map.Entry<String, CommandEntry> item = it.next();
                        if(!StringUtils.isEmpty(item.getValue().property)){
                            it.remove();
                        }
                    }


                    // menus
                    NodeList menuNodes = menusExtra.document.getElementsByTagName("menu");
                    // With no menu nodes, the map keeps only the property-less entries, yet the
                    // method still returns true.
                    if (menuNodes != null && menuNodes.getLength() > 0) {
                        for (int loop = 0; loop < menuNodes.getLength(); loop++) {
                            // Nodes are handled in document order, so a later node with the same
                            // id or title overwrites an earlier one.
                            registerSetting(parseMenuNode(menuNodes.item(loop)));
                        }
                    }

                    return true;
                }
            }
        } catch (IOException e) {
            // Only IOException is caught; for example, a missing attribute in parseMenuNode throws
            // an exception that propagates past this method.
            Logger.error(TAG, e);
        }

        // Reached when the download or the parse fails.
        return false;
    }

    @Override
    public CommandEntry parseMenuNode(Node item) {
        // Every menu node needs an id attribute, or this line throws. For example, id Videores
        // gives the command set&property=Videores&value= and the property Camera.Menu.Videores.
        final String id = item.getAttributes().getNamedItem("id").getNodeValue();
        CommandEntry command = new CommandEntry(String.format(setPropertyFormat, id));
        command.property = "Camera.Menu." + id;
        command.id = id;

        Logger.info(TAG, "the id is:"+id);

        // map well-known menu titles to fixed apis
        final String title = item.getAttributes().getNamedItem("title").getNodeValue();
        // Titles are compared case-insensitively. A special title puts its own entry into the map,
        // and the returned command gets no options.
        if (title.toLowerCase().equals("wifi ssid")) {
            commands.put(AbsApi.Manage_Wifi_Name.name(),
                    new CommandEntry(String.format(setPropertyFormat, id), "Camera.Menu." + id));
        } else if (title.toLowerCase().equals("wifi passwd")) {
            commands.put(AbsApi.Manage_Wifi_Password.name(),
                    new CommandEntry(String.format(setPropertyFormat, id), "Camera.Menu." + id));
        }
        else if (title.toLowerCase().equals("tfcard info")) {
            // The query uses the node id directly, not the set format.
            commands.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(),
                    new CommandEntry("get&property=" + id, "Camera.Menu.CardInfo"));
        }
        else if (title.toLowerCase().equals("factoryreset")) {
            commands.put(AbsApi.Manage_Reset_Config.name(),
                    new CommandEntry(String.format("set&property=%s&value=%s", id, id)));
        }
        else if (title.toLowerCase().equals("version")) {
            // No entry is stored here; load uses this id after loadMenuFile returns to build the
            // version query.
            firmwareVersionKey = id;
        }

        else {
            // get the sub menu nodes
            NodeList subNodes = item.getChildNodes();
            // The child list includes text and whitespace nodes, which the Element check below
            // skips.
            if (subNodes != null && subNodes.getLength() > 0) {

                List<String> values = new ArrayList<String>();
                List<String> labels = new ArrayList<String>();

                for (int loop = 0; loop < subNodes.getLength(); loop++) {
                    Node subNode = subNodes.item(loop);
                    if (subNode instanceof Element) {
                        // Each child element needs an id attribute. For example, a child with id
                        // 1080P30fps and text 1080P adds option 1080P30fps with label 1080P,
                        // keeping both lists index-aligned.
                        final String subId = subNode.getAttributes().getNamedItem("id").getNodeValue();
                        final String subName = subNode.getTextContent();
                        values.add(subId);
                        labels.add(subName);
                    }
                }

                // With no element children, options and labels keep whatever the constructor set.
                if (values.size() > 0) {
                    command.options = values.toArray(new String[values.size()]);
                    command.labels = labels.toArray(new String[labels.size()]);
                }
            }
        }
        return command;
    }

    @Override
    public void registerSetting(CommandEntry command) {
        // Matching is on the lowercased id. An id with no case here is not filed, although
        // parseMenuNode may already have put a special entry for it.
        switch (command.id.toLowerCase()) {
            case "imageres":
                commands.put(AbsApi.Config_Snapshot_ImageSize.name(), command);
                break;
            case "videores":
                commands.put(AbsApi.Config_Video_RecordResolution.name(), command);
                break;
            case "loopingvideo":
                commands.put(AbsApi.Config_Video_FileDuration.name(), command);
                break;
            case "datelogostamp":
                commands.put(AbsApi.Config_Video_Watermark.name(), command);
                break;
            case "gsensor":
                commands.put(AbsApi.Config_Snapshot_SensorLevel.name(), command);
                break;
            case "voiceswitch":
                commands.put(AbsApi.Config_Voice_SpeakerLevel.name(), command);
                break;
            case "timelapsetime":
                commands.put(AbsApi.Config_Parking_DurationLimit.name(), command);
                break;
            case "powerongsensor":
                commands.put(AbsApi.Config_Parking_Sensor.name(), command);
                break;
            case "timelapse":
                commands.put(AbsApi.Config_Parking_RecFrame.name(), command);
                break;
            case "flicker":
                commands.put(AbsApi.Config_ANTI_FLICKER.name(), command);
                break;
            case "soundrecord":
                commands.put(AbsApi.Config_Voice_Microphone.name(), command);
                break;
            case "voicecontrol":
                commands.put(AbsApi.Config_Voice_Ctrl_Switch.name(), command);
                break;
            case "speeduint":
                commands.put(AbsApi.Config_UNIT_SPEED.name(), command);
                break;
        }
    }
}
