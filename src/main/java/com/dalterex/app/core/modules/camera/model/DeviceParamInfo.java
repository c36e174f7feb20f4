/*
 * Holds a camera's settings as read from the device. Most settings have an int current value plus
 * paired Options and Labels string arrays, and some also carry a matching GPID field. The static
 * indexOf and indexOfIntRang map a value reported by the device back to a position in an options
 * array. getCamCount combines camNumOptions, camOnlineOptions, the device type and SocUtils'
 * multi-camera check to decide how many camera channels to expose, and can persist a larger camera
 * count through CameraService's DAO. cleanMultiStorage and hasMultiStorage manage the
 * storage-selection state kept in sdcard, sdcardOptions, sdcardLabels and storageList.
 */
package com.dalterex.app.core.modules.camera.model;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;

import tortenia.com.GPCamLib.GPXMLParse;

import app.detect.SocUtils;

import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import app.bytes.Logger;

public class DeviceParamInfo implements Cloneable{
    public static final String TAG = DeviceParamInfo.class.getSimpleName();
    public static int CAR_WORK_MODE = 1;
    public static int MOTO_WORK_MODE = 0;

    public int connectauth = -1;

    /**
     * Every int setting starts at -1, the same value as ITEM_UNSUPPORT_DEV, so a field that is
     * never filled keeps that value.
     */
    public int voiceMicrophone = -1;
    public int voiceMicrophoneGPID = -1;
    public int autoRecord = -1;
    public int rearMirror = -1;
    public int headLightAlert = -1;
    public int formatAlert = -1;
    public int motionCheck = -1;
    public int motionCheckGPID = -1;
    public int motionDetect = -1;
    public int tiltSnapshootSwitch = -1;
    public int toneSwitch = -1;
    public int toneSwitchGPID = -1;
    public int startupVoiceSwitch = -1;  // 开机语音
    public int powerOffVoiceSwitch = -1;  //关机语音
    public int gpsReadyVoiceSwitch = -1; //gps 锁定语音
    public int gpsPlayVoiceSwitch = -1;  //GPS 轨迹记录设置
    public int snapshotVoiceGestureSwitch = -1;  //手势抓拍 语音
    public int snapshotVoiceGsensorSwitch = -1;  //GSensor 碰撞抓拍 语音
    public int snapshotVoicePhoneSwitch = -1;   // 手机 抓拍通知
    public int snapshotVoiceMonitorSwitch = -1;  // 远程监控抓拍
    public int powerSaveSwitch = -1;
    public int wdrSwitch = -1;
    public int wdrSwitchGPID = -1;
    public int videoDistortedCorrection = -1;  // 视频畸变矫正
    public int videoOsd = -1;
    public int videoOsdGPID = -1;
    public int photoOsd = -1;  //照片叠加
    public int allMirrorMode = -1; //图像旋转
    /**
     * Kept as a string, separate from allMirrorMode, and it starts at "11" instead of -1.
     */
    public String allMirrorModeMufu = "11";  //图像旋转 字符串值
    public int horizontalMirrorMode = -1;
    public int verticalMirrorMode = -1;
    public int verticalMirrorGPID = -1;
    public int powerSupplyMode = -1;
    public int timelapseRecMode = -1;  //延时摄影
    public int osdSpeed = -1;
    public int videoSuperNight = -1;  //超级夜视
    public int videoLER = -1;  // 超级自拍
    public int emotionTip = -1;  //情绪小贴士
    public int doubleCamRec = -1; //双路录制
    public int parkProtect = -1;
    public int antiProtect = -1; // 光敏跟随者
    public int snapshotAssociateVideoSwitch = -1;

    //ADAS
    public int ldwsSwitch = -1; //车道偏离报警
    public int fcwsSwitch = -1; // 前车防撞

    //GPS Control
    public int edogSwitch = -1;  // 电子狗
    public int voiceSpeakerSwitch = -1;
    public int voiceSpeakerGPID = -1;
    public int voiceCtrlSwitch = -1;  //语音 控制
    public int adasSwitch = -1;
    public int gpsSyncTime = -1; //gps 同步时间
    public int dmsSwitch = -1; //驾驶监测
    public int captureSequenceSwitch = -1; //顺序抓拍
    public int captureSequenceSwitchGPID = -1;
    public int captureAntiShakingSwitch = -1; //防抖
    public int captureAntiShakingSwitchGPID = -1;
    public int phoneSyncDateSwitch = -1;
    public int speedSnapshotSwitch = -1; //连拍
    public int rearFirstPreviewSwitch = -1;
    public int noiseReduceSwitch = -1;  //降噪开关
    public int gSensorPowerOnSwitch = -1; // GSensorPowerOn 开关

