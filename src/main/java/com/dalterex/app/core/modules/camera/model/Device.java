/*
 * Holds one camera device's identity (uuid, model, brand, Wi-Fi names, firmware versions) together
 * with its per-session state such as stream URLs, status, parameters and the channels used to talk
 * to it. getTransportLayer builds one TransportLayer per channel type on first use and caches it
 * in transports; the command channel is configured from the inherited devApiType and from
 * ipAddrStr, and is pointed at the new host whenever ipAddrStr changes. clearStatus drops the
 * session state, and because it nulls network, isConnected reports false until network is set
 * again; identity fields, capacity and cached transports are kept. equals and hashCode key on
 * devUuid and fall back to deviceName, so those two fields decide identity in collections, and
 * buildNewDevUUid turns uuid candidates into the brand@model@ form.
 */
package com.dalterex.app.core.modules.camera.model;

import android.net.Network;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import app.bytes.Logger;
import app.detect.BaseMenu;
import app.detect.SocUtils;
import app.error.ClientException;
import app.transport.http.HttpTransportLayer;
import app.util.StringUtils;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.transport.model.TransportDevice;
import com.dalterex.libs.transport.model.TransportInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import transport.CmdManager;
import app.transport.TransportLayer;
import app.api.ApiManager;
import remote.RemoteFileHelper;

public class Device extends TransportDevice {

    private static final String TAG = "Device";

    public static final String[] WIFI_HEADS = {"DB-1_" , "WJC_" , "WJC-" , "hp_" , "NVT_" , "SAMEUO_" , "FISANG-" , "SUNLINK"
            , "CARDV-" , "CarDV_" , "XB" , "D1Plus-" , "GS560WiFi-" , "MT" , "CAR-" , "car-" , "car_" , "Lhd_" , "youpuda_",
            "pioneer-" , "YPD_" , "CAR_" , "H6_" , "BDDVR_" , "HiDvr_" , "himc_" , "Playing_" , "car boy dvr" , "P5_" , "hp_" ,
            "HALO ",
            "CVR_" , "M-" , "D100_" , "BSJ_" , "X9_" , "H2930_" , "H2980_" , "R815_" , "SUNLINK", "HimDvr_",
            "LLHT301_", "DY831_", "F666_", "D101_", "Peztio_", "PAPAGO_", "NPD_","P100pro_I6-","S100pro_I6-_", "hp_" , "wifi_camera_ac54_", "Pioneer_" ,
            "MATEGO-" , "Numbus-"
            , "Midland ", "GPCVR_", "GPLUSPRO", "PILOT ", "BD_", "fvDvr_",
    };

    public static final int LOGIN_LEVEL_BYUSER = 0;

    public static final int DRIVING_RECORD       = 0;
    public static final int SPORT_CAMERA         = 1;

    public int useType = DRIVING_RECORD;

    public int devType;
    public int loginLevel = LOGIN_LEVEL_BYUSER;
    public String devUuid         = "";
    public String model          = "";
    public String brand;
    public String sp;
    public String soc;
    public String ak;
    public String emmc           = "";
    public String orderNum;
    public String deviceName      = "";
    public String ipAddrStr       = null;  //device ip
    public String appIp       = null;  //App ip
    public String version         = "";
    public String hardversion     = "";
    public int uCode              = 0;
    public int weight             = 0;
    public String bssid;
    public String ssid;            //wifiname
    public String wifiPwd;
    public long   lastAccessDate;
    public String gpsid;
    public String innerModel;
    public String innerVersion;
    public String edogModel;
    public String edogVersion;
    public String radarModel;
    public String radarVersion;
    public String updateUrlAction = "";
    /**
     * params, edogRadarParam, recordInfo and status are swapped for fresh objects by clearStatus,
     * so any reference to them held elsewhere keeps pointing at the old values after a reset.
     */
    public DeviceParamInfo params = new DeviceParamInfo();//参数
    public EdogRadarParam edogRadarParam = new EdogRadarParam();
    public RecordInfo recordInfo = new RecordInfo();

