/*
 * Downloads a camera menu XML file, copies its live stream path into the device, and stores each
 * menu node as a CommandEntry in menuItems, keyed by an AbsApi constant name. loadMenus resets
 * menuItems, deletes any cached copy and calls loadMenuFile, which parses the document and hands
 * each menu element to parseMenuNode. parseMenuNode maps a few known ids directly. For other ids
 * it collects the child element ids as options, then registerMenuItem picks the AbsApi key from
 * the property. These methods write into menuItems, so loadMenus must create it first.
 */
package menu;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.XmlResponse;

import app.menu.CommandEntry;
import app.download.Downloader;
import app.transport.parser.apitype1.MenuXmlParser;
import app.bytes.Logger;
import app.bytes.FileUtils;
import app.util.StringUtils;
import app.nvt.NvtUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the camera's menu configuration and maps it to the standard config list.
 */
public class HuiyingMenuParser {
  public final String tag = "HuiyingParser";
  /**
   * Created or cleared by loadMenus. Every put in this class needs it non-null.
   */
  public Map<String, CommandEntry> menuItems;
  /**
   * Created lazily on first use and reused for later loads.
   */
  public MenuXmlParser menuParser;

  public HuiyingMenuParser() {
  }

  public final boolean loadMenuFile(String remotePath, Device device, File file) {
    Downloader downloader = new Downloader();
    try {
      downloader.download(remotePath, file, null, false);
      // Download success is judged only by the file existing afterwards.
      if (file.exists()) {
        Logger.info(tag, "handle menu file:" + file.getAbsolutePath());
        if (menuParser == null) {
          menuParser = new MenuXmlParser();
        }

        final XmlResponse xmlParser = menuParser.parse(file);
        // A failed parse falls through to return false.
        if (xmlParser.isSuccess()) {

          // The device URL is overwritten only when a non-empty livePath element exists.
          final String livePath = NvtUtils.getElementText(xmlParser, "livePath");
          if (!StringUtils.isEmpty(livePath)) {
            device.streamLiveUrl = livePath;
            Logger.info(tag, "rtsp path:" + device.streamLiveUrl);
          }
          NodeList menuNodes = xmlParser.document.getElementsByTagName("menu");
          if (menuNodes != null && menuNodes.getLength() > 0) {
            for (int i = 0; i < menuNodes.getLength(); i++) {
              parseMenuNode(menuNodes.item(i));
            }
          }
          // Returns true after a successful parse, even when no menu node was found.
          return true;
        }
      } else {
        Logger.error(tag, "download failed:" + remotePath);
      }
    } catch (IOException e) {
      Logger.logException(tag, e);
    }
    return false;
  }

