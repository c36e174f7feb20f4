/*
 * Static helpers for this camera family: hex strings of bytes for logs and the device id,
 * thumbnail downloads over HTTP, the command map for the HTTP file-list calls, and parsing of list
 * replies into RemoteFile objects. A test of devApiType 4 together with app mode onreal is also
 * here. readFileList feeds NelloDeviceRouter's file lists, whose thumbnails fetchThumbnail later
 * downloads.
 */
package app.nello;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.libs.transport.model.ApiResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.bytes.FileUtils;
import app.detect.BaseMenu;
import app.download.Downloader;
import app.bytes.Logger;
import app.menu.CommandEntry;

public class NelloUtils {

    /**
     * Two upper-case hex digits per byte for bytes[offset, offset+len): {0x0A, 0xFF} gives "0AFF",
     * and len 0 gives an empty string.
     */
    public static String bytesToHexRange(byte[] bytes, int offset, int len) {
        int start = offset;
        String result = "";
        int i;

        for(i = start; i < offset + len; ++i) {
            String unit = Integer.toHexString(bytes[i] & 255);
            if (unit.length() == 1) {
                unit = "0" + unit;
            }

            result = result + unit.toUpperCase();
        }

        return result;
    }

    /**
     * Same as bytesToHexRange over the whole array but in lower case: {0x0A, 0xFF} gives "0aff".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();

        for(int i = 0; i < bytes.length; ++i) {
            String hex = Integer.toHexString(bytes[i] & 255);
            if (hex.length() < 2) {
                buffer.append(0);
            }

            buffer.append(hex);
        }

        return buffer.toString();
    }

    /**
     * Downloads from the camera's HTTP root plus thumbnailRemotePath. A result of 1000 bytes or
     * less counts as a failure and is deleted, so a 512-byte file returns false. An IOException is
     * logged and also gives false.
     */
    public static boolean fetchThumbnail(Device dev, RemoteFile rfile) {
        String urltext = "http://" + dev.ipAddrStr + rfile.thumbnailRemotePath;
        Downloader d = new Downloader();
        try {
            File thumbnailFile = new File(rfile.getThumbnailLocalPath());
            d.download(urltext, thumbnailFile, null, false);
            if (thumbnailFile.exists() && thumbnailFile.length() > 1000L) {
                return true;
            }

            if (thumbnailFile.exists()) {
                thumbnailFile.delete();
            }
        } catch (IOException e) {
            Logger.error("NelloUtils", e);
        }

        return false;
    }

    /**
     * The family's HTTP commands (/ini.htm?cmd=...): its lists of videos, event videos and photos.
     */
    public static BaseMenu createCmdMap() {
        BaseMenu menu = new BaseMenu();
        menu.getCommands().put(AbsApi.Album_Video_FileList.name(), new CommandEntry("listfile&type=video"));
        menu.getCommands().put(AbsApi.Album_Event_FileList.name(), new CommandEntry("listfile&type=event"));
        menu.getCommands().put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("listfile&type=photo"));
        return menu;
    }

    /**
     * The files of a list reply, one "key=path,bytes,epoch seconds,thumbnail path" line each (e.g.
     * "file0=/DCIM/MOVIE/20260101_100000.MP4,1048576,1767261600,/DCIM/MOVIE/20260101_100000.THM"):
     * photos as RemoteImage, the rest as RemoteVideo of makeType (5 for event videos, see
     * NelloDeviceRouter.deleteRemoteFile). A failed reply gives none.
     */
    public static List<RemoteFile> readFileList(ApiResponse rsp, boolean photos, int makeType) {
        List<RemoteFile> files = new ArrayList<>();
        if (!rsp.isSuccess() || rsp.values == null) {
            return files;
        }
        // Keys are ignored and files come in the map's iteration order. A value with fewer than
        // four fields, or a non-numeric size or time, throws rather than being skipped.
        for (String value : rsp.values.values()) {
            String[] parts = value.split(",");
            RemoteFile file = photos ? new RemoteImage() : new RemoteVideo();
            file.remoteUrl = parts[0];
            file.name = FileUtils.getFileName(parts[0]);
            file.fileSize = Long.parseLong(parts[1]);
            // Seconds become milliseconds: 1700000000 becomes 1700000000000.
            file.createTime = Long.parseLong(parts[2]) * 1000;
            file.thumbnailRemotePath = parts[3];
            file.makeType = makeType;
            files.add(file);
        }
        return files;
    }

    public static boolean isOnRealDevice(Device dev) {
        // True only for devApiType 4 while the app mode is onreal.
        return dev.devApiType == 4 && DalterexSDK.appMode == AppMode.onreal;
    }
}