    /**
     * Not touched by clearStatus, so capability data outlives a disconnect.
     */
    public DeviceCap capacity = new DeviceCap(); //设备能力
    /**
     * Built with a back-reference to this device; clearStatus rebuilds it the same way.
     */
    public DeviceStatus status = new DeviceStatus(this); //设备状态

    //与设备交互的通道
    public static int CMD_TP  = 1 ;
    /**
     * FILE_TP has the same value as CMD_TP, so getTransportLayer(FILE_TP) returns, and
     * reconfigures, the command transport rather than a separate one.
     */
    public static int FILE_TP = 1 ;
    public static int DATA_TP = 3 ;

    /**
     * Keyed by channel type and filled on demand by getTransportLayer; clearStatus does not empty
     * it, so transports built before a reset are reused afterwards.
     */
    public SparseArray<TransportLayer> transports = new SparseArray<>();

    /**
     * isConnected needs this to be non-null as well as the status flag; clearStatus sets it back
     * to null.
     */
    public Network network;
    public BaseMenu cmdMap;

    public DeviceCloud  cloud = new DeviceCloud();
    //文件夹下的文件数量
    public Map<String, Integer> fileFolderCountMap = new HashMap<>();

    public String streamLiveUrl;
    public String streamTransport;
    public String streamType;
    public String photoLiveUrl;

    public Long id;
    public String mstarDeviceid;
    public int supportMailSocket = -1;
    public int mailSocketPort;
    // port the live preview's audio/video data comes on (0: the one in the live url)
    public int avDataPort;

    public long sdCapacity = 0;
    // Dual camera's count
    public int camCount = 1;

    //查询时间戳
    public String timeStamp = "";
    // 查询Token
    public String token = "";

    public boolean isHisiAllowPhotoDirectly = false;
    public boolean isOtherLogin = false;

    /**
     * Leaves every field at its declared default, so devUuid, model, deviceName and version start
     * as "" and brand, sp and soc start as null.
     */
    public Device(){

    }

    // Constructor
    public Device(Long id, int devType, int useType, int mailSocketPort,
                  int loginLevel, String devUuid, String model, String brand, String sp, String soc, String ak, String emmc, String orderNum, String deviceName, String ipAddrStr,
                  String version, String hardversion, int uCode, long lastAccessDate,
                  int weight, String bssid, String ssid, String wifiPwd, String gpsid,
                  String innerModel, String innerVersion, String edogModel, String edogVersion, String radarModel, String radarVersion, String updateUrlAction, int supportMailSocket,
                  long sdCapacity, int camCount, String mstarDeviceid)
    {
        // Fields not passed in (appIp, network, stream URLs, timeStamp, token, the boolean flags)
        // keep their declared defaults; a null argument replaces the "" default of fields like
        // devUuid or model with null.
        this.id              = id;
        this.devType         = devType;
        this.useType         = useType;
        this.mailSocketPort  = mailSocketPort;
        this.loginLevel      = loginLevel;
        this.devUuid         = devUuid;
        this.model           = model;
        this.brand           = brand;
        this.sp              = sp;
        this.soc             = soc;
        this.ak              = ak;
        this.emmc            = emmc;
        this.orderNum        = orderNum;
        this.deviceName      = deviceName;
        this.ipAddrStr       = ipAddrStr;
        this.version         = version;
        this.hardversion     = hardversion;
        this.uCode           = uCode;
        this.lastAccessDate  = lastAccessDate;
        this.weight          = weight;
        this.bssid           = bssid;
        this.ssid            = ssid;
        this.wifiPwd         = wifiPwd;
        this.gpsid           = gpsid;
        this.innerModel      = innerModel;
        this.innerVersion    = innerVersion;
        this.edogModel       = edogModel;
        this.edogVersion     = edogVersion;
        this.radarModel      = radarModel;
        this.radarVersion    = radarVersion;
        this.updateUrlAction = updateUrlAction;
        this.supportMailSocket = supportMailSocket;
        this.sdCapacity = sdCapacity;
        this.camCount = camCount;
        this.mstarDeviceid = mstarDeviceid;
    }