  public final void parseMenuNode(Node menuNode) {
    // Each menu node must carry an id attribute, because getNamedItem's result is dereferenced
    // directly.
    String menuId = menuNode.getAttributes().getNamedItem("id").getNodeValue();
    // For id VideoRes this gives set&property=VideoRes&value=. The template field is initialised
    // before any method can run, despite being declared below.
    String apiId = String.format(menuUrlTemplate, menuId);
    CommandEntry item = new CommandEntry(apiId);
    // VideoRes becomes Camera.Menu.VideoRes, while an id that already has the prefix, or an empty
    // id, is kept unchanged.
    if (!StringUtils.isEmpty(menuId) && !menuId.startsWith("Camera.Menu.")) {
      item.property = "Camera.Menu." + menuId;
    } else {
      item.property = menuId;
    }
    item.id = menuId;
    Logger.info(tag, "the id is:" + menuId);
    // These ids map straight to AbsApi keys without collecting options. SD0 and the DevInfo
    // wildcard get their own fixed commands instead of the templated entry.
    if (menuId.equals("Net.WIFI_AP.SSID")) {
      menuItems.put(AbsApi.Manage_Wifi_Name.name(), item);
    } else if (menuId.equals("Net.WIFI_AP.CryptoKey")) {
      menuItems.put(AbsApi.Manage_Wifi_Password.name(), item);
    } else if (menuId.equals("SD0")) {
      menuItems.put(AbsApi.Manage_Sdcard_Format.name(), new CommandEntry("set&property=SD0"));
    } else if (menuId.equals("Camera.Menu.DevInfo.*")) {
      menuItems.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new CommandEntry("get&property=" + menuId, "Camera.Menu.CardInfo"));
    } else if (menuId.equals("reset_to_default")) {
      menuItems.put(AbsApi.Manage_Reset_Config.name(), item);

      return;
    } else {
      // Any other id takes its options from child elements, and text and whitespace nodes are
      // skipped by the Element check.
      NodeList subMenuNode = menuNode.getChildNodes();
      if (subMenuNode != null && subMenuNode.getLength() > 0) {
        List<String> listVal = new ArrayList<>();
        List<String> listDesc = new ArrayList<>();
        for (int h = 0; h < subMenuNode.getLength(); h++) {
          Node menuItem = subMenuNode.item(h);
          if (menuItem instanceof Element) {
            // Each option element also needs an id attribute, which becomes the value stored in
            // options.
            String itemVal = menuItem.getAttributes().getNamedItem("id").getNodeValue();
            String desc = menuItem.getTextContent();
            listVal.add(itemVal);
            listDesc.add(desc);
          }
        }
        // A menu with no option elements is never registered.
        if (listVal.size() > 0) {
          item.options = listVal.toArray(new String[listVal.size()]);
          registerMenuItem(item);
        }
      }
    }
  }

  /**
   * rtspPath is used as the remote location of the menu file, not as a stream URL.
   */
  public Map<String, CommandEntry> loadMenus(String rtspPath, Device device) {
    if (menuItems == null) {
      menuItems = new HashMap<>();
    } else {
      menuItems.clear();
    }
    String remoteMenuUrl = rtspPath;

    // The local copy lives under TEMP_CACHE_FILE_PATH with the remote file name. It is deleted
    // first, so the existence check after downloading cannot be satisfied by a stale file.
    String menuFileName = StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.getFileName(remoteMenuUrl);
    File menuFile = new File(menuFileName);
    if (menuFile.exists() && menuFile.isFile()) {
      menuFile.delete();
    }
    loadMenuFile(remoteMenuUrl, device, menuFile);
    // The map is returned even when loading failed, so it may be empty.
    return menuItems;
  }

  /**
   * Filled with the menu id by String.format in parseMenuNode.
   */
  public String menuUrlTemplate = "set&property=%s&value=";

  /**
   * @param item 将菜单项目按照规则解析成标准菜单项，名称与项目值根据已知情况选取。
   */
  public final void registerMenuItem(CommandEntry item) {


    {
      // Labels default to the device's option values, and some cases below replace them with fixed
      // text.
      final String[] menuVals = item.options;
      if (menuVals != null && menuVals.length > 0) {
        item.labels = menuVals;
      }
    }

    // Matching is case-insensitive, e.g. Camera.Menu.VideoRes matches camera.menu.videores.
    // Properties with no case are not stored.
    switch (item.property.toLowerCase()) {
      case "camera.menu.upsidedown":
        menuItems.put(AbsApi.Config_Video_ALL_MIRROR.name(), item);
        break;
      case "camera.menu.recordwithaudio":
        menuItems.put(AbsApi.Config_Voice_Microphone.name(), item);
        break;
      // Both properties share one key, so whichever is registered later overwrites the earlier
      // entry.
      case "camera.menu.loopingvideo":
      case "camera.menu.videocliptime":
        menuItems.put(AbsApi.Config_Video_FileDuration.name(), item);
        break;
      case "camera.menu.encodetype":
        menuItems.put(AbsApi.Config_Video_ENC.name(), item);
        break;
      case "camera.menu.gsensor":
        // Fixed display labels replace the device-supplied values for this menu.
        item.labels = new String[]{"OFF", "LOW", "MIDDLE", "HIGH"};
        menuItems.put(AbsApi.Config_Snapshot_SensorLevel.name(), item);
        break;
      case "camera.menu.voiceswitch":
        item.labels = new String[]{"OFF", "LOW", "MIDDLE", "HIGH"};
        menuItems.put(AbsApi.Config_Voice_SpeakerLevel.name(), item);
        break;
      case "camera.menu.batprotect":
        // Battery protection shows three fixed voltage labels instead of the device's values.
        item.labels = new String[]{"LOW(11.8V)", "MIDDLE(12.0V)", "HIGH(12.2V)"};
        menuItems.put(AbsApi.Config_Volgate_level_items.name(), item);
        break;
      case "camera.menu.imageres":
        menuItems.put(AbsApi.Config_Snapshot_ImageSize.name(), item);
        break;
      case "camera.menu.videores":
        menuItems.put(AbsApi.Config_Video_RecordResolution.name(), item);
        break;
      case "camera.menu.parkingmonitor":
        item.labels = new String[]{"OFF", "LOW", "MIDDLE", "HIGH"};
        menuItems.put(AbsApi.Config_Parking_Sensor.name(), item);
        break;
      case "camera.menu.timelapse":
        menuItems.put(AbsApi.Config_Parking_DurationLimit.name(), item);
        break;
      case "camera.menu.flicker":
        menuItems.put(AbsApi.Config_ANTI_FLICKER.name(), item);
        break;

    }
  }
}
