/*
 * Holds one update entry: a request item, a server answer for an app, firmware, e-dog or radar
 * package, or a record read through VersionDaoPlus. Besides plain fields and accessors, it builds
 * a download folder for each model and version under the SDK's base storage. It also picks a
 * description or warning text matching the app's current locale, and tracks download progress in
 * downStatus and downedSize. The constants give the values used for category, resp, suggest and
 * downStatus.
 */
package com.dalterex.app.core.modules.update.model;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;

import app.util.StringUtils;

import java.io.File;
import java.util.Locale;

import app.bytes.FileUtils;

public class Version {
    public static final int CAT_FIRMWARE = 1;//固件
    public static final int CAT_ANDROID = 2;//Android apk
    public static final int CAT_IOS = 3;//ios app
    public static final int CAT_EDOG = 4;//电子狗
    public static final int CAT_RADAR = 5;//雷达

    public static final int RESP_APP_MGR = 0;//手机应用商店
    public static final int RESP_OUT_LINK = 1;//外链网址，下载后安装

    public static final int SUGGEST_HINT = 0;//提示
    public static final int SUGGEST_FORCE = 10;//强制升级

    /**
     * States for downStatus; every new object starts at DOWN_STATUS_WAIT.
     */
    public static final int DOWN_STATUS_WAIT = 1;//等待下载
    public static final int DOWN_STATUS_DOWNING = 2;//下载中
    public static final int DOWN_STATUS_CANCEL = 3;//下载取消
    public static final int DOWN_STATUS_DONE = 4;//下载完成
    public static final int DOWN_STATUS_FAILED = 5;//下载失败

    public Long id;
    public int category;//种类，1、固件，2、Android，3、ios
    public String model;//产品型号
    public String version;//当前版本
    public String oldversion;//升级的老版本号
    public int useType;//使用类型
    public int resp;//升级响应，0、手机应用商店；1、外链网址，下载后安装
    public int suggest;//升级建议，0、提示；10、强制
    public String downloadPath;//下载地址
    public int installTime;//安装所需时长，单位秒
    public String localPath;// 本地下载路径;
    public String md5;
    public int size;//升级包大小
    public String desc;//汉语描述
    public String descEn;//英语描述
    public String descTw;//繁体描述
    public String descJp;//日语描述
    public String warnDes;//升级提醒描述
    public String warnDesEn;
    public String warnDesTw;
    public String warnDesJp;
    public String st;

    /**
     * The full constructor sets neither download field, so objects built through it also start
     * waiting with zero bytes downloaded.
     */
    public int downStatus = DOWN_STATUS_WAIT;// 下载状态;
    /**
     * Counted as a long, while the package size field is an int.
     */
    public long downedSize = 0;//已下载的大小

    /**
     * Unlike the no-argument constructor, this one takes useType from the caller instead of
     * setting it to 1.
     */
    public Version(Long id, int category, String model, String version, String oldversion, int useType, int resp, int suggest, int installTime, String downloadPath, String localPath, String md5, int size, String desc, String descEn, String descTw, String descJp, String warnDes, String warnDesEn, String warnDesTw, String warnDesJp, String st) {
        this.id = id;
        this.category = category;
        this.model = model;
        this.version = version;
        this.oldversion = oldversion;
        this.useType = useType;
        this.resp = resp;
        this.suggest = suggest;
        this.installTime = installTime;
        this.downloadPath = downloadPath;
        this.localPath = localPath;
        this.md5 = md5;
        this.size = size;
        this.desc = desc;
        this.descEn = descEn;
        this.descTw = descTw;
        this.descJp = descJp;
        this.warnDes = warnDes;
        this.warnDesEn = warnDesEn;
        this.warnDesTw = warnDesTw;
        this.warnDesJp = warnDesJp;
        this.st = st;
    }

    public Version(){
        // Request entries built in UpdateNao.getVersionInfos come through here. queryVersion does
        // not send this value; it sends UpdateService.getUpdateType() instead.
        useType = 1;
    }

    /**
     * Copies this object's server-supplied fields onto the given object, overwriting them. The
     * target's id, localPath, st, downStatus and downedSize are left as they were. The argument
     * must not be null.
     */
    public void copyServerData(Version server){
        server.category = this.category;
        server.model = this.model;
        server.version = this.version;
        server.oldversion = this.oldversion;
        server.useType = this.useType;
        server.resp = this.resp;
        server.suggest = this.suggest;
        server.downloadPath = this.downloadPath;
        server.md5 = this.md5;
        server.installTime = this.installTime;
        server.size = this.size;
        server.desc = this.desc;
        server.descEn = this.descEn;
        server.descTw = this.descTw;
        server.descJp = this.descJp;
        server.warnDes = this.warnDes;
        server.warnDesEn = this.warnDesEn;
        server.warnDesTw = this.warnDesTw;
        server.warnDesJp = this.warnDesJp;
    }

    public String getDownloadFolder(){
        String basePath = DalterexSDK.baseStorage.getPath();
        // Joins model and version with an underscore and ends with a separator; for example, base
        // "/data/up", model "X1" and version "2.0" give "/data/up/X1_2.0/". A null model or
        // version appears as the text "null".
        String downPath = basePath + File.separator + this.model + "_" + this.version + File.separator;
        // Creates the directory on every call before returning its path.
        FileUtils.mkdirs(downPath);
        return downPath;
    }