    /**
     * Builds a device uuid of the form brand@model@id from the first non-empty candidate.
     */
    public String buildNewDevUUid(@Nullable String mDevUUid, @Nullable String firstFallback, @Nullable String secondFallback, @Nullable String thirdFallback){
        // Candidates are tried in order and the first non-empty one wins; when all four are empty
        // the result is "" and no prefix is added.
        if(TextUtils.isEmpty(mDevUUid)){
            if(!TextUtils.isEmpty(firstFallback)){
                mDevUUid = firstFallback;
            }else if(!TextUtils.isEmpty(secondFallback)){
                mDevUUid = secondFallback;
            }else if(!TextUtils.isEmpty(thirdFallback)){
                mDevUUid = thirdFallback;
            }else{
                mDevUUid = "";
            }
        }

        if(TextUtils.isEmpty(mDevUUid)){
            return mDevUUid;
        }

        // Without both brand and model no prefix can be built, so the chosen candidate comes back
        // unchanged, without even the model_ stripping below.
        if(TextUtils.isEmpty(this.brand) || TextUtils.isEmpty(this.model)){
            Logger.warn(TAG, "buildNewDevUUid brand or model is empty");
            return mDevUUid;
        }

        // A leading model_ is removed first, e.g. with model "M" and brand "B", "M_123" becomes
        // "123" and then "B@M@123".
        String oldDevUuidHead = this.model + "_";
        if(mDevUUid.startsWith(oldDevUuidHead)){
            mDevUUid = mDevUUid.substring(oldDevUuidHead.length());
        }

        String devUuidHead = this.brand + "@" + this.model + "@";
        // A value that already carries the prefix is returned as is, so calling this on its own
        // output gives the same string; "M_B@M@9" is stripped to "B@M@9" and returned without a
        // second prefix.
        if(mDevUUid.startsWith(devUuidHead)){
            return mDevUUid;
        }

        // Only returns the new uuid; devUuid itself is not assigned here.
        return devUuidHead + mDevUUid;
    }

    /**
     * Resets only session data; identity, versions, capacity, cloud and transports stay, so the
     * same object can be reconnected later.
     */
    public void clearStatus() {
        network = null;
        streamLiveUrl = null;
        streamTransport = null;
        streamType = null;
        photoLiveUrl = null;

        status        = new DeviceStatus(this);
        recordInfo    = new RecordInfo();
        params        = new DeviceParamInfo();
        edogRadarParam = new EdogRadarParam();
    }

    public boolean isSameDevice(Device other) {
        // Matches on ssid alone; an empty or null ssid on other gives false, and other itself must
        // not be null.
        return !StringUtils.isEmpty(other.ssid) && other.ssid.equals(this.ssid);
    }

    public boolean isHttpPreview() {
        return !StringUtils.isEmpty(streamLiveUrl) && streamLiveUrl.toLowerCase().startsWith("http");
    }

    public boolean isRtspPreview() {
        return !StringUtils.isEmpty(streamLiveUrl) && streamLiveUrl.toLowerCase().startsWith("rtsp");
    }

    public String getOtaVersion() {
        // The inner firmware version takes priority whenever it is non-empty; otherwise the plain
        // version is reported.
        if (StringUtils.isNotEmpty(innerVersion)) {
            return innerVersion;
        }
        return version;
    }

    public String getInnerModel() {
        // Falls back to model when innerModel is null or empty.
        if (StringUtils.isEmpty(innerModel)) {
            return model;
        }
        return innerModel;
    }

    public String getLiveUrl() {
        // The URL comes from the camera module's device router at call time rather than from
        // streamLiveUrl; with no router the result is "".
        AbsDeviceRouter deviceRouter = ((CameraService)DalterexSDK.getModule("module_camera")).deviceRouter;
        if (deviceRouter != null) {
            return deviceRouter.queryPreviewUrl(this);
        }
        return "";
    }