    public int emerRecSwitch = -1; //紧急录像
    public int timestampSwitch = -1; //GPS 拍照时间戳


    //Index
    public int videoEncode = -1;  //编码格式
    public int voiceSpeaker = -1;  //喇叭音量
    public int micSensitivity = -1; // 麦克风灵敏度

    /**
     * Holds the selected entry itself rather than an index; it is null until set, and its choices
     * live in videoGraphicQCOptions.
     */
    public RecordResolutionInfo videoGraphicQC = null;  //图像质量 视频
    public int videoGraphicQCGPID = -1;
    public int captureResolution = -1; //图片大小
    public int captureResolutionGPID = -1;
    public int captureQuality = -1;
    public int captureQualityGPID = -1;
    public int captureSharpness = -1;
    public int captureSharpnessGPID = -1;
    public int captureISO = -1;
    public int captureISOGPID = -1;
    public int captureOSDItem = -1;
    public int captureOSDItemGPID = -1;
    public int captureWhiteBalance = -1; //图片白平衡
    public int captureWhiteBalanceGPID = -1;
    public int timelapseRecFrameRate = -1;
    public int timelapseRecFrameRateGPID = -1;
    public int parkMode = -1; // 停车监控启动方式
    public int timelapseRecDuration = -1; //延时摄影时长
    public int timelapseRecDurationGPID = -1;
    public int recordFileDuration = -1; // 录像文件时长
    public int recordFileDurationGPID = -1;
    public int gSensor = -1; // GSensor
    public int parkingSensor = -1;// 停车感应
    public int gestureSensor = -1; //手势感应
    public int speedUnit = -1; // 速度单位
    public int antiFlicker = -1;// 防频闪
    public int antiFlickerGPID = -1; // 防频闪
    public int displayMode = -1;// 显示模式
    public int movieExposure = -1; // 录像曝光
    public int movieExposureGPID = -1;
    public int movieExposureFront = -1; // 前路录像曝光
    public int movieExposureRear = -1;  // 后路录像曝光
    public int movieExposureInside = -1;
    public int captureExposure = -1;
    public int captureExposureGPID = -1;
    /**
     * A float starting at 0.0f, unlike the int settings; the selected position is tracked
     * separately in voltageIndex.
     */
    public float voltage = 0.0f; // 停车电压
    public int voltageIndex = -1;
    public int voltageGPID = -1;
    public int formateType = -1;  // 格式化类型
    public int formateTimeDuration = -1;
    public int devWorkMode = -1; // 设备当前工作模式

    public int screenDormant = -1;
    public int hostLed = -1;

    /**
     * Both start at -1. getCamCount reads camNumOptions only when camNumIndex is not -1, and
     * isViewedFront treats -1 and 0 alike.
     */
    public int camNumHistoryIndex = -1;  // 上一次选择
    public int camNumIndex = -1;  //当前
    public boolean camNeedSwitchByPlugin = false; //是否需要切换通道

    /**
     * Indexed by channel. getCamCount counts the true entries for device types 4 and 2, so the
     * default gives 1, and {true, true, false} gives 2.
     */
    public boolean[] camOnlineOptions = new boolean[]{true, false, false};  // 两路/三路 对应的位，默认只开第一路
    public boolean isUseRtspAvAsMutilCamera = false;
    public String[] camNumOptions;
    public String[] camPreviewParams;

    public int autoPowerOffDuration = -1;
    public int autoPowerOffDurationGPID = -1;
    public int autoScreenSaverDuration = -1;
    public int autoScreenSaverDurationGPID = -1;
    public int videoOsdItem = -1;
    public int language = -1;
    public int theme = -1;

    /**
     * Unlike the other settings it starts at 0, and cleanMultiStorage resets it to 0.
     */
    public int sdcard = 0;
    public String[] sdcardOptions;  //option us "0:fffff;1:fffff"
    public String[] sdcardLabels;  // label :"view(0):lable"
    public boolean isCanCopy = false;
    public boolean isHasEmmc = false;
    public int adasItem = -1;

     /**
      * Stays null until assigned.
      */
     public ArrayList<GPXMLParse.GPXMLCategory> xmlGategory;

    public String [] autoPowerOffDurationOptions;
    public String [] autoPowerOffDurationLabels;
    public String[] autoScreenSaverDurationOptions;
    public String[] autoScreenSaverDurationLabels;
    public String[] videoOsdItemOptions;
    public String[] videoOsdItemLabels;
    public String[] languageOptions;
    public String[] languageLabels;
    public String[] themeOptions;
    public String[] themeLabels;

    public String[] adasItemOptions;
    public String[] adasItemLabels;
    public List<DeviceSdCard> storageList;

