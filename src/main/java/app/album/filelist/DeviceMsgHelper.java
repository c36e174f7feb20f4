/*
 * Turns what a camera device reports into app state: XML file-list responses become RemoteVideo
 * and RemoteImage entries, and lowercase-keyed property maps update the Device's fields, its
 * params (DeviceParamInfo) and its status. The static methods count, parse and publish file lists
 * through the album service. The instance methods read property maps, persist some Device changes
 * through the camera service's device DAO, and post EventBus messages when battery, GPS, SD card
 * or camera-online state changes. applyParams is the broad entry point: it first runs
 * updateDeviceInfo, then reads each registered command's property, and near the end can run
 * updateSdcardStatus and updateRearCameraStatus. The only instance state is the last accepted GPS
 * fix, which each realtime GPS update feeds into the next parse.
 */
package app.album.filelist;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;

import app.camera.mstar.MStarUtils;
import app.menu.CommandEntry;
import app.detect.SettingItem;
import app.detect.SocUtils;
import app.util.StringUtils;
import app.bytes.FileUtils;
import app.bytes.Logger;
import app.mode.OemUtils;

import gps.GpsFix;
import app.location.FixFilter;
import org.greenrobot.eventbus.EventBus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Every property-map method here reads values by lowercasing a property name before the lookup, so
 * callers must pass maps whose keys are already lowercase; a mixed-case key is simply never found.
 */
public class DeviceMsgHelper {