    public TransportLayer getTransportLayer(int transportType) throws ClientException {
        // A cached entry is returned straight away apart from the host refresh in the else branch;
        // a type other than CMD_TP or DATA_TP creates nothing and null is returned.
        TransportLayer transport = transports.get(transportType);
        if (transport == null) {
            if (transportType == CMD_TP) {
                transport = CmdManager.createTransport(CMD_TP);
                TransportInfo transportInfo = new TransportInfo();
                // The handler, path prefix and port are chosen from devApiType once, at creation. A later
                // change to devApiType does not reach an already cached transport.
                transportInfo.handler = ApiManager.getInstance().getHandler(this.devApiType);
                transportInfo.host = this.ipAddrStr;
                transportInfo.pathPrefix = TransportInfo.pathPrefixOf(this.devApiType);
                // Port choice by devApiType: 4 gives 8080, 6 gives 8082, and any other value uses
                // RemoteFileHelper.HTTP_PORT.
                if(this.devApiType == 4){
                    transportInfo.port = 8080;
                }else if(this.devApiType == 6){
                    transportInfo.port = 8082;
                }else{
                    transportInfo.port = RemoteFileHelper.HTTP_PORT;
                }
                // these API types send parameters that must not be encoded again
                if (transport instanceof HttpTransportLayer) {
                    // API types 2 and 9 get encodeParams turned off; every other type keeps the
                    // transport's own setting.
                    if (this.devApiType == 2 ||
                            this.devApiType == 9) {
                        ((HttpTransportLayer) transport).encodeParams = false;
                        Logger.debug(TAG, "http url is not encode.");
                    }
                }
                // The config has to be applied after all fields, including encodeParams, are set,
                // since the transport reads it only here.
                transport.applyConfig(transportInfo);
            } else if (transportType == DATA_TP) {
                // The data channel is created without a TransportInfo, so host and port are left
                // to the transport itself.
                transport = CmdManager.createTransport(DATA_TP);
            }
            transports.put(transportType, transport);
        } else {
            // Only the command channel follows IP changes, and only when the new ipAddrStr is
            // non-empty; a cached data channel is never reconfigured here.
            if (transportType == CMD_TP && !StringUtils.isEmpty(this.ipAddrStr) && transport.getConfig() != null) {
                if (!this.ipAddrStr.equals(transport.getConfig().host)) { //如果IP变动，重置IP
                    transport.getConfig().host = this.ipAddrStr;
                    // Applying the same config object again lets the transport pick up the changed
                    // host without being rebuilt.
                    transport.applyConfig(transport.getConfig());
                }
            }
        }

        return transport;
    }

    public boolean isMultiCam() {
        // Both isMultiCam and isDoubleCam need SocUtils to accept this device and camCount of at
        // least 2; with camCount 1 or 0 they return false.
        if (!SocUtils.isMultiCamSupported(this)) {
            return false;
        }
        return camCount >= 2;
    }

    public boolean isDoubleCam() {
        if (!SocUtils.isMultiCamSupported(this)) {
            return false;
        }
        return camCount >= 2;
    }

    public boolean isConnected() {
        Logger.info(TAG, "dev is connected:" + status.isConnected);
        // The status flag is logged on every call, but a device with network null counts as
        // disconnected even when the flag is true.
        return network != null && status.isConnected;
    }

    public boolean isSameModelAndBrand(String model, String brand) {
        // Comparison ignores case, and both own fields must be non-empty; a null argument makes
        // equalsIgnoreCase return false.
        return (!StringUtils.isEmpty(this.model) && !StringUtils.isEmpty(this.brand) && this.model.equalsIgnoreCase(model) && this.brand.equalsIgnoreCase(brand));
    }

    public boolean isSameModelAndSp(String model, String sp) {
        // Same rule as isSameModelAndBrand but matched on sp instead of brand.
        return (!StringUtils.isEmpty(this.model) && !StringUtils.isEmpty(this.sp) && this.model.equalsIgnoreCase(model) && this.sp.equalsIgnoreCase(sp));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Device device = (Device) o;
        // When either devUuid is non-empty, only devUuid is compared.
        // Otherwise deviceName is compared.
        if (!StringUtils.isEmpty(devUuid) || !StringUtils.isEmpty(device.devUuid)) {
            // e.g. devUuid "a" against "" is unequal even when both deviceName values match,
            // because the name is checked only when both uuids are empty.
            return Objects.equals(devUuid, device.devUuid);
        }
        return Objects.equals(deviceName, device.deviceName);
    }