    public String[] antiFlickerOptions;
    public String[] antiFlickerLabels;
    public String[] captureExposureOptions;
    public String[] captureExposureLabels;
    public String[] captureISOOptions;
    public String[] captureISOLabels;
    public String[] captureOSDItemOptions;
    public String[] captureOSDItemLabels;
    public String[] captureQualityOptions;
    public String[] captureQualityLabels;
    public String[] captureResolutionOptions;
    public String[] captureResolutionLabels;
    public String[] captureSharpnessOptions;
    public String[] captureSharpnessLabels;
    public String[] captureWhiteBalanceOptions;
    public String[] captureWhiteBalanceLabels;
    public String[] devWorkModeOptions;
    public String[] devWorkModeLabels;
    public String[] displayModeOptions;
    public String[] displayModeLabels;
    public String[] formateTimeDurationOptions;
    public String[] formateTimeDurationLabels;
    public String[] formateTypeOptions;
    public String[] formateTypeLabels;
    public String[] gSensorOptions;
    public String[] gSensorLabels;
    public String[] gestureSensorOptions;
    public String[] gestureSensorLabels;
    public String[] hostLedOptions;
    public String[] hostLedLabels;
    public String[] micSensitivityOptions;
    public String[] micSensitivityLabels;
    public String[] motionDetectOptions;
    public String[] motionDetectLabels;
    public String[] movieExposureOptions;
    public String[] movieExposureLabels;
    public String[] movieExposureFrontOptions;
    public String[] movieExposureFrontLabels;
    public String[] movieExposureRearOptions;
    public String[] movieExposureRearLabels;
    public String[] movieExposureInsideOptions;
    public String[] movieExposureInsideLabels;
    public String[] parkModeOptions;
    public String[] parkModeLabels;
    public String[] parkingSensorOptions;
    public String[] parkingSensorLabels;
    public String[] recordFileDurationOptions;
    public String[] recordFileDurationLabels;
    public String[] screenDormantOptions;
    public String[] screenDormantLabels;
    public String[] speedUnitOptions;
    public String[] speedUnitLabels;
    public String[] timelapseRecDurationOption;
    public String[] timelapseRecDurationLabels;
    public String[] timelapseRecFrameRateOptions;
    public String[] timelapseRecFrameRateLabels;
    public String[] videoEncodeOptions;
    public String[] videoEncodeLabels;
    public List<RecordResolutionInfo> videoGraphicQCOptions;
    public String[] videoGraphicQCLabels;
    public String[] voiceSpeakerOptions;
    public String[] voiceSpeakerLabels;
    public String[] voltageOptions;
    public String[] voltageLabels;
    public String[] wdrSwitchOptions;

    public String [] dateFormatOptions;
    public String [] dateFormatLabels;
    public int dateFormat = -1;
    public int dateFormatGPID = -1;

    public String [] drivingFatigueDurationOptions;
    public String [] drivingFatigueDurationLabels;
    public int drivingFatigueDuration = -1;

    public String [] timeZoneOptions;
    public String [] timeZoneLabels;
    public int timeZone = -1;

    public String [] autoCloseWifiOptions;
    public String [] autoCloseWifiLabels;
    public int autoCloseWifi = -1;

    public String [] parkingWarnOptions;
    public String [] parkingWarnLabels;
    public int parkingWarn = -1;
    public int tiltDetection = -1; // 倾斜检测
    public String[] tiltDetectionOptions;
    public String[] tiltDetectionLabels;

    /**
     * Both start at 0.
     */
    public long sdUsed = 0;
    public long sdFree = 0;
    public boolean needRebootWifi = false;
    public boolean needPaging = false;
    public boolean cgiSwitch = true;
    public static final int ITEM_UNSUPPORT_DEV = -1; //设备 固件不支持
    /**
     * 0xFF is 255, distinct from ITEM_UNSUPPORT_DEV (-1).
     */
    public static final int ITEM_UNSUPPORT_ENV = 0xFF; //环境不支持，当前环境不需要

    /**
     * Boxed, so besides true and false it can be null, which is its starting value.
     */
    public Boolean isSupportPhotoCommQuery;

    /**
     * Case-insensitive linear search that returns the first matching position. It returns -1 for
     * null or empty options, an empty value, or no match. Example: {"ON","OFF"} with "off" gives
     * 1. Elements must be non-null, because each one is the receiver of equalsIgnoreCase.
     */
    public static int indexOf(String[] options, String value) {
        int ret = -1;
        if ( options != null && options.length > 0 && !StringUtils.isEmpty(value)) {
            ret = 0;
            for (String option : options) {
                if (option.equalsIgnoreCase(value)) {
                    return ret;
                }
                ret ++;
            }
        }
        return -1;
    }

