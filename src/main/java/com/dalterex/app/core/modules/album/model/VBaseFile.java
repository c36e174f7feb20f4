/*
 * The album code treats a local image or video through this type. Each stored field is reached
 * through an abstract getter and setter that a subclass such as VImage implements. The base adds
 * what every file shares: sorting makeType codes into groups, building a thumbnail path from a
 * local file name, checking whether the local file is on disk, and a newest-first order. The list
 * date, section and deleted mark are plain fields that are not behind the abstract accessors.
 */
package com.dalterex.app.core.modules.album.model;

import app.bytes.FileUtils;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;
import java.io.Serializable;

/**
 * A local album file (image or video). The stored fields live in the subclasses; the date text,
 * section and deleted mark are only kept for the album list while the app runs.
 */
public abstract class VBaseFile implements Serializable, Comparable<VBaseFile> {
    /**
     * 缩略图宽高，大屏时由LocalResService放大
     */
    public static int THUMB_WIDTH = 160;
    /**
     * 160 by 90 is a 16:9 box. These are mutable statics, so a change applies to every thumbnail
     * made afterward by code that reads them, such as VImage.makeFileThumbnailAndDuration.
     */
    public static int THUMB_HEIGHT = 90;

    /**
     * 文件生成类型
     */
    public static final int MAKE_TYPE_WARN = 1;//紧急、加锁文件
    public static final int MAKE_TYPE_CAPTURE = 3;//抓拍
    public static final int MAKE_TYPE_EVENT = 5;//事件录像
    public static final int MAKE_TYPE_RECYCLE = 6;//循环录像
    public static final int MAKE_TYPE_PARK = 8;//停车、缩时录像

    //列表中显示的日期
    private String datetime;
    //列表中的分组序号
    private int section;
    //文件已被删除
    private boolean deleted = false;

    public static boolean isWarnFile(int makeType) {
        return makeType == MAKE_TYPE_WARN;
    }

    public static boolean isEventFile(int makeType) {
        // Capture (3) and event (5) recordings share one group, so makeType 3 and 5 both return
        // true.
        return makeType == MAKE_TYPE_CAPTURE || makeType == MAKE_TYPE_EVENT;
    }

    /**
     * 0 is a file whose type was never set, which is a plain loop recording.
     */
    public static boolean isRecycleFile(int makeType) {
        return makeType == 0 || makeType == MAKE_TYPE_RECYCLE;
    }

    public static boolean isParkFile(int makeType) {
        return makeType == MAKE_TYPE_PARK;
    }

    /**
     * 根据文件路径获取缩略图路径
     */
    public static String getThumbnailPath(String localUrl) {
        // Only the file name counts, with no folder and no extension: "/x/clip.mp4" gives
        // APP_IMG_THUMB_PATH + "clip_thumb.jpg". Files with the same base name in different
        // folders therefore map to the same thumbnail path. RemoteFile.copyThumbToLocalFile writes
        // to this path.
        return StorageMgr.APP_IMG_THUMB_PATH + FileUtils.getNameWithoutExt(new File(localUrl).getName()) + "_thumb.jpg";
    }

    public abstract Long getId();

    public abstract void setId(long id);

    public abstract String getLocalUrl();

    public abstract void setLocalUrl(String localUrl);

    public abstract String getRemoteUrl();

    public abstract void setRemoteUrl(String remoteUrl);

    public abstract String getName();

    public abstract void setName(String name);

    public abstract int getFileAttr();

    public abstract void setFileAttr(int fileAttr);

    public abstract long getFileSize();

    public abstract void setFileSize(long fileSize);

    public abstract String getLocation();

    public abstract void setLocation(String location);

    public abstract int getMakeType();

    public abstract void setMakeType(int makeType);

    public abstract int getMediaType();

    public abstract void setMediaType(int mediaType);

    public abstract int getPostion();

    public abstract void setPostion(int postion);

    public abstract String getLongitude();

    public abstract void setLongitude(String longitude);

    public abstract String getLatitude();

    public abstract void setLatitude(String latitude);

    public abstract long getCreateTime();

    public abstract void setCreateTime(long createTime);

    public abstract int getStatus();

    public abstract void setStatus(int status);

    public abstract String getThumbnailPath();

    public abstract void setThumbnailPath(String thumbnailPath);

    /**
     * 生成缩略图（视频另取时长），返回是否成功
     */
    public abstract Boolean makeFileThumbnailAndDuration();

    /**
     * 删除文件及缩略图
     */
    public abstract boolean delete();

    /**
     * 文件已在本地
     */
    public boolean isDownloaded() {
        String localUrl = getLocalUrl();
        // A null or empty path returns false without touching the disk. Otherwise the file's
        // existence decides, so an entry whose file was removed on the phone counts as not
        // downloaded. RemoteFile.isDownloaded relies on this result.
        return localUrl != null && !localUrl.isEmpty() && new File(localUrl).exists();
    }

    public String getDatetime() {
        // The list date text and section are set while the album list is grouped, for display
        // only.
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    //倒序排序，新文件在前
    @Override
    public int compareTo(VBaseFile file) {
        // The arguments are swapped so that larger times come first. With this at 200 and file at
        // 100, Long.compare(100, 200) is -1, so this sorts ahead. Equal times give 0, and
        // subclasses can break the tie.
        return Long.compare(file.getCreateTime(), getCreateTime());
    }
}