    @Override
    public int hashCode() {
        // The hash comes from devUuid when present and from deviceName otherwise. Changing devUuid or
        // deviceName while the device is a key in a hash-based collection moves it to a different
        // bucket.
        if (!StringUtils.isEmpty(devUuid)) {
            return Objects.hash(devUuid);
        }
        return Objects.hash(deviceName);
    }

    @Override
    public String toString() {
        // Nested objects such as params, status and capacity are printed through their own
        // toString, so DeviceCap's output appears inside this string.
        return "Device{" +
                "devType=" + devType +
                ", useType=" + useType +
                ", mailSocketPort=" + mailSocketPort +
                ", loginLevel=" + loginLevel +
                ", devUuid='" + devUuid + '\'' +
                ", model='" + model + '\'' +
                ", brand='" + brand + '\'' +
                ", sp='" + sp + '\'' +
                ", emmc='" + emmc + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", ipAddrStr='" + ipAddrStr + '\'' +
                ", appIp='" + appIp + '\'' +
                ", version='" + version + '\'' +
                ", hardversion='" + hardversion + '\'' +
                ", uCode=" + uCode +
                ", lastAccessDate=" + lastAccessDate +
                ", weight=" + weight +
                ", bssid='" + bssid + '\'' +
                ", ssid='" + ssid + '\'' +
                ", wifiPwd='" + wifiPwd + '\'' +
                ", gpsid='" + gpsid + '\'' +
                ", innerModel='" + innerModel + '\'' +
                ", innerVersion='" + innerVersion + '\'' +
                ", edogModel='" + edogModel + '\'' +
                ", edogVersion='" + edogVersion + '\'' +
                ", radarModel='" + radarModel + '\'' +
                ", radarVersion='" + radarVersion + '\'' +
                ", updateUrlAction='" + updateUrlAction + '\'' +
                ", params=" + params +
                ", edogRadarParam=" + edogRadarParam +
                ", recordInfo=" + recordInfo +
                ", capacity=" + capacity +
                ", status=" + status +
                ", transports=" + transports +
                ", network=" + network +
                ", fileFolderCountMap=" + fileFolderCountMap +
                ", streamLiveUrl='" + streamLiveUrl + '\'' +
                ", streamType='" + streamType + '\'' +
                ", photoLiveUrl='" + photoLiveUrl + '\'' +
                ", supportMailSocket=" + supportMailSocket +
                ", sdCapacity=" + sdCapacity +
                ", camCount=" + camCount +
                '}';
    }

    // get set
    public Long getId() {
        return id;
    }
    
    public void setId(Long id) {
        this.id = id;
    }
    
    public void setId(long id) {
        // Boxes the primitive into id, so after either overload getId never returns null unless
        // the Long setter is given null.
        this.id = id;
    }
    
    public int getDevType() {
        return devType;
    }
    
    public void setDevType(int devType) {
        this.devType = devType;
    }
    
    public int getUseType() {
        return useType;
    }
    
    public void setUseType(int useType) {
        this.useType = useType;
    }
    
    public int getMailSocketPort() {
        return mailSocketPort;
    }
    
    public void setMailSocketPort(int mailSocketPort) {
        this.mailSocketPort = mailSocketPort;
    }
    
    public int getLoginLevel() {
        return loginLevel;
    }
    
    public void setLoginLevel(int loginLevel) {
        this.loginLevel = loginLevel;
    }
    
    public String getDevUuid() {
        return devUuid;
    }
    
    public void setDevUuid(String devUuid) {
        // devUuid drives equals and hashCode, so change it only while the device is not a key in a
        // hash-based collection.
        this.devUuid = devUuid;
    }
    
    public String getModel() {
        return model;
    }
    
    public void setModel(String model) {
        this.model = model;
    }
    
    public String getBrand() {
        return brand;
    }
    
    public void setBrand(String brand) {
        this.brand = brand;
    }
    
    public String getSp() {
        return sp;
    }
    
    public void setSp(String sp) {
        this.sp = sp;
    }
    
    public String getEmmc() {
        return emmc;
    }
    
    public void setEmmc(String emmc) {
        this.emmc = emmc;
    }
    