    /**
     * Returns the number held in the first "amount" element of a successful XML response. It
     * returns -1 when the response is null, unsuccessful, not an XmlResponse, has no document or
     * no amount element, or when parsing fails.
     */
    public static int getFileCount(ApiResponse resp) {
        int count = -1;
        if (resp != null && resp.isSuccess()) {
            if (resp instanceof XmlResponse) {
                try {
                    XmlResponse xmlResp = (XmlResponse) resp;
                    Document document = xmlResp.document;
                    if (document != null) {
                        NodeList amountNodeList = document.getElementsByTagName("amount");
                        if (amountNodeList != null && amountNodeList.getLength() > 0) {
                            Node amountNode = amountNodeList.item(0);
                            // Only the first "amount" element is read; a body containing
                            // <amount>12</amount> yields 12, while text that is not an integer
                            // throws NumberFormatException, which the catch below absorbs.
                            count = Integer.parseInt(amountNode.getTextContent());
                        }
                    }
                } catch (Exception e) {
                    // Any exception is swallowed after printing, so count stays -1 and callers
                    // cannot tell a parse error apart from a missing amount.
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * Builds one flat list from several file-list responses, one per camera lens, reading the
     * "file" elements of each successful XmlResponse in document order. fileType filters the
     * result: 1 drops videos, 0 drops images, and 2 keeps videos but marks them with makeType 1.
     * Any other value keeps both kinds. A null or failed response is skipped, so the array may
     * contain gaps without breaking the loop.
     */
    public static List<RemoteFile> parseFileList(final Device device, ApiResponse[] responses, final int fileType) {
        List<RemoteFile> fileList = new LinkedList<>();
        //处理多镜头
        for (int index = 0; index < responses.length; index++) {
            ApiResponse response = responses[index];
            if (response != null && response.isSuccess()) {
                if (response instanceof XmlResponse) {
                    XmlResponse xmlResp = (XmlResponse) response;
                    if (xmlResp.document != null) {
                        // 处理document
                        NodeList fileNodeList = xmlResp.document.getElementsByTagName("file");
                        // Both formatters are created once per response and parse in the default
                        // time zone. The first reads the "time" and "starttime" elements; the
                        // second reads the timestamp embedded in file names further down.
                        DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        DateFormat sdf_custom = new SimpleDateFormat("yyyyMMdd-HHmmss");
                        String remoteUrl = "";
                        String gpsPath = null;
                        long size = 0L;
                        long startTime = 0;
                        long createTime = 0;
                        int duration = -1;
                        String name = "";
                        // The per-file fields are declared outside this loop, so each one is reset
                        // at the top of every iteration; without that reset, a file lacking a size
                        // or time element would inherit the previous file's values.
                        for (int i = 0; i < fileNodeList.getLength(); i++) {
                            Node node = fileNodeList.item(i);
                            remoteUrl = "";
                            gpsPath = null;
                            size = 0L;
                            startTime = 0;
                            createTime = 0;
                            duration = -1;

                            NodeList childNodes = node.getChildNodes();
                            // Child elements are matched by name ignoring case. Unknown children
                            // such as text nodes are ignored, and if a tag repeats, the last
                            // occurrence wins.
                            for (int j = 0; j < childNodes.getLength(); j++) {
                                Node item = childNodes.item(j);
                                String nodeName = item.getNodeName();
                                if (nodeName.equalsIgnoreCase("name")) {
                                    // The "name" text is the path on the device; it becomes
                                    // remoteUrl, and the plain file name is taken from it later.
                                    remoteUrl = item.getTextContent();
                                } else if (nodeName.equalsIgnoreCase("size")) {
                                    // A size that is not numeric throws out of the whole method
                                    // here, since only the time elements are wrapped in try
                                    // blocks.
                                    size = Long.valueOf(item.getTextContent());
                                } else if (nodeName.equalsIgnoreCase("format")) {
                                    NamedNodeMap attributeMap = item.getAttributes();
                                    if (attributeMap != null && attributeMap.getLength() > 0) {
                                        // Duration comes from the "time" attribute of the "format"
                                        // element and is parsed as a float, then truncated:
                                        // "29.97" gives 29. A missing or empty attribute leaves
                                        // duration at -1.
                                        Node durationNode = attributeMap.getNamedItem("time");
                                        if (durationNode != null) {
                                            String val = durationNode.getNodeValue();
                                            if (!StringUtils.isEmpty(val)) {
                                                Float durationF = Float.valueOf(val);
                                                duration = durationF.intValue();
                                            }
                                        }
                                    }
                                } else if (nodeName.equalsIgnoreCase("time")) {
                                    try {
                                        String createTimeStr = item.getTextContent();
                                        if (!StringUtils.isEmpty(createTimeStr)) {
                                            // createTime is the parsed time in epoch milliseconds.
                                            createTime = sdf.parse(createTimeStr).getTime();
                                        }
                                    } catch (Exception e) {
                                        // An unparseable "time" element falls back to the current
                                        // clock, so such a file sorts as if it were just created,
                                        // instead of being left at 0.
                                        createTime = System.currentTimeMillis();
                                    }
                                } else if (nodeName.equalsIgnoreCase("GPSPATH")) {
                                    String s = item.getTextContent();
                                    if (StringUtils.isNotEmpty(s)) {
                                        gpsPath = s;
                                    }
                                } else if (nodeName.equalsIgnoreCase("starttime")) {
                                    try {
                                        String startTimeStr = item.getTextContent();
                                        if (!StringUtils.isEmpty(startTimeStr)) {
                                            // Unlike "time", a failed "starttime" parse is ignored
                                            // and leaves startTime at 0, so createTime is used for
                                            // that file further down.
                                            startTime = sdf.parse(startTimeStr).getTime();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            // Entries with an empty name or a size of zero or less are dropped
                            // entirely, whatever their type.
                            if (!StringUtils.isEmpty(remoteUrl) && size > 0L) {
                                name = FileUtils.getFileName(remoteUrl);
                                // Only for devices whose sp matches the one value checked here,
                                // and only when no starttime element was present, does the method
                                // try to read a start time from the file name. It parses the 12
                                // characters starting at index 3 with the compact pattern. Names
                                // of 15 characters or fewer, and any parse failure, leave
                                // startTime at 0.
                                if (startTime == 0 && "LELIAN".equalsIgnoreCase(device.sp)) {
                                    try {
                                        if (name.length() > 15) {
                                            String timeStr = name.substring(3, 15);
                                            startTime = sdf_custom.parse(timeStr).getTime();
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                // Classification is by file name through FileUtils. A name that is
                                // neither video nor image, or that fileType filters out, is
                                // skipped without error.
                                if (FileUtils.isVideoFile(name) && fileType != 1) {
                                    RemoteVideo remoteEntry = new RemoteVideo();
                                    // startTime wins when positive; otherwise the parsed or
                                    // fallback createTime is used, and it stays 0 if neither was
                                    // found.
                                    remoteEntry.createTime = startTime > 0 ? startTime : createTime;
                                    remoteEntry.fileSize = size;
                                    remoteEntry.name = name;
                                    remoteEntry.remoteUrl = remoteUrl;
                                    // startTime on the video is in seconds, derived from the
                                    // millisecond createTime: 5000 ms gives 5.
                                    remoteEntry.startTime = remoteEntry.createTime / 1000L;
                                    remoteEntry.gpsPath = gpsPath;

                                    // End time is set only when a positive duration was parsed;
                                    // for example, startTime 5 and duration 30 give endTime 35.
                                    // Otherwise both fields keep the RemoteVideo defaults.
                                    if (duration > 0) {
                                        remoteEntry.duration = duration;
                                        remoteEntry.endTime = remoteEntry.startTime + remoteEntry.duration;
                                    }
                                    // On double-camera devices each entry is tagged with its lens
                                    // position, and the position is inserted into the display name
                                    // so that files from different lenses with the same name stay
                                    // distinct. The second response gives position 2 and suffix
                                    // "_P2"; remoteUrl keeps the original path.
                                    if (device.isDoubleCam()) {
                                        //多camera的文件列表中添加索引标记position
                                        remoteEntry.postion = cameraPosition(index);
                                        remoteEntry.name = FileUtils.insertNameSuffix(name, "_P" + remoteEntry.postion);
                                    }
                                    // fileType 2 marks every accepted video with makeType 1; the
                                    // other fileType values leave makeType at its default.
                                    if (fileType == 2) {
                                        remoteEntry.makeType = 1;
                                    }
                                    fileList.add(remoteEntry);
                                } else if (FileUtils.isImageFile(name) && fileType != 0) {
                                    RemoteFile remotePhoto = new RemoteImage();
                                    remotePhoto.createTime = startTime > 0 ? startTime : createTime;
                                    remotePhoto.fileSize = size;
                                    remotePhoto.name = name;
                                    remotePhoto.remoteUrl = remoteUrl;
                                    if (device.isDoubleCam()) {
                                        //多camera的文件列表中添加索引标记position
                                        remotePhoto.postion = cameraPosition(index);
                                        remotePhoto.name = FileUtils.insertNameSuffix(name, "_P" + remotePhoto.postion);
                                    }
                                    fileList.add(remotePhoto);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The list is in response order and then document order. Sorting happens later, in
        // notifyRemoteFileList.
        return fileList;
    }

    /**
     * Publishes a parsed file list to the album service for the given fileType. When thumbnails is
     * non-null and the device passes the SocUtils check, thumbnail entries are first moved out of
     * fileList and into thumbnails, so both caller lists are changed in place. A null or empty
     * fileList publishes a new empty ArrayList instead, so listeners always receive a non-null
     * list.
     */
    public static void notifyRemoteFileList(List<RemoteFile> thumbnails, List<RemoteFile> fileList, int fileType, Device device) {
        List<RemoteFile> toAddThumbs = new LinkedList<>();
        // 将缩略图文件从文件列表移到缩略图列表
        if (fileList != null && !fileList.isEmpty()) {
            // Without a thumbnails list, or for a device SocUtils does not allow, thumbnail
            // entries stay mixed in with the regular files.
            if (thumbnails != null && SocUtils.isAllowedDevice(device)) {
                Iterator<RemoteFile> iterator = fileList.iterator();
                while (iterator.hasNext()) {
                    RemoteFile remoteEntry = iterator.next();
                    // Nothing is moved when fileType is 3. Removal goes through the iterator so
                    // the list can be changed while it is being walked; calling fileList.remove
                    // here would throw ConcurrentModificationException.
                    if ((fileType != 3) && (MStarUtils.isThumbnailFile(remoteEntry.remoteUrl))) {
                        toAddThumbs.add(remoteEntry);
                        iterator.remove();
                    }
                }

                if (!toAddThumbs.isEmpty()) {
                    thumbnails.addAll(toAddThumbs);
                }
            }

            // Sorting uses RemoteFile's natural ordering and runs after the thumbnails are
            // removed, so only the remaining files are sorted; the thumbnails keep the order in
            // which they were found.
            Collections.sort(fileList);
            AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
            // The service receives the same list instance that was sorted, not a copy.
            albumService.remoteResService.remoteFileListChanged(fileList, fileType);
        } else {
            AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
            // A fresh list is created so that the service is never handed the caller's null or
            // empty list.
            albumService.remoteResService.remoteFileListChanged(new ArrayList<RemoteFile>(), fileType);
        }
    }

    /**
     * Last fix that passed FixFilter. It is fed into each new GpsFix parse, so fixes reported for
     * different devices through one helper instance would share this state.
     */
    public GpsFix lastGpsFix = null;

    /**
     * Applies identity data from a device-info property map: firmware version, then devUuid, then
     * the broader updateDeviceInfo pass.
     */
    public void applyDeviceInfo(Device device, Map<String, String> resMap) {
        Map<String, CommandEntry> commandMap = device.cmdMap.getCommands();

        // Each key is lowercased before the lookup, matching the lowercase keys the map is
        // expected to carry.
        String ssid = resMap.get("Net.WIFI_AP.SSID".toLowerCase());
        String fwVersion = resMap.get("Camera.Menu.FWVersion".toLowerCase());
        String macAdder = resMap.get("Camera.Menu.MacAddr".toLowerCase());
        String sn = resMap.get("Camera.Menu.Sn".toLowerCase());
        String uuid = resMap.get("Camera.Menu.UUID".toLowerCase());
        // When the UUID key is empty, the alternative DeviceUUID key is tried before the identity
        // is chosen.
        if (StringUtils.isEmpty(uuid)) {
            uuid = resMap.get("Camera.Menu.DeviceUUID".toLowerCase());
        }

        if (!StringUtils.isEmpty(fwVersion)) {
            // The firmware string is cleaned through SocUtils. The device is saved only when the
            // cleaned version is non-empty and differs from the stored one, ignoring case.
            String version = SocUtils.cleanSsid(device, fwVersion);
            if (!StringUtils.isEmpty(version) && !version.equalsIgnoreCase(device.version)) {
                device.setVersion(version);
                DalterexSDK.getModule(CameraService.class).devDao.save(device);
            }
        }

        // devUuid is taken from the first non-empty source in this priority: serial number, then
        // UUID (either key), then MAC address. If all three are empty, devUuid keeps its previous
        // value.
        if (!StringUtils.isEmpty(sn)) {
            device.devUuid = sn;
        } else if (!StringUtils.isEmpty(uuid)) {
            device.devUuid = uuid;
        } else if (!StringUtils.isEmpty(macAdder)) {
            device.devUuid = macAdder;
        }
        // update device
        updateDeviceInfo(device, resMap);
    }

    /**
     * Maps the main battery level reported for the DEV_GET_BATTERY_STATUS command's property onto
     * batteryStatus with the scale reversed. Nothing happens when the command, its property or the
     * value is missing.
     */
    public void updateBattery1Status(Device device, final Map<String, String> resMap) {
        Map<String, CommandEntry> commandMap = device.cmdMap.getCommands();
        CommandEntry command = commandMap.get(AbsApi.DEV_GET_BATTERY_STATUS.name());
        if (command != null && !StringUtils.isEmpty(command.property)) {
            String newState = resMap.get(command.property.toLowerCase());
            if (!StringUtils.isEmpty(newState)) {
                int oldState = device.status.batteryStatus;
                // The reported value is reversed: 0 becomes 3, 1 becomes 2, 2 becomes 1 and 3
                // becomes 0. Any other integer matches no case, so batteryStatus keeps its old
                // value and no event is posted.
                switch (Integer.valueOf(newState)) {
                    case 0: {
                        device.status.batteryStatus = 3;
                        break;
                    }
                    case 1: {
                        device.status.batteryStatus = 2;
                        break;
                    }
                    case 2: {
                        device.status.batteryStatus = 1;
                        break;
                    }
                    case 3: {
                        device.status.batteryStatus = 0;
                        break;
                    }
                }

                // The same message code is posted by both battery methods, and only when the
                // stored value actually changed; repeating a value posts nothing.
                if (oldState != device.status.batteryStatus) {
                    EventBus.getDefault().post(new CameraEBusMsg<>(264454, Boolean.TRUE));
                }
            }
        }
    }

    /**
     * Same reversed mapping as the main battery, for the second battery's command, except that -1
     * is kept as -1. A change from any state to -1 therefore still posts the change message.
     */
    public void updateBattery2Status(Device device, final Map<String, String> resMap) {
        Map<String, CommandEntry> commandMap = device.cmdMap.getCommands();
        CommandEntry command = commandMap.get(AbsApi.DEV_GET_BATTERY2_STATUS.name());
        if (command != null && !StringUtils.isEmpty(command.property)) {
            String newState = resMap.get(command.property.toLowerCase());
            if (!StringUtils.isEmpty(newState)) {
                int oldState = device.status.battery2Status;
                switch (Integer.valueOf(newState)) {
                    case -1: {
                        device.status.battery2Status = -1;
                        break;
                    }
                    case 0: {
                        device.status.battery2Status = 3;
                        break;
                    }
                    case 1: {
                        device.status.battery2Status = 2;
                        break;
                    }
                    case 2: {
                        device.status.battery2Status = 1;
                        break;
                    }
                    case 3: {
                        device.status.battery2Status = 0;
                        break;
                    }
                }

                if (oldState != device.status.battery2Status) {
                    EventBus.getDefault().post(new CameraEBusMsg<>(264454, Boolean.TRUE));
                }
            }
        }
    }

    /**
     * Derives streamType and the multi-camera layout from the RTSP "av" property. A single numeric
     * code selects a stream type; a slash-separated value describes one preview stream per camera.
     * isSingleCamera is cleared only for the slash form, which feeds the reset at the end of the
     * method.
     */
    public void updateStreamType(Device device, final Map<String, String> resMap) {
        boolean isSingleCamera = true;
        String avStr = resMap.get("Camera.Preview.RTSP.av".toLowerCase());
        if (!StringUtils.isEmpty(avStr)) {
            // The switch needs an exact match, so a slash-separated value such as "1/3" matches no
            // case and leaves streamType unchanged.
            switch (avStr) {
                case "1":
                    device.streamType = "av1";
                    break;
                case "2":
                    device.streamType = "v1";
                    break;
                case "3":
                    device.streamType = "av2";
                    break;
                case "4":
                    device.streamType = "av4";
                    break;
                case "5":
                    device.streamType = "v3";
                    break;
                case "6":
                    device.streamType = "v2";
                    break;
                // Code 7 copies the camera names from the Media_Play_SwitchCamera command, marks
                // the first two of three slots online, and sets the preview parameters to "4" and
                // "5". This case expects that command to be registered with the device.
                case "7":
                    CommandEntry camNumCommandEntry = device.cmdMap.getCommands().get(AbsApi.Media_Play_SwitchCamera.name());
                    device.params.camNumOptions = camNumCommandEntry.options;
                    device.params.camOnlineOptions = new boolean[]{true, true, false};
                    device.params.camPreviewParams = new String[]{"4", "5"};
                    String camid = resMap.get("Camera.Preview.Source.1.Camid".toLowerCase());
                    // The selected camera is 1 only when source 1 reports "rear", ignoring case;
                    // any other value, or none, selects camera 0.
                    if (!StringUtils.isEmpty(camid)
                            && camid.equalsIgnoreCase("rear")) {
                        device.params.camNumIndex = 1;
                    } else {
                        device.params.camNumIndex = 0;
                    }
                    break;
            }

            // In the slash form each segment is the preview parameter of one camera, and
            // isUseRtspAvAsMutilCamera is set, which makes updateRearCameraStatus return early
            // from then on.
            if (avStr.contains("/")) {
                isSingleCamera = false;
                String[] rtspAvsStr = avStr.split("/");
                // Two segments give front and rear names, with a third online flag that stays
                // false; for example, "1/3" makes "1" the front preview and "3" the rear preview.
                if (rtspAvsStr.length == 2) {
                    device.params.camNumOptions = new String[]{"front", "rear"};
                    device.params.camOnlineOptions = new boolean[]{true, true, false};
                    device.params.camPreviewParams = rtspAvsStr;
                    device.params.isUseRtspAvAsMutilCamera = true;
                    String camid = resMap.get("Camera.Preview.Source.1.Camid".toLowerCase());
                    if (!StringUtils.isEmpty(camid)
                            && camid.equalsIgnoreCase("rear")) {
                        device.params.camNumIndex = 1;
                    } else {
                        device.params.camNumIndex = 0;
                    }
                } else if (rtspAvsStr.length >= 3) {
                    device.params.camPreviewParams = rtspAvsStr;
                    device.params.isUseRtspAvAsMutilCamera = true;
                    device.params.camNumOptions = new String[rtspAvsStr.length];
                    device.params.camNumOptions[0] = "front";
                    device.params.camNumOptions[1] = "rear";
                    device.params.camNumOptions[2] = "mid";
                    device.params.camOnlineOptions = new boolean[rtspAvsStr.length];
                    for (int i = 0; i < rtspAvsStr.length; i++) {
                        device.params.camOnlineOptions[i] = true;
                        if (i > 2) {
                            device.params.camNumOptions[i] = rtspAvsStr[i];
                        }
                    }
                    String camid = resMap.get("Camera.Preview.Source.1.Camid".toLowerCase());
                    if (!StringUtils.isEmpty(camid)) {
                        // Here the camera ID is looked up among the option names instead of being
                        // tested for "rear"; when the ID is absent, camNumIndex keeps its previous
                        // value.
                        device.params.camNumIndex = DeviceParamInfo.indexOf(device.params.camNumOptions, camid);
                    }
                }
            }
        }

        //多镜头使用rtsp av取代的时候，不再需要单通道预览
        if (device.params.isUseRtspAvAsMutilCamera && isSingleCamera && device.params.camOnlineOptions != null) {
            // A device that earlier reported a multi-camera av value but now reports a single
            // code, or no value at all, keeps only the first camera online and selects it. The
            // array is reused at its old length, and isUseRtspAvAsMutilCamera stays set.
            for (int i = 1; i < device.params.camOnlineOptions.length; i++) {
                device.params.camOnlineOptions[i] = false;
            }
            device.params.camNumIndex = 0;
        }

        // The log records the raw av value with the resulting streamType so that mapping problems
        // can be traced.
        Logger.w("MStarDeviceMsgHelper", "jdoe Camera.Preview.RTSP.av " + avStr + " ----> streamType:" + device.streamType);
    }

    // 'Camera.Menu.RearStarus' 可能的取值: OFF, ON, FR, FM, FRM, FMR, a|b|c
    public void updateRearCameraStatus(Device device, final Map<String, String> resMap) {
        // Reads the rear-status property and rebuilds camera names and online flags from it.
        // Recognised forms are ON, OFF, FR, FM, FRM, FMR and a pipe-separated list; any other
        // value leaves params unchanged. Nothing is done while the RTSP av value drives the
        // multi-camera layout.
        if (device.params.isUseRtspAvAsMutilCamera) {
            return;
        }
        String rearStatus = resMap.get("Camera.Menu.RearStarus".toLowerCase());
        if (!StringUtils.isEmpty(rearStatus)) {
            DeviceParamInfo paramInfo = device.params;
            Map<String, CommandEntry> commandMap = device.cmdMap.getCommands();
            // The previous flags array is kept by reference before any branch replaces it, so the
            // comparison at the end sees the old state.
            boolean[] oldOnlineState = paramInfo.camOnlineOptions;

            if (rearStatus.contains("|")) {
                // The pipe form uses the given names directly and marks every listed camera
                // online; "a|b|c" gives three online cameras. The pipe is escaped because split
                // takes a regular expression.
                paramInfo.camNumOptions = rearStatus.split("\\|");
                paramInfo.camOnlineOptions = new boolean[paramInfo.camNumOptions.length];
                for (int i = 0; i < paramInfo.camNumOptions.length; i++) {
                    paramInfo.camOnlineOptions[i] = true;
                }
            } else if (rearStatus.equalsIgnoreCase("ON")) {
                // Each branch that brings a second camera online changes camNumIndex only when it
                // is -1, so an existing selection is kept.
                if (paramInfo.camNumIndex == -1) {
                    paramInfo.camNumIndex = 0;
                }
                CommandEntry camNumCommandEntry = commandMap.get(AbsApi.Media_Play_SwitchCamera.name());
                // ON takes the camera names from the Media_Play_SwitchCamera command and marks
                // front and rear online; it expects that command to be registered.
                paramInfo.camNumOptions = camNumCommandEntry.options;
                paramInfo.camOnlineOptions = new boolean[]{true, true, false};
            } else if (rearStatus.equalsIgnoreCase("FRM") || rearStatus.equalsIgnoreCase("FMR")) {
                if (paramInfo.camNumIndex == -1) {
                    paramInfo.camNumIndex = 0;
                }
                // FRM and FMR both mark all three fixed cameras online; the letters name the
                // cameras, and their order makes no difference here.
                paramInfo.camNumOptions = new String[]{"front", "rear", "mid"};
                paramInfo.camOnlineOptions = new boolean[]{true, true, true};
            } else if (rearStatus.equalsIgnoreCase("FR")) {
                if (paramInfo.camNumIndex == -1) {
                    paramInfo.camNumIndex = 0;
                }
                // FR and FM use the same three fixed names with different flags: FR marks front
                // and rear online, FM marks front and mid online.
                paramInfo.camNumOptions = new String[]{"front", "rear", "mid"};
                paramInfo.camOnlineOptions = new boolean[]{true, true, false};
            } else if (rearStatus.equalsIgnoreCase("FM")) {
                if (paramInfo.camNumIndex == -1) {
                    paramInfo.camNumIndex = 0;
                }
                paramInfo.camNumOptions = new String[]{"front", "rear", "mid"};
                paramInfo.camOnlineOptions = new boolean[]{true, false, true};
            } else if (rearStatus.equalsIgnoreCase("OFF")) {
                // OFF keeps the current names, marks only the first camera online and forces the
                // selection back to 0.
                paramInfo.camOnlineOptions = new boolean[]{true, false, false};
                paramInfo.camNumIndex = 0;
            }

            // 在线状态发生变化则通知
            if (oldOnlineState != null) {
                // A notification needs a previous flags array. It is posted when the array length
                // changed or when a flag differs position by position, carrying the raw status
                // string. The first report after startup, when the old array was null, posts
                // nothing.
                if (oldOnlineState.length == paramInfo.camOnlineOptions.length) {
                    for (int i = 0; i < paramInfo.camOnlineOptions.length; i++) {
                        if (oldOnlineState[i] != paramInfo.camOnlineOptions[i]) {
                            EventBus.getDefault().post(new CameraEBusMsg<>(589833, rearStatus));
                        }
                    }
                } else {
                    EventBus.getDefault().post(new CameraEBusMsg<>(589833, rearStatus));
                }
            }
        }
    }

    /**
     * Copies every setting the device reported into DeviceParamInfo. updateDeviceInfo runs first,
     * because some status fields arrive with the parameters. Each block after that follows one
     * pattern: find the command registered for an AbsApi key, read the map under its lowercased
     * property, and store an index into the matching options array or a 1/0 switch. A setting is
     * left unchanged when its command, property or value is missing.
     */
    public void applyParams(Device device, final Map<String, String> resMap) {
        DeviceParamInfo info = device.params;
        Map<String, CommandEntry> commandMap = device.cmdMap.getCommands();

        // 部分的状态信息，也放在参数集中获取。
        updateDeviceInfo(device, resMap);

        String cmdValue = resMap.get("Camera.Menu.SD0".toLowerCase());
        String cmdValue2 = resMap.get("Camera.Menu.SDInfo".toLowerCase());

        // When the map carries SD0 with a real value (not the text "null") and has no SDInfo, an
        // SD-status query command on SD0 is registered. This must happen before the SD-card check
        // near the end of the method, which looks for that command.
        if (!StringUtils.isEmpty(cmdValue)
                && !"null".equalsIgnoreCase(cmdValue)
                && StringUtils.isEmpty(cmdValue2)) {
            commandMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new CommandEntry("get&property=Camera.Menu.SD0", "Camera.Menu.SD0"));
        }

        // The resolution is matched by name against the options built by parseRecordResolutions,
        // so those options must be parsed before this runs or the selection is skipped.
        CommandEntry cmd = commandMap.get(AbsApi.Config_Video_RecordResolution.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String rate = resMap.get(cmd.property.toLowerCase());
            Logger.w("MStarDeviceMsgHelper", "cmd.value:" + rate);
            if (!StringUtils.isEmpty(rate)) {
                selectVideoGraphicQc(device, rate, info);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Video_ENC.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                // For encoding, image size and G-sensor, a value missing from the options falls
                // back to index 0; most later settings store the raw -1 from indexOf instead.
                info.videoEncode = DeviceParamInfo.indexOf(info.videoEncodeOptions, value);
                if (info.videoEncode == -1) {
                    info.videoEncode = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Snapshot_ImageSize.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.captureResolution = DeviceParamInfo.indexOf(info.captureResolutionOptions, value);
                if (info.captureResolution == -1) {
                    info.captureResolution = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Snapshot_SensorLevel.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String gsensor = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(gsensor)) {
                info.gSensor = DeviceParamInfo.indexOf(info.gSensorOptions, gsensor);
                if (info.gSensor == -1) {
                    info.gSensor = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Parking_Sensor.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String parkingSensor = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(parkingSensor)) {
                // No fallback here, so an unknown value leaves -1 in parkingSensor; the same holds
                // for every indexOf result below that has no -1 check.
                info.parkingSensor = DeviceParamInfo.indexOf(info.parkingSensorOptions, parkingSensor);
            }
        }

        cmd = commandMap.get(AbsApi.Config_ANTI_FLICKER.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String antiFlicker = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(antiFlicker)) {
                info.antiFlicker = DeviceParamInfo.indexOf(info.antiFlickerOptions, antiFlicker);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Video_Exposure.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            final String exposure = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(exposure)) {
                info.movieExposure = DeviceParamInfo.indexOf(info.movieExposureOptions, exposure);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Video_Exposure_Front.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            final String exposure = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(exposure)) {
                info.movieExposureFront = DeviceParamInfo.indexOf(info.movieExposureFrontOptions, exposure);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Video_Exposure_Rear.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            final String exposure = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(exposure)) {
                info.movieExposureRear = DeviceParamInfo.indexOf(info.movieExposureRearOptions, exposure);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Video_Exposure_Inside.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            final String exposure = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(exposure)) {
                info.movieExposureInside = DeviceParamInfo.indexOf(info.movieExposureInsideOptions, exposure);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Parking_Warn.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String parkingWarn = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(parkingWarn)) {
                info.parkingWarn = DeviceParamInfo.indexOf(info.parkingWarnOptions, parkingWarn);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Video_WideDynamic.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                // ON/OFF settings compare ignoring case and treat any non-ON value, not only OFF,
                // as 0.
                if (value.equalsIgnoreCase("ON")) {
                    info.wdrSwitch = 1;
                } else {
                    info.wdrSwitch = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Voice_Microphone.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String microphone = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(microphone)) {
                if (microphone.equalsIgnoreCase("ON")) {
                    info.voiceMicrophone = 1;
                } else {
                    info.voiceMicrophone = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Video_ALL_MIRROR.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String mirror = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(mirror)) {
                // In the listed app modes the mirror value is stored as raw text in a separate
                // field; otherwise it becomes a 1/0 switch.
                if (OemUtils.isAppMode(AppMode.mufuvideo, AppMode.gomotoplus, AppMode.gomoto)) {
                    info.allMirrorModeMufu = mirror;
                } else {
                    if (mirror.equalsIgnoreCase("ON")) {
                        info.allMirrorMode = 1;
                    } else {
                        info.allMirrorMode = 0;
                    }
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Video_FileDuration.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.recordFileDuration = DeviceParamInfo.indexOf(info.recordFileDurationOptions, value);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Volgate_level_items.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String volgate = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(volgate)) {
                info.voltageIndex = DeviceParamInfo.indexOf(info.voltageOptions, volgate);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Voice_Tone.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String toggleSound = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(toggleSound)) {
                if (toggleSound.equalsIgnoreCase("ON")) {
                    info.toneSwitch = 1;
                } else {
                    info.toneSwitch = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Voice_StartUp.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("ON")) {
                    info.startupVoiceSwitch = 1;
                } else {
                    info.startupVoiceSwitch = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Voice_Ctrl_Switch.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("ON")) {
                    info.voiceCtrlSwitch = 1;
                } else {
                    info.voiceCtrlSwitch = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Video_DisplayMode.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.displayMode = DeviceParamInfo.indexOf(info.displayModeOptions, value);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Device_ScreenLight.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.screenDormant = DeviceParamInfo.indexOf(info.screenDormantOptions, value);
            }
        }

        cmd = commandMap.get(AbsApi.Config_host_led.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.hostLed = DeviceParamInfo.indexOf(info.hostLedOptions, value);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Voice_SpeakerLevel.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.voiceSpeaker = DeviceParamInfo.indexOfIntRang(info.voiceSpeakerOptions, value, true);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Video_Watermark.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                // The watermark value is first tried as one of the OSD item options. Only when it
                // is not found is it read as a plain ON/OFF switch, and in that case videoOsdItem
                // stays -1.
                info.videoOsdItem = DeviceParamInfo.indexOf(info.videoOsdItemOptions, value);
                if (info.videoOsdItem == -1) { // ON|OFF
                    if (value.equalsIgnoreCase("ON")) {
                        info.videoOsd = 1;
                    } else {
                        info.videoOsd = 0;
                    }
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Video_Emer_Rec.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("ON")) {
                    info.emerRecSwitch = 1;
                } else {
                    info.emerRecSwitch = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Video_OSD_Speed.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                // When the command carries its own options, the speed-OSD value is an index into
                // them, found by indexOf; otherwise it is an ON/OFF switch.
                if (cmd.options != null && cmd.options.length > 0) {
                    info.osdSpeed = DeviceParamInfo.indexOf(cmd.options, value);
                } else {
                    if (value.equalsIgnoreCase("ON")) {
                        info.osdSpeed = 1;
                    } else {
                        info.osdSpeed = 0;
                    }
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Video_timestamp.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("ON")) {
                    info.timestampSwitch = 1;
                } else {
                    info.timestampSwitch = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_PowerOff_Delay.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.autoPowerOffDuration = DeviceParamInfo.indexOf(info.autoPowerOffDurationOptions, value);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Parking_Guard.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("ON")) {
                    info.parkProtect = 1;
                } else {
                    info.parkProtect = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Parking_RecFrame.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.timelapseRecFrameRate = DeviceParamInfo.indexOf(info.timelapseRecFrameRateOptions, value);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Motion_Detect.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.motionDetect = DeviceParamInfo.indexOf(info.motionDetectOptions, value);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Parking_DurationLimit.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.timelapseRecDuration = DeviceParamInfo.indexOf(info.timelapseRecDurationOption, value);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Parking_Mode.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.parkMode = DeviceParamInfo.indexOf(info.parkModeOptions, value);
            }
        }

        cmd = commandMap.get(AbsApi.Config_UNIT_SPEED.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String speedUnitStr = resMap.get(cmd.property.toLowerCase());
            // 'Camera.Menu.SpeedUnit'与'SpeedUnit'等同, 需要切换配置回SpeedUnit
            if (StringUtils.isEmpty(speedUnitStr) && !StringUtils.isEmpty(resMap.get("Camera.Menu.SpeedUnit".toLowerCase()))) {
                // When the registered speed-unit property is missing but the alternative key is
                // present, the command entry itself is rewritten to use the alternative key. Later
                // set and get calls for this setting then address that key as well, and the value
                // is read from it.
                commandMap.get(AbsApi.Config_UNIT_SPEED.name()).command = "set&property=SpeedUnit&value=";
                commandMap.get(AbsApi.Config_UNIT_SPEED.name()).property = "Camera.Menu.SpeedUnit";
                speedUnitStr = resMap.get("Camera.Menu.SpeedUnit".toLowerCase());
            }

            if (!StringUtils.isEmpty(speedUnitStr)) {
                // A found index is converted through speedUnitLabels, which must run parallel to
                // speedUnitOptions. The app-wide config is saved only when the label differs from
                // the stored unit, ignoring case.
                info.speedUnit = DeviceParamInfo.indexOf(info.speedUnitOptions, speedUnitStr);
                if (info.speedUnit >= 0) {
                    String labelStr = info.speedUnitLabels[info.speedUnit];
                    if (!StringUtils.isEmpty(labelStr) && !labelStr.equalsIgnoreCase(DalterexSDK.configMgr.config.getSpeedUnit())) {
                        DalterexSDK.configMgr.config.setSpeedUnit(labelStr);
                        ConfigMgr configMgr = DalterexSDK.configMgr;
                        configMgr.configDao.save(configMgr.config);
                    }
                }
            }
        }

        // 缓存WIFI密码
        cmd = commandMap.get(AbsApi.Manage_Wifi_Password.name());
        // The WiFi password is cached on the device and persisted only when it changed; an empty
        // value keeps the old one.
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String wiFiPassword = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(wiFiPassword) && !wiFiPassword.equals(device.wifiPwd)) {
                device.wifiPwd = wiFiPassword;
                DalterexSDK.getModule(CameraService.class).devDao.save(device);
            }
        }

        // The SD-card status is parsed only when at least one SD query command has a property and
        // the card was already in the ready state, so a card reported as not ready or formatting
        // is not updated from this map.
        CommandEntry cmdEntry = commandMap.get(AbsApi.DEV_SDCARD_STATUS_QUERY.name());
        CommandEntry cmdEntry2 = commandMap.get(AbsApi.DEV_SDCARD_STATUS_QUERY1.name());
        if ((cmdEntry != null && !StringUtils.isEmpty(cmdEntry.property)) ||
                (cmdEntry2 != null && !StringUtils.isEmpty(cmdEntry2.property))) {
            if (device.status.sdcardState == DeviceStatus.SDCARD_INIT_OK) {
                updateSdcardStatus(device, resMap);
            }
        }


        cmd = commandMap.get(AbsApi.Config_Rear_Mirror.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String rearMirrorStr = resMap.get(cmd.property.toLowerCase());
            // The mirror value is stored only when more than one camera name is known: "01" gives
            // 1, "11" gives 0, and anything else, including a missing value, gives -1. The log
            // line runs in every case.
            if (info.camNumOptions != null && info.camNumOptions.length > 1) {
                info.rearMirror = "01".equals(rearMirrorStr) ? 1 : "11".equals(rearMirrorStr) ? 0 : -1;
            }
            Logger.w("MStarDeviceMsgHelper", "Config_Rear_Mirror value = " + rearMirrorStr + ", info.rearMirror = " + info.rearMirror);
        }

        cmd = commandMap.get(AbsApi.Config_HeadLight_Alert.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String headLightStr = resMap.get(cmd.property.toLowerCase());
            Logger.w("MStarDeviceMsgHelper", "Config_HeadLight_Alert value = " + headLightStr);
            if (!StringUtils.isEmpty(headLightStr)) {
                if (headLightStr.equalsIgnoreCase("ON")) {
                    info.headLightAlert = 1;
                } else {
                    info.headLightAlert = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Format_Alert.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String formatRemindStr = resMap.get(cmd.property.toLowerCase());
            Logger.w("MStarDeviceMsgHelper", "Config_Format_Alert value = " + formatRemindStr);
            if (!StringUtils.isEmpty(formatRemindStr)) {
                if (formatRemindStr.equalsIgnoreCase("ON")) {
                    info.formatAlert = 1;
                } else {
                    info.formatAlert = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Driving_Fatigue.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.drivingFatigueDuration = DeviceParamInfo.indexOf(info.drivingFatigueDurationOptions, value);
            }
        }

        cmd = commandMap.get(AbsApi.Config_PHONE_SYNC_DATE.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("ON")) {
                    info.phoneSyncDateSwitch = 1;
                } else {
                    info.phoneSyncDateSwitch = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Microphone_Record_Sentivity.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                info.micSensitivity = DeviceParamInfo.indexOf(info.micSensitivityOptions, value);
            }
        }

        cmd = commandMap.get(AbsApi.Config_Tilt_Snapshoot.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("ON")) {
                    info.tiltSnapshootSwitch = 1;
                } else {
                    info.tiltSnapshootSwitch = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_ALARM_SpeedCam.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("ON")) {
                    info.speedSnapshotSwitch = 1;
                } else {
                    info.speedSnapshotSwitch = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_VOICE_GPS_PLAY.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("ON")) {
                    info.gpsPlayVoiceSwitch = 1;
                } else {
                    info.gpsPlayVoiceSwitch = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Noise_Reduce.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("ON")) {
                    info.noiseReduceSwitch = 1;
                } else {
                    info.noiseReduceSwitch = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_GSensor_powerOn.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String value = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(value)) {
                if (value.equalsIgnoreCase("ON")) {
                    info.gSensorPowerOnSwitch = 1;
                } else {
                    info.gSensorPowerOnSwitch = 0;
                }
            }
        }

        cmd = commandMap.get(AbsApi.Config_Time_Zone.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String timeZoneStr = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(timeZoneStr)) {
                info.timeZone = DeviceParamInfo.indexOf(info.timeZoneOptions, timeZoneStr);
            }
        }

        cmd = commandMap.get(AbsApi.Manage_Wifi_Auto_Close.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String val = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(val)) {
                info.autoCloseWifi = DeviceParamInfo.indexOf(info.autoCloseWifiOptions, val);
            }
        }

        cmd = commandMap.get(AbsApi.Manage_Tilt_Correction.name());
        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String val = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(val)) {
                info.tiltDetection = DeviceParamInfo.indexOf(info.tiltDetectionOptions, val);
            }
        }

        // Every item in the global settings table whose key appears in the map is registered on
        // the device's command map and gets its current value; the items are shared table objects,
        // and they are updated in place.
        if (DalterexSDK.settingTable != null) {
            for (SettingItem item : DalterexSDK.settingTable.getItems().values()) {
                String value = resMap.get(item.key.toLowerCase());
                if (!StringUtils.isEmpty(value)) {
                    device.cmdMap.addSetting(item);
                    boolean isBooleanValue = false;
                    // An item counts as an ON/OFF setting only when it has exactly two options,
                    // one "ON" and one "OFF" in either order, compared ignoring case.
                    if (item.options != null && item.options.length == 2) {
                        if ((item.options[0].equalsIgnoreCase("ON") || item.options[1].equalsIgnoreCase("ON"))
                                && (item.options[0].equalsIgnoreCase("OFF") || item.options[1].equalsIgnoreCase("OFF"))) {
                            isBooleanValue = true;
                        }
                    }

                    // update new value
                    if (item.options != null) {
                        if (isBooleanValue) {
                            item.currentValue = value;
                            // For ON/OFF items the index is fixed as ON gives 1 and OFF gives 0,
                            // not the option's position; with options {"ON","OFF"}, a value "on"
                            // still gives index 1. Any other text gives -1, and the raw value is
                            // kept in currentValue.
                            item.currentIndex = value.equalsIgnoreCase("ON") ? 1 : item.currentValue.equalsIgnoreCase("OFF") ? 0 : -1;
                        } else {
                            // Other items with options store only the index from indexOf;
                            // currentValue is not updated on this path.
                            item.currentIndex = DeviceParamInfo.indexOf(item.options, value);
                        }
                    } else if (item.type == 5) {
                        // Type 5 items without options keep the raw value with index 0. When their
                        // key is absent from the map, only the index is reset to 0 and
                        // currentValue is kept.
                        item.currentIndex = 0;
                        item.currentValue = value;
                    } else {
                        // Items with no options and any type other than 5 are read as ON/OFF text,
                        // and anything else gives -1.
                        item.currentIndex = value.equalsIgnoreCase("ON") ? 1 : value.equalsIgnoreCase("OFF") ? 0 : -1;
                    }
                } else {
                    if (item.type == 5) {
                        item.currentIndex = 0;
                    }
                }
            }
        }

        // update rear status
        String rearStatus = resMap.get("Camera.Menu.RearStarus".toLowerCase());
        // The rear-camera layout is refreshed only when the status key is present;
        // updateRearCameraStatus still returns early while the RTSP av layout is in use.
        if (!StringUtils.isEmpty(rearStatus)) {
            updateRearCameraStatus(device, resMap);
        }

        // The sp value is filled in and saved only once, while the device has none, so later
        // reports cannot change it.
        if (StringUtils.isEmpty(device.sp)) {
            String sp = resMap.get("Camera.Menu.sp".toLowerCase());
            if (!StringUtils.isEmpty(sp)) {
                device.sp = sp;
                DalterexSDK.getModule(CameraService.class).devDao.save(device);
            }
        }

        if (StringUtils.isEmpty(device.version)) {
            // This key lowercases to the same string as the firmware key read by updateDeviceInfo,
            // so it is the same map entry; here it fills the version only when none is stored yet.
            String ver = resMap.get("Camera.menu.FWversion".toLowerCase());
            if (!StringUtils.isEmpty(ver)) {
                device.version = SocUtils.cleanSsid(device, ver);
                DalterexSDK.getModule(CameraService.class).devDao.save(device);
            }
        }

        String charge = resMap.get("Camera.Menu.charge".toLowerCase());
        if (!StringUtils.isEmpty(charge)) {
            // The charge, regular-format and emergency-cycle flags are set from ON versus any
            // other text, and are left untouched when their key is absent.
            device.status.isCharging = charge.equalsIgnoreCase("ON");
        }

        String formatRegularly = resMap.get("Camera.Menu.FormatRegularly".toLowerCase());
        if (!StringUtils.isEmpty(formatRegularly)) {
            device.status.formatRegularly = formatRegularly.equalsIgnoreCase("ON");
        }

        String emerCycle = resMap.get("Camera.Menu.EmerCycleRec".toLowerCase());
        if (!StringUtils.isEmpty(emerCycle)) {
            device.status.emerCycleRec = emerCycle.equalsIgnoreCase("ON");
        }
    }

    /**
     * Passes the raw value of the Basic_Device_GetCapability command's property to SocUtils for
     * parsing. That command must be registered, because its entry is dereferenced without a null
     * check; a missing value is passed on as null.
     */
    public void updateCapability(Device device, final Map<String, String> resMap) {
        Map<String, CommandEntry> commandMap = device.cmdMap.getCommands();
        CommandEntry cmd = commandMap.get(AbsApi.Basic_Device_GetCapability.name());

        String capability = resMap.get(cmd.property.toLowerCase());
        SocUtils.parseCapability(device, capability);
    }

    /**
     * Parses the realtime GPS value into a GpsFix chained to lastGpsFix and posts status and
     * position messages. An empty value sets the response code to -1 so the caller can treat the
     * poll as failed; if the command itself is not registered, nothing happens.
     */
    public void updateRealtimeGps(Device device, final Map<String, String> resMap, final ApiResponse response) {
        Map<String, CommandEntry> commandMap = device.cmdMap.getCommands();
        CommandEntry cmd = commandMap.get(AbsApi.DEV_GET_REALTIME_GPS_POS.name());

        if (cmd != null && !StringUtils.isEmpty(cmd.property)) {
            String gpsFix = resMap.get(cmd.property.toLowerCase());
            if (!StringUtils.isEmpty(gpsFix)) {
                GpsFix fix = new GpsFix(gpsFix, lastGpsFix);
                if (fix.isValid()) {
                    // -99 marks a GPS status that has not been set yet. The first valid fix
                    // records its status and posts the initial-status message; because the stored
                    // status now equals the fix, the change message below is not posted for that
                    // same fix.
                    if (device.status.gpsStatus == -99) {
                        device.status.gpsStatus = fix.gpsStatus;
                        EventBus.getDefault().post(new CameraEBusMsg<Integer>(589831, device.status.gpsStatus));
                    }
                    // Later fixes post the change message only when the status differs from the
                    // stored one.
                    if (device.status.gpsStatus != fix.gpsStatus) {
                        device.status.gpsStatus = fix.gpsStatus;
                        EventBus.getDefault().post(new CameraEBusMsg<GpsFix>(265731, fix));
                    }
                    // Only fixes accepted by FixFilter become lastGpsFix and are published as
                    // positions; rejected fixes can still update the GPS status above.
                    if (FixFilter.accept(fix)) {
                        lastGpsFix = fix;
                        EventBus.getDefault().post(new CameraEBusMsg<GpsFix>(265729, fix));
                    }
                }
            } else {
                response.code = -1;
            }
        }
    }

    /**
     * Copies the version, GPS, customer, speed-camera and radar fields from the map through the
     * Device setters, skipping empty values. It saves the device at the end of every call, even
     * when nothing changed.
     */
    public void updateDeviceInfo(Device device, final Map<String, String> resMap) {

        String fwVersion = resMap.get("Camera.Menu.FWVersion".toLowerCase());
        String devid = resMap.get("Camera.Menu.devid".toLowerCase());
        String gpsid = resMap.get("Camera.Menu.gpsid".toLowerCase());
        String innerModel = resMap.get("Camera.Menu.CustomerId".toLowerCase());
        String innerVersion = resMap.get("Camera.Menu.CustomerVersion".toLowerCase());
        String edogModel = resMap.get("Camera.Menu.DataModel".toLowerCase());
        String edogVersion = resMap.get("Camera.Menu.DataVersion".toLowerCase());
        String radarModel = resMap.get("Camera.Menu.RadarModel".toLowerCase());
        String radarVersion = resMap.get("Camera.Menu.RadarVersion".toLowerCase());


        // 获得设备信息
        if (StringUtils.isEmpty(edogModel)) {
            // When the DataModel and DataVersion keys are empty, the SpeedCam keys fill the same
            // edog fields.
            edogModel = resMap.get("Camera.Menu.SpeedCamModel".toLowerCase());
        }
        if (StringUtils.isEmpty(edogVersion)) {
            edogVersion = resMap.get("Camera.Menu.SpeedCamVersion".toLowerCase());
        }

        if (!StringUtils.isEmpty(fwVersion)) {
            String version = SocUtils.cleanSsid(device, fwVersion);
            // The version is compared after SocUtils cleaning and set only when it differs,
            // ignoring case.
            if (!version.equalsIgnoreCase(device.version)) {
                device.setVersion(version);
            }
        }
        if (!StringUtils.isEmpty(gpsid)) {
            device.setGpsid(gpsid);
        }
        if (!StringUtils.isEmpty(innerModel)) {
            device.setInnerModel(innerModel);
        }
        if (!StringUtils.isEmpty(innerVersion)) {
            device.setInnerVersion(innerVersion);
        }
        if (!StringUtils.isEmpty(edogModel)) {
            device.setEdogModel(edogModel);
        }
        if (!StringUtils.isEmpty(edogVersion)) {
            device.setEdogVersion(edogVersion);
        }
        if (!StringUtils.isEmpty(radarModel)) {
            device.setRadarModel(radarModel);
        }
        if (!StringUtils.isEmpty(radarVersion)) {
            device.setRadarVersion(radarVersion);
        }
        DalterexSDK.getModule(CameraService.class).devDao.save(device);
    }

    /**
     * Updates the recording state and, for a device reporting a second channel in standby,
     * restores the camera-switch layout.
     */
    public void updateRecordStatus(Device device, final Map<String, String> resMap) {
        Map<String, CommandEntry> commandMap = device.cmdMap.getCommands();

        String record = resMap.get("Camera.Preview.MJPEG.status.record".toLowerCase());
        if (!StringUtils.isEmpty(record)) {
            // Only the exact word "Recording", ignoring case, counts as recording; any other
            // non-empty status stops the record info.
            if (record.equalsIgnoreCase("Recording")) {
                device.recordInfo.started();
            } else {
                device.recordInfo.stoped();
            }
        }

        // 如果有两路,恢复显示状态
        String ahdState = resMap.get("Camera.Preview.MJPEG.status.ahd_one".toLowerCase());
        // A standby second channel selects camera 0 when no selection exists, and fills the names
        // and two-of-three online flags from the Media_Play_SwitchCamera command only while no
        // names are set. In that case the command must be registered.
        if ("Standby".equalsIgnoreCase(ahdState)) {
            DeviceParamInfo params = device.params;
            if (params.camNumIndex == -1) {
                params.camNumIndex = 0;
            }
            if (params.camNumOptions == null) {
                CommandEntry camNumCommandEntry = commandMap.get(AbsApi.Media_Play_SwitchCamera.name());
                params.camNumOptions = camNumCommandEntry.options;
                device.params.camOnlineOptions = new boolean[]{true, true, false};
            }
        }
    }

    /**
     * Resolves the SD-card state and capacity from the map and posts whether the card can work
     * when the state changes.
     */
    public void updateSdcardStatus(Device device, final Map<String, String> resMap) {
        Map<String, CommandEntry> commandMap = device.cmdMap.getCommands();

        String cardStatus = null;
        // The status is taken from the first non-empty source in this order: the
        // DEV_SDCARD_STATUS_QUERY1 property, CardInfo.CardStatus, CardInfo, then the
        // DEV_SDCARD_STATUS_QUERY property.
        CommandEntry cmdEntry2 = commandMap.get(AbsApi.DEV_SDCARD_STATUS_QUERY1.name());
        if (cmdEntry2 != null) {
            cardStatus = resMap.get(cmdEntry2.property.toLowerCase());
        }
        if (StringUtils.isEmpty(cardStatus)) {
            cardStatus = resMap.get("Camera.Menu.CardInfo.CardStatus".toLowerCase());
        }
        if (StringUtils.isEmpty(cardStatus)) {
            cardStatus = resMap.get("Camera.Menu.CardInfo".toLowerCase());
        }
        if (StringUtils.isEmpty(cardStatus)) {
            CommandEntry cmdEntry = commandMap.get(AbsApi.DEV_SDCARD_STATUS_QUERY.name());
            if (cmdEntry != null) {
                cardStatus = resMap.get(cmdEntry.property.toLowerCase());
            }
        }
        int oldState = device.status.sdcardState;
        if (!StringUtils.isEmpty(cardStatus)) {
            // "on", "ready" and "NORMAL", compared ignoring case, mean the card is ready.
            if (cardStatus.equalsIgnoreCase("on")
                    || cardStatus.equalsIgnoreCase("ready")
                    || cardStatus.equalsIgnoreCase("NORMAL")
                    || cardStatus.equalsIgnoreCase("READY")) {
                device.status.sdcardState = DeviceStatus.SDCARD_INIT_OK;
            } else {
                if (cardStatus.equalsIgnoreCase("FORMAT_ING")) {
                    device.status.sdcardState = DeviceStatus.SDCARD_FORMATING;
                } else {
                    // Any other non-empty status except FORMAT_ING is stored as 99. An empty
                    // status leaves the state unchanged.
                    device.status.sdcardState = 99;
                }
            }
        }

        String total = resMap.get("Camera.Menu.CardInfo.LifeTimeTotal".toLowerCase());
        String free = resMap.get("Camera.Menu.CardInfo.RemainLifeTime".toLowerCase());
        // The lifetime pair is used only when both values are present; otherwise the total/remain
        // pair is used, and nothing is computed unless both of its values are present too.
        if (StringUtils.isEmpty(total) || StringUtils.isEmpty(free)) {
            total = resMap.get("Camera.Menu.CardInfo.total".toLowerCase());
            free = resMap.get("Camera.Menu.CardInfo.remain".toLowerCase());
        }

        if (!StringUtils.isEmpty(total) && !StringUtils.isEmpty(free)) {
            try {
                // Each value ends in a unit letter: M means mebibytes, and any other letter is
                // taken as gibibytes. "512M" gives 536870912 bytes and "32G" gives 34359738368.
                // The free space is converted the same way.
                final String unit_size = total.substring(total.length() - 1);
                final String sdTotalStr = total.substring(0, total.length() - 1);
                float size = Float.valueOf(sdTotalStr);
                device.sdCapacity = (long) (size * (unit_size.equalsIgnoreCase("M") ? 1024 * 1024 : 1024 * 1024 * 1024));
                final String unit_free = free.substring(free.length() - 1);
                final String sdFreeStr = free.substring(0, free.length() - 1);
                float sdFree = Float.valueOf(sdFreeStr);

                device.params.sdFree = (long) (sdFree * (unit_free.equalsIgnoreCase("M") ? 1024 * 1024 : 1024 * 1024 * 1024));
                // A capacity that parses marks the card ready, even if the status text said
                // otherwise. A parse failure is swallowed and leaves the earlier capacity, free
                // space and state in place.
                device.status.sdcardState = DeviceStatus.SDCARD_INIT_OK;
            } catch (Exception e) {
            }
        }


        // The change message compares against the state before both steps, so one message covers a
        // change from the status text, the capacity parse, or both.
        if (oldState != device.status.sdcardState) {
            EventBus.getDefault().post(new CameraEBusMsg<Boolean>(589832, device.status.isSDCanWork()));
        }
    }

    /**
     * Builds the record-resolution options from the dash-separated value of the capability
     * command's property; that command must be registered.
     */
    public void parseRecordResolutions(Device device, final Map<String, String> resMap) {
        Map<String, CommandEntry> commandMap = device.cmdMap.getCommands();
        CommandEntry cmd = commandMap.get(AbsApi.Config_Video_RecordResolution_Capability.name());

        // 取得录像规格设定
        String resolution = resMap.get(cmd.property.toLowerCase());
        // 填充规格设定
        if (!StringUtils.isEmpty(resolution)) {
            // "1080P-720P" gives two options with index 0 and 1.
            String[] resolutionArray = resolution.split("-");

            List<DeviceParamInfo.RecordResolutionInfo> newResolutionList = new ArrayList<>();
            for (int i = 0; i < resolutionArray.length; i++) {
                if (StringUtils.isEmpty(resolutionArray[i])) {
                    continue;
                }
                DeviceParamInfo.RecordResolutionInfo resolutionInfo = new DeviceParamInfo.RecordResolutionInfo();
                resolutionInfo.name = resolutionArray[i];
                // Each option keeps its position in the split array, so with "A--B" option B gets
                // index 2, and the label array still holds the empty middle entry.
                resolutionInfo.index = i;
                newResolutionList.add(resolutionInfo);
            }
            device.params.videoGraphicQCOptions = newResolutionList;
            // The labels are the raw split array, empty entries included; the options list skips
            // them.
            device.params.videoGraphicQCLabels = resolutionArray;
        }
    }

    /**
     * Selects the record resolution whose name equals the reported value, ignoring case. When
     * nothing matches, the previous selection is kept; when there was none, the first option is
     * used except on the platform excluded below. An empty or unparsed option list leaves the
     * selection untouched.
     */
    public void selectVideoGraphicQc(Device device, String value, DeviceParamInfo info) {
        List<DeviceParamInfo.RecordResolutionInfo> resolutions = info.videoGraphicQCOptions;
        if (resolutions == null || resolutions.isEmpty()) {
            return;
        }

        for (int i = 0; i < info.videoGraphicQCOptions.size(); i++) {
            DeviceParamInfo.RecordResolutionInfo resolutionInfo = info.videoGraphicQCOptions.get(i);
            Logger.w("MStarDeviceMsgHelper", "resolutionInfo.name:" + resolutionInfo.name);
            if (resolutionInfo.name.equalsIgnoreCase(value)) {
                info.videoGraphicQC = resolutionInfo;
                break;
            }
        }

        // On the excluded platform an unmatched value can leave videoGraphicQC null.
        if (!OemUtils.isPlatformIn(device, "APICAL")) {
            if (info.videoGraphicQC == null) {
                info.videoGraphicQC = info.videoGraphicQCOptions.get(0);
            }
        }
    }

    /**
     * Maps a lens index to the position code stored on remote files and used in their name suffix:
     * 0 gives 1, 1 gives 2, 2 gives 5 and 3 gives 6. Any other index gives 0.
     */
    public static int cameraPosition(int index) {
        int postion = 0;
        switch (index) {
            case 0:
                postion = 1;
                break;
            case 1:
                postion = 2;
                break;
            case 2:
                postion = 5;
                break;
            case 3:
                postion = 6;
                break;
        }
        return postion;
    }
}