    public String getLocalPathByDownloadPath(){
        // Appends the file name that FileUtils takes from downloadPath. Because getDownloadFolder
        // creates the folder, calling this getter creates it as well.
        String fullName = FileUtils.getFileName(this.downloadPath);
        String downPath = getDownloadFolder() + fullName;
        return downPath;
    }

    public Long getId() {
        return this.id;
    }

    /**
     * The long overload autoboxes its argument, while the Long overload below also accepts null.
     */
    public void setId(long id) {
        this.id = id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getOldversion() {
        return oldversion;
    }

    public void setOldversion(String oldversion) {
        this.oldversion = oldversion;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public int getResp() {
        return resp;
    }

    public void setResp(int resp) {
        this.resp = resp;
    }

    public int getSuggest() {
        return suggest;
    }

    public void setSuggest(int suggest) {
        this.suggest = suggest;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * 根据当前语言获取升级说明
     */
    public String getShowDesc(){
        // Keeps the default desc when the locale is null, when it matches none of the three cases,
        // or when the chosen translation is empty.
        String showDesc = this.desc;
        Locale avaLocale = ConfigMgr.appInfo.curLocale;
        if(avaLocale != null){
            String language = avaLocale.getLanguage();
            if("en".equalsIgnoreCase(language) && !StringUtils.isEmpty(descEn)) {
                showDesc = descEn;
            } else if("zh".equalsIgnoreCase(language) && "TW".equalsIgnoreCase(avaLocale.getCountry()) && !StringUtils.isEmpty(descTw)) {
                showDesc = descTw;
            } else if("ja".equalsIgnoreCase(language) && !StringUtils.isEmpty(descJp)) {
                showDesc = descJp;
            }
        }
        // A null desc becomes an empty string, and an empty desc is returned as it is.
        return showDesc == null?"":showDesc;
    }

    /**
     * 根据当前语言获取升级提醒说明
     */
    public String getShowUpgradeWarnDesc(){
        String showDesc = this.warnDes;
        Locale avaLocale = ConfigMgr.appInfo.curLocale;
        if(avaLocale != null){
            // Unlike getShowDesc, the language is lower-cased before the comparisons. The final
            // check below also turns both null and empty text into "".
            String language = avaLocale.getLanguage().toLowerCase();
            if("en".equals(language) && !StringUtils.isEmpty(warnDesEn)) {
                showDesc = warnDesEn;
            } else if("zh".equals(language) && "TW".equalsIgnoreCase(avaLocale.getCountry()) && !StringUtils.isEmpty(warnDesTw)) {
                showDesc = warnDesTw;
            } else if("ja".equalsIgnoreCase(language) && !StringUtils.isEmpty(warnDesJp)) {
                showDesc = warnDesJp;
            }
        }
        return StringUtils.isEmpty(showDesc)?"":showDesc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDescEn() {
        return descEn;
    }

    public void setDescEn(String descEn) {
        this.descEn = descEn;
    }

    public String getDescTw() {
        return descTw;
    }

    public void setDescTw(String descTw) {
        this.descTw = descTw;
    }

    public String getDescJp() {
        return descJp;
    }

    public void setDescJp(String descJp) {
        this.descJp = descJp;
    }

    public String getWarnDes() {
        return warnDes;
    }

    public void setWarnDes(String warnDes) {
        this.warnDes = warnDes;
    }

    public String getWarnDesEn() {
        return warnDesEn;
    }

    public void setWarnDesEn(String warnDesEn) {
        this.warnDesEn = warnDesEn;
    }

    public String getWarnDesTw() {
        return warnDesTw;
    }

    public void setWarnDesTw(String warnDesTw) {
        this.warnDesTw = warnDesTw;
    }

    public String getWarnDesJp() {
        return warnDesJp;
    }

    public void setWarnDesJp(String warnDesJp) {
        this.warnDesJp = warnDesJp;
    }

    public String getSt() {
        return st;
    }

    public void setSt(String st) {
        this.st = st;
    }

    public int getInstallTime() {
        return installTime;
    }

    public void setInstallTime(int installTime) {
        this.installTime = installTime;
    }

    public int computeInstallDuration(){
        // Converts installTime from seconds to milliseconds, so 90 gives 90000. The multiplication
        // is done in int, so values above 2147483 seconds overflow.
        return this.installTime * 1000;
    }

    public boolean isDownloaded(){
        // Checks only that localPath is non-empty; it does not check that the file exists.
        return !StringUtils.isEmpty(this.localPath);
    }

    @Override
    public String toString() {
        // descJp, warnDesJp, st, downStatus and downedSize are not part of this text.
        return "Version{" +
                "id=" + id +
                ", category=" + category +
                ", model='" + model + '\'' +
                ", version='" + version + '\'' +
                ", oldversion='" + oldversion + '\'' +
                ", useType=" + useType +
                ", resp=" + resp +
                ", suggest=" + suggest +
                ", installTime=" + installTime +
                ", downloadPath='" + downloadPath + '\'' +
                ", localPath='" + localPath + '\'' +
                ", md5='" + md5 + '\'' +
                ", size=" + size +
                ", desc='" + desc + '\'' +
                ", descEn='" + descEn + '\'' +
                ", descTw='" + descTw + '\'' +
                ", warnDes='" + warnDes + '\'' +
                ", warnDesEn='" + warnDesEn + '\'' +
                ", warnDesTw='" + warnDesTw + '\'' +
                '}';
    }
}
