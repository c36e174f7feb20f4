/*
 * Holds the cloud-side record of one bound device (identity, binding, 4G status fields and
 * JSON-string extras) and works out which logo image to show. makeLocalPath builds a cache path
 * under StorageMgr.APP_SKIN_RES_PATH from the big logo path, or from the small one when the big
 * one is empty, and stores it in localPath. isLocalExist calls it and returns the File only when
 * that file exists. makeCurPath reuses whatever localPath already holds and falls back to the
 * remote logo path, so it gives the local file only after makeLocalPath or isLocalExist has run at
 * least once.
 */
package com.dalterex.app.core.modules.camera.model;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import app.util.StringUtils;
import app.util.UrlUtils;

import java.io.File;

public class DeviceCloud{
    /**
     * These values match the codes listed on the status field; isOnline counts only
     * STATUS_4G_WORKING and STATUS_4G_PARKING as online.
     */
    public static final int STATUS_SHUTDOWN = 0;
    public static final int STATUS_4G_WORKING = 1;
    public static final int STATUS_4G_PARKING = 2;
    public static final int STATUS_4G_STANDBY = 3;

    /**
     * Boxed, so it stays null until a constructor or setId assigns it; the two setId overloads
     * accept a primitive or a boxed value.
     */
    public Long id;
    public String uuid;  //云台唯一标识
    public String model; //云台型号

    public String brand; //品牌
    public String devLogoPath;  //小图标
    public String bigDevLogoPath;  //大图标路径
    public String certid; //证书序列
    public long userid; //绑定的用户 ID
    public long bindtime; //绑定时间

    public String iccid; //4G 专用
    public String imei; //4G 专用
    public String sdkver; //4G 专用
    public int status; //4G 专用 ： 0:关机状态 1:4G 工作状态 2:4G 停车状态 3:4G 待机状态
    public long activateTime; //4G 专用 ：激活时间
    public long lastStatusTime; //4G 专用 ： 最近在线时间

    public String gpslast; //4G 专用 GPS 最后无线定位数据  JSON 字符串
    public String basestatus; //4G 专用 ： 设备关联信息 [{"uuid":"设备 uuid","relation":"是否关联"},{}...]
    public String extend;  //4G 专用 ： 设备附加信息扩展 [{"key":键,"value":值},{}...]

    /**
     * certsk, token and host have no accessors here and neither constructor sets them, so they
     * stay null until assigned directly.
     */
    public String certsk;
    public String token;
    public String host;


    //下面保存本地文件的路径
    public String localPath;

    /**
     * Copies every persisted column; certsk, token, host and localPath are left null.
     */
    public DeviceCloud(Long id, String uuid, String model, String brand, String devLogoPath,
                       String bigDevLogoPath, String certid, long userid,
                       long bindtime, String iccid, String imei, String sdkver, int status,
                       long activateTime, long lastStatusTime, String gpslast,
                       String basestatus, String extend) {
        this.id = id;
        this.uuid = uuid;
        this.model = model;
        this.brand = brand;
        this.devLogoPath = devLogoPath;
        this.bigDevLogoPath = bigDevLogoPath;
        this.certid = certid;
        this.userid = userid;
        this.bindtime = bindtime;
        this.iccid = iccid;
        this.imei = imei;
        this.sdkver = sdkver;
        this.status = status;
        this.activateTime = activateTime;
        this.lastStatusTime = lastStatusTime;
        this.gpslast = gpslast;
        this.basestatus = basestatus;
        this.extend = extend;
    }

    /***
     * 检查是否本地存在
     */
    public File isLocalExist() {
        // makeLocalPath runs first so the check uses the current logo fields; when both logo
        // fields are empty it leaves localPath unchanged, so a path derived earlier (or null) is
        // what gets checked.
        makeLocalPath();
        if ( !StringUtils.isEmpty(localPath)) {
            File file = new File(localPath);
            if (file.exists()){
                return file;
            }
        }
        return null;
    }

