/*
 * Helpers for device files and commands: a filename test for thumbnails, removal of a command from
 * a command map by its AbsApi name, a check for one device type under some app modes, and a
 * thumbnail download that keeps the file only when it is larger than 1000 bytes.
 */
package app.camera.mstar;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import app.bytes.Logger;
import app.download.Downloader;
import app.menu.CommandEntry;
import app.menu.MenuManager;
import app.mode.OemUtils;
import app.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class MStarUtils {

	/**
	 * 从设备上获取到的视频缩率图的命名规则
	 * 
	 */
	public static boolean isThumbnailFile(String filename) {
		if (StringUtils.isEmpty(filename)) {
			return false;
		}
		// Matches anywhere in the name, so "A_T.JPG" counts as a thumbnail.
		return filename.contains("_T.");
	}

    public static void removeCommand(Map<String,CommandEntry> cmdMap , AbsApi cmd){
        cmdMap.remove(cmd.name());
    }

    public static boolean isGomotoDevice(Device device){
        if(device.devType == 2 && OemUtils.isAppMode(AppMode.gomotoplus, AppMode.mufuvideo, AppMode.gomoto)){
            return true;
        }
        return false;
    }

	/**
	 * 下载远程的视频缩率图
	 * 
	 */
	public static boolean downloadThumbnail(Device device, RemoteFile file) {
		// The cast requires device.cmdMap to be a MenuManager.
		MenuManager m = (MenuManager) device.cmdMap;
		
		String url = m.thumbUrl(file, device);
		
		// In these modes, files with media type 1 use their own remote URL instead of the menu's
		// thumbnail path.
		if(OemUtils.isAppMode(AppMode.mufuvideo, AppMode.gomotoplus, AppMode.gomoto)
				&& file.mediaType == 1){
			url = file.remoteUrl;
		}
		// Only a non-empty path gets the device address prefix.
		if(!StringUtils.isEmpty(url)){
			url = "http://" + device.ipAddrStr + url;
		}

		Downloader dl = new Downloader();
		try {
			File localFile = new File(file.getThumbnailLocalPath());
			dl.download(url, localFile, null, false);
			// A file of 1000 bytes or less counts as a failure and is deleted, so a short reply is
			// not kept as a thumbnail.
			if (localFile.exists() && localFile.length() > 1000) {
				return true;
			} else {
				if (localFile.exists()) {
					localFile.delete();
				}
			}
		} catch (IOException e) {
            Logger.error("MStarUtils", e);
		}

		return false;
	}
}