    /**
     * An exact case-insensitive match always wins and returns its position. Otherwise value and
     * every option are parsed as ints and compared. Null or empty input, or any element that does
     * not parse, returns -1, because the exception is caught and ignored.
     */
    public static int indexOfIntRang(String[] options, String value, boolean max) {
        if ( options != null && options.length > 0 && !StringUtils.isEmpty(value)) {
            int index = 0;
            for (String option : options) {
                if (option.equalsIgnoreCase(value)) {
                    return index;
                }
                index ++;
            }

            try {
                int value1 = Integer.valueOf(value);
                index = 0;
                int lastIndex = 0;
                int option1;
                // With max, the result is the position just before the first option that is at
                // least value. For {"10","20","30"}: "25" gives 1, "5" gives 0 (lastIndex is still
                // 0), and "40" finds nothing and falls through to -1.
                if ( max ) {
                    for (String option : options) {
                        option1 = Integer.valueOf(option);
                        if ( option1 >= value1) {
                            return lastIndex;
                        }
                        lastIndex = index;
                        index ++;
                    }
                }
                else {
                    // Without max, the result is the first position whose option is at most value.
                    // For {"30","20","10"}, "25" gives 1. For ascending {"10","20","30"}, "25"
                    // gives 0, because the first option already matches.
                    for (String option : options) {
                        option1 = Integer.valueOf(option);
                        if ( value1 >= option1) {
                            return index;
                        }
                        lastIndex = index;
                        index ++;
                    }
                }
            }
            catch (Exception e){
            }
        }
        return -1;
    }

    /**
     * Clears all storage-selection state together, so hasMultiStorage then returns false and
     * sdcard points back at position 0.
     */
    public void cleanMultiStorage() {
        sdcard = 0;
        sdcardOptions = null;
        sdcardLabels = null;
        storageList = null;
        isCanCopy = false;
    }

    /**
     * Starts at 1. When a camera-count option is selected, the number of entries in camNumOptions
     * becomes the configured count. device.camCount is raised to that count and saved through
     * devDao.updateCamCount, but it is never lowered. Example: camNumIndex 0, three options and
     * device.camCount 1 set device.camCount to 3. For device types 4 and 2 the configured count is
     * then replaced by the number of true camOnlineOptions. The result stays 1 unless SocUtils
     * reports multi-camera support. device must be non-null, since it is dereferenced in these
     * checks.
     */
    public int getCamCount(Device device) {
        int camCount = 1;
        int confCamCount = 1;
        if (camNumIndex != -1 && camNumOptions != null && camNumOptions.length >= 1) {
            Logger.warn("getCamCount", "camNumOptions.length = " + camNumOptions.length);
            confCamCount = camNumOptions.length;
            if (device.camCount < confCamCount) {
                device.camCount = confCamCount;
                DalterexSDK.getModule(CameraService.class).devDao.updateCamCount(device);
            }

            // The count of true flags replaces the option count, so it can drop to 0 when every
            // flag is false. For {true, true, false} on device type 2, the result is 2 when
            // multi-camera is supported.
            if (isCheckCamOnline(device)) {
                confCamCount = 0;
                for (boolean camOnline : camOnlineOptions) {
                    if (camOnline) {
                        confCamCount++;
                    }
                }
            }
        }

        // only multi-camera models report more than one camera
        if (SocUtils.isMultiCamSupported(device)) {
            camCount = confCamCount;
        }
        Logger.warn(TAG, "get exist CamCount = " + camCount);

        return camCount;
    }

    /**
     * True only when camOnlineOptions is non-null and devType is 4 or 2.
     */
    private boolean isCheckCamOnline(Device device) {
        if (camOnlineOptions != null) {
            if (device.devType == 4 || device.devType == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a non-null, non-empty storageList.
     */
    public boolean hasMultiStorage() {
        return storageList != null && storageList.size() > 0;
    }

    /**
     * One entry of videoGraphicQCOptions, and the type of videoGraphicQC. It is a plain holder
     * with no behaviour: width, height, position and index are ints, while frameRate, size, fps
     * and audioSample are strings.
     */
    public static class RecordResolutionInfo {
        public String name; //展示名字
        public String format; // 1: 格式
        public String frameRate; // 2: 帧率
        public int height; // 3: 高
        public int width; // 4: 寬
        public String size; // 7: 码率
        public String fps;  // 8: 码率
        public int position;  // 6: 摄像头位置
        public String audioSample;

        public int index; // 5: 通道 idx
    }

    /**
     * Both an unset index (-1) and index 0 count as the front view.
     */
    public boolean isViewedFront() {
        return camNumIndex <= 0;
    }
}
