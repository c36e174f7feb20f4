/*
 * Turns a camera's XML file listing into remote file records and hands them to the album service.
 * parseFileList walks each File element, reads its child fields into per-entry locals, and builds
 * a video or image record from them. Videos go into an emergency, timelapse or normal group using
 * isEmergencyFile, and on two-camera devices isRearCameraFile sets which lens each file came from.
 * Along the way it sums the space the entries use to refresh the device's SD usage and capacity,
 * then sorts all four lists and passes them on in one call.
 */
package app.camera.filelist;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.transport.model.XmlResponse;

import app.detect.SocUtils;

import app.util.StringUtils;
import app.util.UrlUtils;
import app.bytes.FileUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoteFileListParser {

    /**
     * Returns without notifying the album service when the body holds the not-found text or no XML
     * document was parsed; otherwise the four lists passed on may be empty but are never null.
     */
    public void parseFileList(ApiResponse apiResponse) {
        Device deviceInfo = (Device) apiResponse.device;
        if (apiResponse.body.contains("Page Not found")) {
            return;
        }

        Document doc = ((XmlResponse) apiResponse).document;
        if (doc == null) {
            return;
        }

        NodeList nodes = doc.getElementsByTagName("File");
        List<RemoteFile> emergencyRemoteFiles = new LinkedList<>();
        List<RemoteFile> normalRemoteFiles = new LinkedList<>();
        List<RemoteFile> remoteImgFiles = new LinkedList<>();
        List<RemoteFile> remoteTimelapseFiles = new LinkedList<>();

        // These are declared outside the loop but reset at the start of every entry, so a field
        // missing from one entry never carries over the previous entry's value.
        String fileRemoteUrl = "";
        String fileThumRemoteUrl = "";
        String fileRemoteOrginUrl = "";
        String name = "";
        long totalUsed = 0;

        DateFormat mDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyyMMddHHmmss");
        for (int i = 0; i < nodes.getLength(); i++) {
            Node item = nodes.item(i);
            NodeList childNodes = item.getChildNodes();
            long fileTime = 0l;
            long fileSize = 0l;
            boolean isLock = false;
            long timeStart = 0, timeStop = 0;
            name = "";
            fileRemoteUrl = "";
            fileThumRemoteUrl = "";
            fileRemoteOrginUrl = "";

            for (int j = 0; j < childNodes.getLength(); j++) {
                Node node = childNodes.item(j);
                String nodeName = node.getNodeName();
                if (nodeName.equalsIgnoreCase("NAME")) {
                    name = node.getTextContent();
                } else if (nodeName.equalsIgnoreCase("FPATH")) {
                    String path = node.getTextContent();
                    // The untouched text is kept as the original URL. The usable URL drops
                    // everything up to the first colon and flips backslashes, e.g.
                    // A:\DCIM\MOVIE\x.MP4 becomes /DCIM/MOVIE/x.MP4; a colon at index 0 is not
                    // stripped.
                    fileRemoteOrginUrl = node.getTextContent();
                    int index = path.indexOf(":");
                    if (index > 0) {
                        fileRemoteUrl = path.substring(index + 1).replace("\\", "/");
                    } else {
                        fileRemoteUrl = path.replace("\\", "/");
                    }
                } else if (nodeName.equalsIgnoreCase("THUMBNAIL")) {
                    String path = node.getTextContent();
                    int index = path.indexOf(":");
                    if (index > 0) {
                        fileThumRemoteUrl = path.substring(index + 1).replace("\\", "/");
                    } else {
                        fileThumRemoteUrl = path.replace("\\", "/");
                    }
                } else if (nodeName.equalsIgnoreCase("SIZE")) {
                    // A non-numeric size throws out of the whole method, since only the time
                    // fields are wrapped in try.
                    fileSize = Long.valueOf(node.getTextContent());
                } else if (nodeName.equalsIgnoreCase("ATTR")) {
                    String attrStr = node.getTextContent();
                    // ATTR is hex and only bit 0 matters: "21" is 33, so the file is locked, while
                    // "20" is 32 and is not.
                    int attr = Integer.valueOf(attrStr, 16);
                    isLock = (attr & 1) == 1;
                } else if (nodeName.equalsIgnoreCase("TIME")) {
                    // An unparseable or empty time leaves fileTime at 0, which triggers the
                    // file-name fallback below.
                    try {
                        String str = node.getTextContent();
                        if (!StringUtils.isEmpty(str))
                            fileTime = mDateFormat.parse(str).getTime();
                    } catch (Exception e) {
                    }
                } else if (nodeName.equalsIgnoreCase("TIME_START")) {
                    try {
                        String str = node.getTextContent();
                        if (!StringUtils.isEmpty(str)) {
                            // TIME_START also overwrites fileTime, so whichever of TIME and
                            // TIME_START comes later in the entry decides fileTime; timeStart is
                            // kept on its own.
                            fileTime = mDateFormat.parse(str).getTime();
                            timeStart = fileTime;
                        }
                    } catch (Exception e) {
                    }
                } else if (nodeName.equalsIgnoreCase("TIME_STOP")) {
                    try {
                        String str = node.getTextContent();
                        if (!StringUtils.isEmpty(str))
                            timeStop = mDateFormat.parse(str).getTime();
                    } catch (Exception e) {
                    }
                }
            }

            // Entries without a name are dropped entirely and are not counted in totalUsed.
            if (!StringUtils.isEmpty(name)) {
                if (fileTime == 0) {
                    // some devices leave the time item of a file list entry empty; use the time in the file name
                    fileTime = SocUtils.parseTimestamp(name, dateFormat3);
                }
                // Each sized file adds a fixed 4096 on top of its size, e.g. a 1000-byte file adds
                // 5096.
                if (fileSize > 0) {
                    // 512 * 8
                    totalUsed += (fileSize + 512 * 8);
                }
                if (FileUtils.isVideo(name)) {
                    RemoteVideo f = new RemoteVideo();
                    f.createTime = fileTime;
                    f.fileSize = fileSize;
                    f.name = name;
                    f.remoteUrl = fileRemoteUrl;
                    f.remoteOrginUrl = fileRemoteOrginUrl;
                    f.thumbnailRemotePath = fileThumRemoteUrl;
                    // startTime is in seconds and is taken before the timeStart override below, so
                    // it reflects fileTime.
                    f.startTime = f.createTime / 1000;
                    if (timeStart > 0) {
                        f.createTime= timeStart;
                        if (timeStop > 0) {
                            // Duration is in milliseconds and is set only when both start and stop
                            // parsed to a positive time.
                            f.duration = timeStop - timeStart;
                        }
                    }
                    // Position 2 marks the rear camera and 1 the front; on single-camera devices
                    // the field is left at its default.
                    if (deviceInfo.isDoubleCam()) {
                        f.postion = isRearCameraFile(deviceInfo, f.name, f.remoteUrl) ? 2 : 1;
                    }

                    // The emergency check runs first, so an emergency file is never also placed in
                    // the timelapse list. Normal files keep their default makeType.
                    if (isEmergencyFile(deviceInfo, f.remoteUrl, isLock)) {
                        f.makeType = 1;
                        emergencyRemoteFiles.add(f);
                    } else if (f.remoteUrl != null && (f.remoteUrl.contains("MOVIE_TL")||f.remoteUrl.toLowerCase().contains("parking") || f.remoteUrl.contains("24HOUR") || f.remoteUrl.contains("_T"))) {
                        f.makeType = 8;
                        remoteTimelapseFiles.add(f);
                    } else {
                        normalRemoteFiles.add(f);
                    }
                } else {
                    // Any named file that is not a video becomes an image; images get no duration,
                    // no thumbnail path and no grouping.
                    RemoteFile f = new RemoteImage();
                    f.createTime = fileTime;
                    f.fileSize = fileSize;
                    f.name = name;
                    f.remoteUrl = fileRemoteUrl;
                    f.remoteOrginUrl = fileRemoteOrginUrl;
                    if (timeStart > 0) {
                        f.createTime= timeStart;
                    }
                    if (deviceInfo.isDoubleCam()) {
                        f.postion = isRearCameraFile(deviceInfo, f.name, f.remoteUrl) ? 2 : 1;
                    }
                    remoteImgFiles.add(f);
                }
            }
        }
        // Each list is ordered by RemoteFile's natural ordering.
        Collections.sort(remoteImgFiles);
        Collections.sort(normalRemoteFiles);
        Collections.sort(emergencyRemoteFiles);
        Collections.sort(remoteTimelapseFiles);

        // Usage and capacity are left as they were when no entry had a positive size.
        if (totalUsed > 0) {
            deviceInfo.params.sdUsed = totalUsed;
            // Capacity is rebuilt from the used total plus the free space the device last
            // reported, then passed through UrlUtils.normalizeCapacity.
            long capacity = UrlUtils.normalizeCapacity(totalUsed + deviceInfo.params.sdFree);
            // The device record is persisted only when the capacity actually changed.
            if (deviceInfo.sdCapacity != capacity) {
                deviceInfo.sdCapacity = capacity;
                DalterexSDK.getModule(CameraService.class).devDao.updateSdCapacity(deviceInfo);
            }
        }
        AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
        albumService.remoteResService.remoteFileListChanged(remoteImgFiles, normalRemoteFiles, emergencyRemoteFiles, remoteTimelapseFiles);
    }

    /**
     * A path containing RO, EMR or SOS (case-sensitive) is an emergency file even when it is not
     * locked. Otherwise the lock bit decides, except for the one brand handled below.
     */
    public final boolean isEmergencyFile(Device deviceInfo, String remotePath, boolean isLock) {
        if (!StringUtils.isEmpty(remotePath)) {
            if (remotePath.contains("RO") || remotePath.contains("EMR") || remotePath.contains("SOS")) {
                return true;
            }
        }
        // devices of this brand have no emergency recordings; their locked files are normal files
        if (!StringUtils.isEmpty(deviceInfo.brand) && deviceInfo.brand.equals("WJC")) {
            return false;
        }
        return isLock;
    }

    /**
     * Both strings are lowercased first, so the markers match in any case. The one special model
     * and brand pair is judged only by an "e." in the name; every other device uses the "b." and
     * "b_t." name markers or the rear, emr_e and movie_e path markers.
     */
    public final boolean isRearCameraFile(Device deviceInfo, String fileName, String fileRemoteUrl) {
        fileName = fileName.toLowerCase();
        fileRemoteUrl = fileRemoteUrl.toLowerCase();
        String model = deviceInfo.getModel();
        String brand = deviceInfo.getBrand();

        if (!StringUtils.isEmpty(model) && !StringUtils.isEmpty(brand)) {
            if (model.equals("E88") && brand.equals("WJC")) {
                return fileName.contains("e.");
            }
        }
        return fileName.contains("b.") || fileName.contains("b_t.") || fileRemoteUrl.contains("_rear")
                || fileRemoteUrl.contains("emr_e") || fileRemoteUrl.contains("movie_e");
    }

    /**
     * Returns the raw FPATH text, including any drive prefix and backslashes.
     */
    public String getRemoteOrginUrl(RemoteFile remoteFile) {
        return remoteFile.remoteOrginUrl;
    }
}
