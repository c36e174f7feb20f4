package com.dalterex.app.core.modules.album.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;
import java.io.Serializable;

import app.bytes.FileUtils;

/**
 * A file on the camera's SD card, as the album lists it. Thumbnails are kept in the device
 * thumbnail folder; a download lands in the user folder under the file's own name.
 */
public abstract class RemoteFile implements Serializable, Comparable<RemoteFile> {

    /** 1 image, 2 video */
    public int mediaType;
    public String name;
    /** the file's path or URL on the camera */
    public String remoteUrl;
    /** the camera's original path of the file, when the list gives one apart from remoteUrl */
    public String remoteOrginUrl;
    public String thumbnailRemotePath;
    public String thumbnailBigLocalPath;
    /** the file's index in the camera's list, for cameras that address files by number */
    public int index;
    public long createTime;
    public long fileSize;
    /** VBaseFile.MAKE_TYPE_*: 1 locked, 8 parking or time-lapse ... */
    public int makeType;
    /** 1 front, 2 rear camera; 0 for a single camera */
    public int postion;

    /** 0 none, 1 waiting, 2 downloading, 3 stopped, 4 done, 5 failed */
    public int downStatus;
    public long downedSize;
    /** where the download ends up; set by getDownloadDestPath */
    public String downloadPath;
    /** the album's record of the downloaded copy */
    public VBaseFile localFile;

    /** the date text and group of the list */
    public String datetime;
    public int section;

    public String getSavedPath() {
        String dir = mediaType == 1 ? StorageMgr.USER_IMG_PATH : StorageMgr.USER_VIDEO_PATH;
        return dir + name;
    }

    /**
     * The saved path of the copy converted to MP4.
     */
    public String getConvertSavedPath() {
        return FileUtils.removeExtension(getSavedPath()) + ".mp4";
    }

    /**
     * The path the download is written to; it is remembered in downloadPath.
     */
    public String getDownloadDestPath() {
        if (downloadPath == null) {
            downloadPath = getSavedPath();
        }
        return downloadPath;
    }

    public boolean isDownloaded() {
        return localFile != null && localFile.isDownloaded();
    }

    /**
     * The downloaded copy was deleted on the phone.
     */
    public void localDeleted() {
        localFile = null;
        downStatus = 0;
    }

    public String getThumbnailLocalPath() {
        return StorageMgr.DEV_IMG_THUMB_PATH + thumbKey() + "_thumb.jpg";
    }

    public boolean isThumbnailExists() {
        return new File(getThumbnailLocalPath()).exists();
    }

    public String getBigThumbnailLocalPath() {
        if (thumbnailBigLocalPath == null) {
            thumbnailBigLocalPath = StorageMgr.DEV_IMG_THUMB_PATH + thumbKey() + "_big.jpg";
        }
        return thumbnailBigLocalPath;
    }

    public boolean isThumbnailBigExists() {
        return new File(getBigThumbnailLocalPath()).exists();
    }

    /**
     * A big picture of the file is at hand: the big thumbnail or the downloaded file.
     */
    public boolean isSomeThumbnailBigExists() {
        return isThumbnailBigExists() || isDownloaded();
    }

    /**
     * Copies the camera thumbnail to the thumbnail of the downloaded copy.
     */
    public boolean copyThumbToLocalFile() {
        if (!isThumbnailExists()) {
            return false;
        }
        return FileUtils.copyFile(getThumbnailLocalPath(), VBaseFile.getThumbnailPath(getDownloadDestPath()));
    }

    /**
     * The thumbnail name: the file name without extension, or the remote path's when the list
     * gave no name.
     */
    private String thumbKey() {
        String src = name != null && !name.isEmpty() ? name : remoteUrl;
        return FileUtils.getNameWithoutExt(src);
    }

    /**
     * The same file on the camera: the same remote path.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        RemoteFile that = (RemoteFile) o;
        return remoteUrl != null && remoteUrl.equals(that.remoteUrl);
    }

    @Override
    public int hashCode() {
        return remoteUrl != null ? remoteUrl.hashCode() : 0;
    }

    /**
     * Newest first.
     */
    @Override
    public int compareTo(RemoteFile file) {
        return Long.compare(file.createTime, createTime);
    }
}
