/*
 * Image entry in which each stored field is a plain field, either set one by one or all at once
 * through the full constructor. The thumbnail path is derived lazily from the name and kept once
 * set. makeFileThumbnailAndDuration decodes the local image scaled to the THUMB_WIDTH by
 * THUMB_HEIGHT box and saves it, and skips the work when that thumbnail file already exists.
 * delete removes the local file and the thumbnail. compareTo keeps the base's newest-first order
 * and uses the id as a tie-breaker.
 */
package com.dalterex.app.core.modules.album.model;

import android.graphics.Bitmap;
import android.text.TextUtils;

import app.bytes.FileUtils;
import app.util.ImageUtils;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;

/**
 * An image file entry; gps fields default to the zero placeholder strings until set.
 */
public class VImage extends VBaseFile {
    /**
     * Boxed, so it stays null until an id is assigned. compareTo skips the id tie-break while
     * either id is null.
     */
    private Long id;
    // 文件在本地的保存链接
    private String localUrl;
    // 文件在服务器上的链接
    private String remoteUrl;
    // 文件的名称
    private String name;
    // 文件的属性
    private int fileAttr;
    // 文件的大小
    private long fileSize;
    private int makeType;
    private boolean isDeleted = false;
    private int postion = 0;

    //文件的位置
    private String location;
    //文件的经度
    private String longitude = VVideo.NULL_LONGITUDE;
    //文件的纬度
    private String latitude = VVideo.NULL_LATITUDE;

    /**
     * 0 is the oldest possible time, so an entry with no time set sorts last in the newest-first
     * order.
     */
    private long createTime = 0;
    //缩略图路径
    private String thumbnailPath = "";

    /**
     * 1 is the image code, matching what RemoteImage sets.
     */
    private int mediaType = 1;

    private int status;

    public VImage() {
    }

    public VImage(Long id, String localUrl, String remoteUrl, String name, int fileAttr, long fileSize,
                  int makeType, int mediaType, boolean isDeleted, int postion, String location,
                  String longitude, String latitude, long createTime, String thumbnailPath, int status) {
        this.id = id;
        this.localUrl = localUrl;
        this.remoteUrl = remoteUrl;
        this.name = name;
        this.fileAttr = fileAttr;
        this.fileSize = fileSize;
        this.makeType = makeType;
        this.mediaType = mediaType;
        this.isDeleted = isDeleted;
        this.postion = postion;
        this.location = location;
        this.longitude = longitude;
        this.latitude = latitude;
        this.createTime = createTime;
        this.thumbnailPath = thumbnailPath;
        this.status = status;
    }

    /**
     * 删除文件及缩略图
     */
    @Override
    public boolean delete() {
        // Only the local file's deletion decides the result. The thumbnail is removed whenever a
        // path is set, whatever the first delete returned, and its own result is ignored.
        boolean delete = FileUtils.deleteFile(localUrl);
        if (!TextUtils.isEmpty(thumbnailPath)) {
            FileUtils.deleteFile(thumbnailPath);
        }
        if (delete) {
            // status becomes 8 only when the file was actually deleted; a failed delete leaves
            // status as it was.
            status = 8;
        }
        return delete;
    }

    /**
     * 获取缩略图路径
     */
    @Override
    public String getThumbnailPath() {
        if (TextUtils.isEmpty(thumbnailPath)) {
            // Built from getName(), not from localUrl as VBaseFile.getThumbnailPath(String) does,
            // so the two paths match only while name and the local file's base name agree. Once
            // stored, the path no longer follows later name changes.
            setThumbnailPath(StorageMgr.APP_IMG_THUMB_PATH + FileUtils.getNameWithoutExt(getName()) + "_thumb.jpg");
        }
        return thumbnailPath;
    }

    /**
     * 图片缩小后写入缩略图并且返回是否成功
     */
    @Override
    public Boolean makeFileThumbnailAndDuration() {
        // Without a local file on disk this returns false before any thumbnail path is set.
        if (TextUtils.isEmpty(localUrl) || !new File(localUrl).exists()) {
            return false;
        }
        this.thumbnailPath = getThumbnailPath();
        // A thumbnail file that already exists is reused without decoding, so it is not remade
        // when the image changes.
        if (new File(thumbnailPath).exists()) {
            return true;
        }
        // A null bitmap returns false and writes no file.
        Bitmap bitmap = ImageUtils.decodeScaledBitmap(localUrl, THUMB_WIDTH, THUMB_HEIGHT);
        if (bitmap == null) {
            return false;
        }
        return ImageUtils.saveBitmapToFile(bitmap, thumbnailPath);
    }

    public boolean getIsDeleted() {
        return this.isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Overload that accepts null. A call such as setId(5) still resolves to setId(long), because
     * widening an int to long is preferred over boxing it.
     */
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getLocalUrl() {
        return this.localUrl;
    }

    @Override
    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    @Override
    public String getRemoteUrl() {
        return this.remoteUrl;
    }

    @Override
    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int getFileAttr() {
        return this.fileAttr;
    }

    @Override
    public void setFileAttr(int fileAttr) {
        this.fileAttr = fileAttr;
    }

    @Override
    public long getFileSize() {
        return this.fileSize;
    }

    @Override
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    @Override
    public String getLocation() {
        return this.location;
    }

    @Override
    public void setLocation(String location) {
        this.location = location;
    }

    @Override
    public int getMakeType() {
        return this.makeType;
    }

    @Override
    public void setMakeType(int makeType) {
        this.makeType = makeType;
    }

    @Override
    public int getMediaType() {
        return this.mediaType;
    }

    @Override
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public int getPostion() {
        return this.postion;
    }

    @Override
    public void setPostion(int postion) {
        this.postion = postion;
    }

    @Override
    public String getLongitude() {
        return this.longitude;
    }

    @Override
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    @Override
    public String getLatitude() {
        return this.latitude;
    }

    @Override
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    @Override
    public long getCreateTime() {
        return this.createTime;
    }

    @Override
    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    //倒序排序
    @Override
    public int compareTo(VBaseFile file) {
        int com = super.compareTo(file);
        if (com == 0) {
            //进一步比较id
            if (file.getId() != null && this.id != null) {
                // Higher ids come first. When both times are equal and this.id is 3 against 7,
                // Long.compare(7, 3) is 1, so this sorts after the entry with id 7. When either id
                // is null, the result stays 0.
                return Long.compare(file.getId(), this.id);
            }
        }
        return com;
    }
}
