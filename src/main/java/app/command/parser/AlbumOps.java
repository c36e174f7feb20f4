package app.command.parser;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the HiSilicon album replies (var key="value"; lines, as a values map): the folder list,
 * a folder's file list and one file's info.
 */
public class AlbumOps {

    /**
     * The file the last file-info reply described.
     */
    public RemoteFile fileInfo;

    /**
     * Each value of the folder-list reply names a folder (several may be comma separated); a
     * folder not yet known starts with a count of 0 until its count is asked for.
     */
    public void parseFolderList(Device device, Map<String, String> values) {
        for (String value : values.values()) {
            if (value == null) {
                continue;
            }
            for (String folder : value.split(",")) {
                folder = folder.trim();
                if (folder.isEmpty() || isNumber(folder)) {
                    continue;
                }
                if (!device.fileFolderCountMap.containsKey(folder)) {
                    device.fileFolderCountMap.put(folder, 0);
                }
            }
        }
    }

    /**
     * Each value of a file-list reply that is a file path (several may be separated by ';' or ',')
     * becomes a remote file of the folder's bucket: "image" for photo folders, "urgent" for
     * emergency folders, "video" otherwise. Files are added in name order. A remote path is kept
     * without its leading "/", which CameraRouter puts before it.
     */
    public void parseFileList(Device device, String folder, Map<String, String> values, Map<String, List<RemoteFile>> folderMap) {
        if (values == null) {
            return;
        }
        List<String> paths = new ArrayList<>();
        for (String value : values.values()) {
            if (value == null) {
                continue;
            }
            for (String path : value.split("[;,]")) {
                path = path.trim();
                if (isFilePath(path)) {
                    paths.add(path);
                }
            }
        }
        Collections.sort(paths);
        String bucket = bucketOf(folder);
        List<RemoteFile> list = folderMap.get(bucket);
        if (list == null) {
            list = new ArrayList<>();
            folderMap.put(bucket, list);
        }
        for (String path : paths) {
            RemoteFile file = "image".equals(bucket) ? new RemoteImage() : new RemoteVideo();
            file.remoteUrl = path.startsWith("/") ? path.substring(1) : path;
            file.name = nameOf(path);
            list.add(file);
        }
    }

    /**
     * The reply to a file-info query: path, size (bytes) and, for a video, duration (seconds).
     */
    public void parseFileInfo(Device device, Map<String, String> values) {
        String path = values.get("name");
        if (path == null) {
            path = values.get("path");
        }
        if (path == null) {
            return;
        }
        RemoteFile file = isImage(path) ? new RemoteImage() : new RemoteVideo();
        file.remoteUrl = path.startsWith("/") ? path.substring(1) : path;
        file.name = nameOf(path);
        file.fileSize = toLong(values.get("size"));
        if (file instanceof RemoteVideo) {
            ((RemoteVideo) file).duration = toLong(values.get("duration"));
        }
        fileInfo = file;
    }

    /**
     * Every file was deleted: each folder is empty.
     */
    public void onDeleteAll(Device device) {
        for (Map.Entry<String, Integer> entry : device.fileFolderCountMap.entrySet()) {
            entry.setValue(0);
        }
    }

    private static String bucketOf(String folder) {
        String f = folder == null ? "" : folder.toLowerCase();
        if (f.contains("photo") || f.contains("pic") || f.contains("image")) {
            return "image";
        }
        if (f.contains("emr") || f.contains("urgent") || f.contains("event") || f.contains("lock")) {
            return "urgent";
        }
        return "video";
    }

    private static boolean isFilePath(String s) {
        int slash = s.lastIndexOf('/');
        int dot = s.lastIndexOf('.');
        return dot > slash + 1 && dot < s.length() - 1;
    }

    private static boolean isImage(String path) {
        String p = path.toLowerCase();
        return p.endsWith(".jpg") || p.endsWith(".jpeg") || p.endsWith(".png");
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static boolean isNumber(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static long toLong(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
