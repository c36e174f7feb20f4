package app.nello;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.io.IOException;

import app.download.Downloader;
import app.bytes.Logger;

public class NelloUtils {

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

    public static boolean isOnRealDevice(Device dev) {
        return dev.devApiType == 4 && DalterexSDK.appMode == AppMode.onreal;
    }
}
