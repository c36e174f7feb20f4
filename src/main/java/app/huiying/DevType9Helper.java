package app.huiying;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.libs.transport.model.ApiJsonResponse;
import com.dalterex.libs.transport.model.ApiResponse;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

import app.api.ApiCommandMap;
import app.bytes.FileUtils;
import app.detect.BaseMenu;
import app.detect.SocCameraDetector;
import app.detect.SocConstants;
import app.detect.SocDetectInfo;
import app.transport.parser.HttpCallback;
import app.util.StringUtils;

/**
 * Helpers of the Huiying family (devType 9): its command table, the device info read while
 * detecting, and the file lists its HTTP commands (/?cmd=NNN) answer with.
 */
public class DevType9Helper {

    /** File list types, as the album list commands pass them (201&type=N). */
    public static final int LIST_VIDEO = 0;
    public static final int LIST_EVENT = 1;
    public static final int LIST_PHOTO = 3;
    public static final int LIST_PARK = 4;

    /**
     * The family's command table, loaded for the device.
     */
    public static BaseMenu createCmdMap(Device device) {
        ApiCommandMap cmdMap = new ApiCommandMap();
        cmdMap.load(device);
        return cmdMap;
    }

    /**
     * Adds what the device tells about itself (cmd 305, a JSON object) to the detected info:
     * firmware version, model, brand, sp and uuid. Missing or empty fields, or a failed request,
     * leave the info as it was.
     */
    public static SocDetectInfo completeDeviceInfo(String host, SocDetectInfo info, HttpCallback callback) {
        String url = "http://" + host + SocConstants.HTTP_URL_PRE_HUIYING + "305";
        ApiResponse response = SocCameraDetector.request(url, callback);
        if (response instanceof ApiJsonResponse && response.isSuccess()) {
            JSONObject json = ((ApiJsonResponse) response).json;
            if (json != null) {
                String value = json.optString("softver");
                if (!StringUtils.isEmpty(value)) {
                    info.fwver = value;
                }
                value = json.optString("model");
                if (!StringUtils.isEmpty(value)) {
                    info.model = value;
                }
                value = json.optString("brand");
                if (!StringUtils.isEmpty(value)) {
                    info.brand = value;
                }
                value = json.optString("sp");
                if (!StringUtils.isEmpty(value)) {
                    info.sp = value;
                }
                value = json.optString("uuid");
                if (!StringUtils.isEmpty(value)) {
                    info.uuid = value;
                    info.bssid = value;
                }
            }
        }
        return info;
    }

    /**
     * Reads the files of a file-list reply into the album lists. The reply is a JSON object whose
     * "info" array holds one object per file: "path" (remote path), "name" (defaults to the file
     * name of the path), "size" (bytes), "time" (epoch seconds), "duration" (seconds, videos),
     * "thumb" (remote path of the thumbnail) and "type" (a LIST_* value; defaults to listType).
     * Photos go to images, event videos to urgent, parking videos to park, the rest to videos.
     * Entries without a path are skipped.
     *
     * @return the number of files read
     */
    public static int parseFileList(Device device, JSONObject reply, int listType, List<RemoteFile> images,
                                    List<RemoteFile> videos, List<RemoteFile> urgent, List<RemoteFile> park) {
        if (reply == null) {
            return 0;
        }
        JSONArray items = reply.optJSONArray("info");
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String path = item.optString("path");
            if (StringUtils.isEmpty(path)) {
                continue;
            }
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            int type = item.optInt("type", listType);
            long time = item.optLong("time", 0);
            RemoteFile file;
            if (type == LIST_PHOTO) {
                file = new RemoteImage();
                images.add(file);
            } else {
                RemoteVideo video = new RemoteVideo();
                video.startTime = time;
                video.duration = item.optLong("duration", 0);
                video.endTime = video.startTime + video.duration;
                if (type == LIST_EVENT) {
                    video.makeType = 1;
                    urgent.add(video);
                } else if (type == LIST_PARK) {
                    park.add(video);
                } else {
                    videos.add(video);
                }
                file = video;
            }
            file.remoteUrl = path;
            file.name = item.optString("name", FileUtils.getFileName(path));
            file.fileSize = item.optLong("size", 0);
            file.createTime = time * 1000;
            String thumb = item.optString("thumb");
            if (!StringUtils.isEmpty(thumb)) {
                file.thumbnailRemotePath = thumb;
            }
            if (device.isDoubleCam()) {
                // 1 front, 2 rear
                file.postion = item.optInt("cam", 0) == 0 ? 1 : 2;
            }
            count++;
        }
        return count;
    }
}