    public String getOrderNum() {
        return orderNum;
    }
    
    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }
    
    public String getDeviceName() {
        return deviceName;
    }
    
    public void setDeviceName(String name) {
        // deviceName decides equality only when both devUuid values are empty.
        this.deviceName = name;
    }
    
    public String getIpAddrStr() {
        return ipAddrStr;
    }
    
    public void setIpAddrStr(String ipAddrStr) {
        // A new IP reaches the cached command transport on the next getTransportLayer(CMD_TP)
        // call, not at the moment it is set.
        this.ipAddrStr = ipAddrStr;
    }
    
    public String getVersion() {
        return version;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }
    
    public String getHardversion() {
        return hardversion;
    }
    
    public void setHardversion(String hardversion) {
        this.hardversion = hardversion;
    }
    
    public int getUCode() {
        return uCode;
    }
    
    public void setUCode(int uCode) {
        this.uCode = uCode;
    }
    
    public long getLastAccessDate() {
        return lastAccessDate;
    }
    
    public void setLastAccessDate(long lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
    }
    
    public int getWeight() {
        return weight;
    }
    
    public void setWeight(int weight) {
        this.weight = weight;
    }
    
    public String getBssid() {
        return bssid;
    }
    
    public void setBssid(String bssid) {
        this.bssid = bssid;
    }
    
    public String getSsid() {
        return ssid;
    }
    
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }
    
    public String getWifiPwd() {
        return wifiPwd;
    }
    
    public void setWifiPwd(String wifiPass) {
        this.wifiPwd = wifiPass;
    }
    
    public String getGpsid() {
        return gpsid;
    }
    
    public void setGpsid(String gpsid) {
        this.gpsid = gpsid;
    }
    
    public void setInnerModel(String innerModel) {
        this.innerModel = innerModel;
    }
    
    public String getInnerVersion() {
        return innerVersion;
    }
    
    public void setInnerVersion(String innerVersion) {
        this.innerVersion = innerVersion;
    }
    
    public String getEdogModel() {
        return edogModel;
    }
    
    public void setEdogModel(String edogModel) {
        this.edogModel = edogModel;
    }
    
    public String getEdogVersion() {
        return edogVersion;
    }
    
    public void setEdogVersion(String edogVersion) {
        this.edogVersion = edogVersion;
    }
    
    public String getRadarModel() {
        return radarModel;
    }
    
    public void setRadarModel(String radarModel) {
        this.radarModel = radarModel;
    }
    
    public String getRadarVersion() {
        return radarVersion;
    }
    
    public void setRadarVersion(String radarVersion) {
        this.radarVersion = radarVersion;
    }
    
    public String getUpdateUrlAction() {
        return updateUrlAction;
    }
    
    public void setUpdateUrlAction(String updateUrlAction) {
        this.updateUrlAction = updateUrlAction;
    }
    
    public String getStreamLiveUrl() {
        return streamLiveUrl;
    }
    
    public void setStreamLiveUrl(String streamLiveUrl) {
        // This value decides what isHttpPreview and isRtspPreview return.
        this.streamLiveUrl = streamLiveUrl;
    }
    
    public String getPhotoLiveUrl() {
        return photoLiveUrl;
    }
    
    public void setPhotoLiveUrl(String photoLiveUrl) {
        this.photoLiveUrl = photoLiveUrl;
    }
    
    public int getSupportMailSocket() {
        return supportMailSocket;
    }
    
    public void setSupportMailSocket(int supportMailSocket) {
        this.supportMailSocket = supportMailSocket;
    }
    
    public long getSdCapacity() {
        return sdCapacity;
    }
    
    public void setSdCapacity(long sdCapacity) {
        this.sdCapacity = sdCapacity;
    }
    
    public int getCamCount() {
        return camCount;
    }

    public void setCamCount(int camCount) {
        // isMultiCam and isDoubleCam return true only when this is 2 or more.
        this.camCount = camCount;
    }
    
    public String getMstarDeviceid() {
        return mstarDeviceid;
    }
    
    public void setMstarDeviceid(String mstarDeviceid) {
        this.mstarDeviceid = mstarDeviceid;
    }

    public String getSoc() {
        return soc;
    }

    public void setSoc(String soc) {
        this.soc = soc;
    }

    public String getAk() {
        return ak;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }
}