    /**
     * Prefers a cached file that exists. If localPath is null, empty, or points to a missing file,
     * the result is the remote logo path, which is null when both logo fields are empty.
     */
    public String makeCurPath(){
        if ( !StringUtils.isEmpty(localPath) ) {
            File file = new File(localPath);
            if (file.exists()){
                return localPath;
            }
        }
        return makeRemotePath();
    }

    /**
     * The big logo wins over the small one. For a big logo path ending in a.png, localPath becomes
     * APP_SKIN_RES_PATH followed by whatever UrlUtils.getFileName returns for that path. When both
     * are empty the previous localPath is returned unchanged.
     */
    public String makeLocalPath(){
        if ( !StringUtils.isEmpty(bigDevLogoPath) ) {
            localPath = StorageMgr.APP_SKIN_RES_PATH + UrlUtils.getFileName(bigDevLogoPath);
        } else if ( !StringUtils.isEmpty(devLogoPath) ) {
            localPath = StorageMgr.APP_SKIN_RES_PATH + UrlUtils.getFileName(devLogoPath);
        }
        return localPath;
    }

    /**
     * Uses the same big-then-small order as makeLocalPath, so the local and remote paths refer to
     * the same image.
     */
    public String makeRemotePath(){
        if ( !StringUtils.isEmpty(bigDevLogoPath) ) {
            return bigDevLogoPath;
        }
        else if ( !StringUtils.isEmpty(devLogoPath) ) {
            return devLogoPath;
        }
        return null;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Sets the identity and logo strings to empty rather than null. Other fields keep Java
     * defaults, so status equals STATUS_SHUTDOWN, isBinded is false and id is null.
     */
    public DeviceCloud() {
        uuid = "";
        model = "";
        brand = "";
        devLogoPath = "";
        bigDevLogoPath = "";
    }

    public long getActivateTime() {
        return activateTime;
    }

    public String getBasestatus() {
        return basestatus;
    }

    public String getBigDevLogoPath() {
        return bigDevLogoPath;
    }

    public long getBindtime() {
        return bindtime;
    }

    public String getBrand() {
        return brand;
    }

    public String getCertid() {
        return certid;
    }

    public String getDevLogoPath() {
        return devLogoPath;
    }
    public String getExtend() {
        return extend;
    }
    public String getGpslast() {
        return gpslast;
    }
    public String getIccid() {
        return iccid;
    }
    public Long getId() {
        return id;
    }
    public String getImei() {
        return imei;
    }
    public long getLastStatusTime() {
        return lastStatusTime;
    }
    public String getModel() {
        return model;
    }
    public String getSdkver() {
        return sdkver;
    }
    public int getStatus() {
        return status;
    }
    public long getUserid() {
        return userid;
    }
    public String getUuid() {
        return uuid;
    }
    /**
     * Bound means a positive user id; 0 and negative values count as unbound.
     */
    public boolean isBinded(){
        return userid > 0 ? true : false;
    }

    public boolean isOnline(){
        // STATUS_SHUTDOWN, STATUS_4G_STANDBY and any unlisted value all count as offline.
        if ( status == STATUS_4G_WORKING || status == STATUS_4G_PARKING) {
            return true;
        }
        return false;
    }

    public void setActivateTime(long activateTime) {
        this.activateTime = activateTime;
    }
    public void setBasestatus(String basestatus) {
        this.basestatus = basestatus;
    }
    public void setBigDevLogoPath(String bigDevLogoPath) {
        this.bigDevLogoPath = bigDevLogoPath;
    }

    public void setBindtime(long bindtime) {
        this.bindtime = bindtime;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCertid(String certid) {
        this.certid = certid;
    }

    public void setDevLogoPath(String devLogoPath) {
        this.devLogoPath = devLogoPath;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }

    public void setGpslast(String gpslast) {
        this.gpslast = gpslast;
    }

    public void setIccid(String iccid) {
        this.iccid = iccid;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLastStatusTime(long lastStatusTime) {
        this.lastStatusTime = lastStatusTime;
    }

    public void setModel(String model) {
        this.model = model;
    }
    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }
    public void setStatus(int status) {
        this.status = status;
    }
    public void setUserid(long userid) {
        this.userid = userid;
    }
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
