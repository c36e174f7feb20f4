/*
 * Puts a thumbnail for a remote recording at its local thumbnail path, first by downloading the
 * image the device made and then by grabbing a frame from the video, both over HTTP on port 8082.
 */
package app.allwin;

import android.graphics.Bitmap;

import app.bytes.Logger;
import app.download.Downloader;
import app.util.ImageUtils;
import app.util.UrlUtils;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.io.IOException;

public class AllwinThumbnails {

    /**
     * The image URL is remoteUrl with its extension stripped plus "_ths.jpg"; true is returned as
     * soon as either source yields a file.
     */
    public static boolean downloadThumbnail(Device device, RemoteFile remoteFile) {
        // 先通过8082端口下载设备生成的缩略图,失败时再从远程视频中截取一帧
        String thsImgRemoteUrl = "http://" + device.ipAddrStr + ":8082" + UrlUtils.stripExtension(remoteFile.remoteUrl) + "_ths.jpg";

        Downloader downloader = new Downloader();
        File localThsFile = new File(remoteFile.getThumbnailLocalPath());
        try {
            downloader.download(thsImgRemoteUrl, localThsFile, null, false);
            // A file of 1000 bytes or less counts as a failed download and is deleted, so the
            // frame fallback runs.
            if (localThsFile.exists() && localThsFile.length() > 1000) {
                return true;
            } else {
                if (localThsFile.exists()) {
                    localThsFile.delete();
                }
            }
        } catch (IOException ioe) {
            Logger.error("AllwinUtils", ioe);
        }

        if (!localThsFile.exists()) {
            String urlDetail = "http://" + device.ipAddrStr + ":8082" + remoteFile.remoteUrl;
            Bitmap thsBitmap = ImageUtils.extractVideoFrame(urlDetail, 3);
            if (null != thsBitmap) {
                return ImageUtils.saveBitmapToFile(thsBitmap, remoteFile.getThumbnailLocalPath());
            }
        }

        // Reached when no frame could be taken either.
        return false;
    }

}
