/*
 * Holds metadata for one video file and manages its local file and thumbnail. The File constructor
 * fills name and path, passes the object to TempPathBuilder.parseFileInfo and, when the file
 * exists, records its size and runs makeFileThumbnailAndDuration. The long constructor instead
 * restores every field from stored values. The thumbnail path is derived lazily from the name,
 * delete removes both files and sets status, and compareTo adds an id tie-break to the parent
 * ordering.
 */
package com.dalterex.app.core.modules.album.model;

import android.graphics.Bitmap;

import app.bytes.FileUtils;
import app.bytes.Logger;
import app.util.ImageUtils;
import util.MediaUtils;
import app.util.StringUtils;

import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.libs.video.VideoLib;

import java.io.File;

import temp.TempPathBuilder;

public class VVideo extends VBaseFile {
    private static final String TAG = "VVideo";
    private static final int gpsType = 0;
    /**
     * 高分辨率
     */
    public static final int CODE_RATE_BIG = 1;
    /**
     * 低分辨率
     */
    public static final int CODE_RATE_SMALL = 2;
    /**
     * 普通分辨率
     */
    public static final int CODE_RATE_NORMAL = 3;
    /**
     * 初始0纬度
     */
    public final static String NULL_LATITUDE = "0000.00000";
    /**
     * 初始0经度
     */
    public final static String NULL_LONGITUDE = "00000.00000";
    private Long id;
    private int codeRate = CODE_RATE_NORMAL;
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
    private long startTime = 0;
    private long endTime = 0;
    private long duration  = 0;
    private int section;

    private int makeType = 6;
    private boolean isDeleted = false;
    private int postion = 0;

    private String datetime;

    //文件的位置
    private String location;
    //文件的经度
    private String longitude = NULL_LONGITUDE;
    //文件的纬度
    private String latitude = NULL_LATITUDE;

    private long createTime  = 0;
    //视频第一帧作为缩略图
    private String thumbnailPath = "";

    private int mediaType = 2;

    public VVideo() {
    }

    /**
     * Set to 8 by a successful delete; otherwise changed only through the long constructor or
     * setStatus.
     */
    private int status;

    public VVideo(File file) {
        name = file.getName();
        localUrl = file.getAbsolutePath();
        // Runs after name and localUrl are assigned, so the object it receives already carries
        // them; size, thumbnail and duration are filled only afterwards and only for an existing
        // file.
        TempPathBuilder.parseFileInfo(this);
        if (file.exists()) {
            fileSize = file.length();
            makeFileThumbnailAndDuration();
        }
    }

    /**
     * Restores a video from stored values without touching the disk; datetime and section are not
     * parameters and keep their defaults.
     */
    public VVideo(int codeRate, long startTime, long endTime, long duration, Long id, String localUrl,
                         String remoteUrl, String name, int fileAttr, long fileSize, int makeType, int mediaType,
                  boolean isDeleted, int postion, String location, String longitude, String latitude
            , long createTime, String thumbnailPath, int status) {
        this.codeRate = codeRate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration =duration;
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
     * 删除文件及缩略图，删除成功后标记为已删除
     */
    @Override
    public boolean delete() {
        // Thumbnail removal runs even when the video deletion fails, and its result is ignored;
        // only the video's result decides the return value and the status change, while isDeleted
        // is left as it was.
        boolean delete = FileUtils.deleteFile(localUrl);
        if(!StringUtils.isEmpty(thumbnailPath)) {
            FileUtils.deleteFile(thumbnailPath);
        }
        if(delete) {
            status = 8;
        }
        return delete;
    }

    /**
     * 获取缩略图路径
     */
    @Override
    public String getThumbnailPath() {
        // With no path set, the default is APP_IMG_THUMB_PATH plus the name without extension plus
        // _thumb.jpg; it is stored, so later calls keep it even if the name changes.
        if(StringUtils.isEmpty(thumbnailPath)) {
            setThumbnailPath(StorageMgr.APP_IMG_THUMB_PATH+ FileUtils.getNameWithoutExt(getName()) + "_thumb.jpg");
        }
        return thumbnailPath;
    }

    /**
     * 视频文件第一帧写入缩略图并且返回是否成功
     * 设置视频时长
     */
    @Override
    public Boolean makeFileThumbnailAndDuration() {
        // Returns false without computing anything when there is no path or the file is missing.
        if(StringUtils.isEmpty(localUrl)||!new File(localUrl).exists()) {
            return false;
        }
        // Only fills duration when it is not already positive, so restored values are kept; the
        // MediaUtils value is divided by 1000 with integer division, e.g. 12345 gives 12.
        if(duration<=0) {
            duration = MediaUtils.getDuration(localUrl) / 1000;
        }
        this.thumbnailPath = getThumbnailPath();
        File file = new File(thumbnailPath);
        // An existing thumbnail is never regenerated and counts as success.
        if(!file.exists()) {
            Bitmap bitmap = ImageUtils.createVideoThumbnail(localUrl,THUMB_WIDTH,THUMB_HEIGHT);
            // When the platform thumbnail fails, VideoLib extracts a frame at time 0 with a
            // THUMB_WIDTHxTHUMB_HEIGHT size string, and a return code of 0 means success.
            if(bitmap == null) {
                return VideoLib.getInstance().extractImgFromVideo(localUrl, thumbnailPath, THUMB_WIDTH+"x"+THUMB_HEIGHT, 0f) == 0;
            }else {
                ImageUtils.saveBitmapToFile(bitmap,thumbnailPath);
                return true;
            }
        }else {
            Logger.warn(TAG, " file thumb is exist: " + thumbnailPath);
            return true;
        }
    }


    public int getCodeRate() {
        return this.codeRate;
    }

    public void setCodeRate(int codeRate) {
        this.codeRate = codeRate;
    }

    public boolean getIsDeleted() {
        return this.isDeleted;
    }

    public void setIsDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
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

    public long getStartTime() {
        return this.startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return this.endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public Long getId() {
        return this.id;
    }

    /**
     * Two setId overloads exist: this one takes a primitive for the overridden contract, the Long
     * one below also accepts null.
     */
    @Override
    public void setId(long id) {
        this.id = id;
    }

    public void setId(Long id) {
        this.id = id;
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
    public void setMakeType( int makeType) {
        this.makeType = makeType;
    }

    @Override
    public int getMediaType() {
        // Always returns 2, ignoring the mediaType field set by the constructor or setMediaType.
        return 2;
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
        // Ties in the parent ordering are broken by id, larger first: with this.id 5 and the
        // other's id 9, Long.compare(9, 5) is positive, so this sorts after it; if either id is
        // null the tie stays 0.
        int com = super.compareTo(file);
        if(com == 0) {
            //进一步比较id
            if(file.getId() != null && this.id != null) {
                return Long.compare(file.getId(), this.id);
            }
        }
        return com;
    }
}
