/*
 * Sends setting changes and commands to a connected camera through ApiCaller, and keeps the cached
 * values in device.params matching what the device accepted. Most setters save the current field,
 * write the new value, make one call and restore the old value when the reply code is non-zero, so
 * a refused request leaves the cache unchanged. A few flows chain calls: a card format stops
 * recording, formats, then re-reads base info and card status and posts an event, and an account
 * change reboots Wi-Fi after success. Two dispatchers map the int action ids declared here onto
 * single fields. Several methods only return a fresh ApiResponse, and subclasses may override
 * them.
 */
package com.dalterex.app.core.modules.camera.service;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.model.ConfigInfo;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.libs.transport.model.ApiResponse;

import app.detect.SettingItem;

import java.util.List;

import app.bytes.Logger;
import app.bytes.ThreadUtils;

import org.json.JSONObject;

import app.api.ApiCaller;

import org.greenrobot.eventbus.EventBus;

/**
 * Every method here has a body, and the class holds no per-device state beyond what is passed in.
 * Each call works only on the Device argument, so one instance can serve any number of devices.
 * Being abstract, it is used through a concrete subclass, which can override any of the public
 * methods, including the ones that return a bare ApiResponse.
 */
public abstract class AbsDevApiSender {

    /**
     * Log tag used only by setDeviceAccount when building the JSON body throws. It is an instance
     * field rather than static, so each sender object carries its own copy of the same text.
     */
    private final String TAG = "AbsDevApiSender";

    // 设备功能开关 - 基础
    public static final int ACTION_SWITCH_SPEAKER_MUTE = 2;
    /**
     * The on/off ids in this run lie between 2 and 47, with 1 and 8 not assigned.
     * setNormalSwitchAction has cases for only twelve of them. These are GPS time sync, DMS, the
     * GPS-ready, gesture, G-sensor, phone and monitor voice switches, phone date sync, speed
     * snapshot, G-sensor power-on, GPS voice play and noise reduction. Any other id passed there
     * reaches its default branch and does not touch the device.
     */
    public static final int ACTION_SWITCH_SPEAKER_MAX = 3;
    public static final int ACTION_SWITCH_MICRO = 4;
    public static final int ACTION_SWITCH_WIDE_DYNAMIC = 5;
    public static final int ACTION_SWITCH_SPORT_SENSE = 6;
    public static final int ACTION_SWITCH_AUTO_RECORD = 7;
    public static final int ACTION_SWITCH_QUICK_VIDEO_SWITCH = 9;

    // 视频水印、前后视镜像，翻转，编码
    public static final int ACTION_SWITCH_VIDEO_WATER_SWITCH = 10;
    public static final int ACTION_SWITCH_VIDEO_HOR_MIRROR_SWITCH = 11;
    public static final int ACTION_SWITCH_VIDEO_VER_FLIP_SWITCH = 12;
    public static final int ACTION_SWITCH_VIDEO_ALL_MIRROR_SWITCH = 13;
    public static final int ACTION_SWITCH_VIDEO_ENCODE = 14;
    public static final int ACTION_SWITCH_TONE = 15;
    public static final int ACTION_SWITCH_TILT = 16;
    public static final int ACTION_SWITCH_POWER_SAVE = 17;
    public static final int ACTION_SWITCH_OSD_SPEED = 18;
    public static final int ACTION_SWITCH_PARK_PROTECT = 19;
    public static final int ACTION_SWITCH_ANTI_PROTECT = 20;

    // 开机语音
    public static final int ACTION_SWITCH_VOICE_POWERON = 21;
    public static final int ACTION_SWITCH_VOICE_POWEROFF = 22;
    public static final int ACTION_SWITCH_VOICE_GPS_READY = 23;
    public static final int ACTION_SWITCH_SNAPSHOT_ASSOCIA_VIDEO = 24;

    // 智能驾驶开关
    public static final int ACTION_SWITCH_LDWS = 25;
    /**
     * The lane and forward-collision ids have no case in setNormalSwitchAction; setLDWS and
     * setFCWS write ldwsSwitch and fcwsSwitch directly instead.
     */
    public static final int ACTION_SWITCH_FCWS = 26;
    public static final int ACTION_SWITCH_GESTURE_SNAP_VOICE = 27;
    public static final int ACTION_SWITCH_GSENSOR_SNAP_VOICE = 28;

    // 手机连接相关
    public static final int ACTION_SWITCH_PHONE_SNAP_VOICE = 29;

    public static final int ACTION_SWITCH_MONITOR_SNAP_VOICE = 30;
    public static final int ACTION_SWITCH_EMOTION_TIP = 31;
    public static final int ACTION_SWITCH_EDOG = 32;
    public static final int ACTION_SWITCH_VOICE_SPEAKER = 33;
    public static final int ACTION_SWITCH_VOICE_CTRL = 34;
    public static final int ACTION_SWITCH_ADAS = 35;
    public static final int ACTION_SWITCH_GPS_SYNC_TIME = 36;
    public static final int ACTION_SWITCH_DMS = 37;
    public static final int ACTION_SWITCH_CAPTURE_SEQUENCE = 38;
    public static final int ACTION_SWITCH_CAPTURE_ANTISHAKING = 39;
    public static final int ACTION_SWITCH_REAR_MIRROR = 40;
    public static final int ACTION_SWITCH_HEADLIGHT_ALERT = 41;
    public static final int ACTION_SWITCH_30_DAYS_FORMATTING_ALERT = 42;
    public static final int ACTION_SWITCH_PHONE_SYNC_DATE = 43;
    public static final int ACTION_SWITCH_SPEED_SNAPSHOT = 44;
    public static final int ACTION_SWITCH_NOISE_REDUCE = 45;

    public static final int ACTION_SWITCH_GSENSOR_POWERON = 46;
    public static final int ACTION_SWITCH_VOICE_GPS_PLAY = 47;

    // 设备功能自定义开关
    public static final int ACTION_SWITCH_Xband = 407;
    /**
     * The custom switch ids run from 401 to 431 with 411 unassigned, and a few near the end are
     * declared out of numeric order (431 before 430). None of them is a case label in this class,
     * so handing one to setNormalSwitchAction returns a fresh ApiResponse and changes nothing.
     */
    public static final int ACTION_SWITCH_Kband = 408;
    public static final int ACTION_SWITCH_Laser = 409;
    public static final int ACTION_SWITCH_KRIS = 410;
    public static final int ACTION_SWITCH_BINAR = 412;
    public static final int ACTION_SWITCH_CORDON = 413;
    public static final int ACTION_SWITCH_KRECHET = 414;
    public static final int ACTION_SWITCH_ROBOT = 415;
    public static final int ACTION_SWITCH_RADIS = 416;
    public static final int ACTION_SWITCH_VIZIR = 417;
    public static final int ACTION_SWITCH_ARENA = 418;
    public static final int ACTION_SWITCH_SKAT = 419;
    public static final int ACTION_SWITCH_OSKON = 420;
    public static final int ACTION_SWITCH_CYCLOPE = 421;
    public static final int ACTION_SWITCH_VOCORD = 422;
    public static final int ACTION_SWITCH_CW = 423;
    public static final int ACTION_SWITCH_SOKOL = 424;
    public static final int ACTION_SWITCH_POLISCAN = 425;
    public static final int ACTION_SWITCH_LISD = 426;
    public static final int ACTION_SWITCH_AMATA = 427;
    public static final int ACTION_SWITCH_Strelka = 428;
    public static final int ACTION_SWITCH_EmerRec = 429;
    public static final int ACTION_SWITCH_EmerRec2 = 431;
    public static final int ACTION_SWITCH_TimeStamp = 430;
    public static final int ACTION_SWITCH_SpeedCam = 405;
    public static final int ACTION_SWITCH_HumanVoice = 402;
    public static final int ACTION_SWITCH_AutoMute = 401;
    public static final int ACTION_SWITCH_ExtraMute = 403;
    public static final int ACTION_SWITCH_DemoMode = 404;
    public static final int ACTION_SWITCH_GPS = 406;

    // 设备功能下拉项列表
    public static final int ACTION_SELECT_RECORD_RESOLUTION = 201;
    /**
     * List-style ids lie between 201 and 245, with 206 and 212 unassigned. setNormalItemAction
     * handles only motion detect (237), parking warn (242), the front, rear and inside exposure
     * ids (240, 241, 243) and auto-close Wi-Fi (239). Every other id here falls to its default
     * branch.
     */
    public static final int ACTION_SELECT_SENSOR_SENSITIVITY = 202;
    public static final int ACTION_SELECT_PARKING_SENSITIVITY = 203;
    public static final int ACTION_SELECT_PHOTO_QUALITY = 204;
    public static final int ACTION_SELECT_RECODE_FILE_DURATION = 205;
    public static final int ACTION_SELECT_RECODE_QUICK_FILE_DURATION = 207;
    public static final int ACTION_SELECT_ANTI_FLICKER = 208;
    public static final int ACTION_SELECT_SPEAKER_LEVEL = 209;
    public static final int ACTION_SELECT_MOVICE_EXPOSURE = 210;
    public static final int ACTION_SELECT_RECODE_QUICK_FILE_FRAME_RATE = 211;
    public static final int ACTION_SELECT_DEV_WORKMODE = 214;
    public static final int ACTION_SELECT_MIC_SENSITIVITY = 215;
    public static final int ACTION_SELECT_FORMAT_TYPE = 213;
    public static final int ACTION_SELECT_PARKING_MODEL = 221;
    public static final int ACTION_SELECT_CAPTURE_WHITEBALANCE_ITEMS = 236;

    public static final int ACTION_SELECT_Motion_Detect = 237;
    /**
     * The option ids 301 to 310 form their own range, and none of them is a case in either
     * dispatcher in this class.
     */
    public static final int ACTION_OPTION_HighwaySpeedLimit = 302;
    public static final int ACTION_OPTION_City1SpeedLimit = 303;
    public static final int ACTION_OPTION_City2SpeedLimit = 304;
    public static final int ACTION_OPTION_AREA = 308;
    public static final int ACTION_OPTION_RadarOffSpeed = 307;
    public static final int ACTION_OPTION_RadarMuteSpeed = 306;
    public static final int ACTION_OPTION_RadarSpeedLimit = 305;
    public static final int ACTION_OPTION_RadarMode = 301;
    public static final int ACTION_OPTION_OverspeedOffset = 309;

    public static final int ACTION_OPTION_HOST_LED = 310;
    public static final int ACTION_SELECT_DEV_THEME = 226;
    public static final int ACTION_SELECT_LANGUAGE_ITEMS = 230;
    public static final int ACTION_SELECT_VOLTAGE_ITEMS = 229;
    public static final int ACTION_SELECT_TIME_ZONE_ITEMS = 238;
    public static final int ACTION_SELECT_CAPTURE_EXPOSURE_ITEMS = 232;
    public static final int ACTION_SELECT_ADAS_ITEMS = 228;
    public static final int ACTION_SELECT_CAPTURE_SHARPNESS_ITEMS = 233;
    public static final int ACTION_SELECT_DRIVING_FATIGUE_DURATION = 231;
    public static final int ACTION_SELECT_FORMAT_TIME_DURATION = 225;
    public static final int ACTION_SELECT_AUTO_CLOSE_WIFI_ITEMS = 239;
    public static final int ACTION_SELECT_CAPTURE_ISO_ITEMS = 234;
    public static final int ACTION_SELECT_CAPTURE_OSD_ITEMS = 235;

    public static final int ACTION_SELECT_MOVICE_EXPOSURE_FRONT = 240;
    public static final int ACTION_SELECT_MOVICE_EXPOSURE_REAR = 241;
    public static final int ACTION_SELECT_PARKING_WARN = 242;

    public static final int ACTION_SELECT_SPEED_CAM_TYPE = 244;
    public static final int ACTION_SELECT_MOVICE_EXPOSURE_INSIDE = 243;
    public static final int ACTION_SELECT_BRIGHT_NESS = 245;

    public static final int ACTION_TV_MODE = 219;
    public static final int ACTION_SELECT_PHOTO_RES = 220;
    public static final int ACTION_SELECT_VIDEO_OSD_ITEM = 222;
    public static final int ACTION_SELECT_SNAPSHOT_GESTURE_LEVEL_ITEM = 223;
    public static final int ACTION_SELECT_UNIT_SPEED_ITEM = 224;
    public static final int ACTION_SCREEN_LIGHT = 216;
    public static final int ACTION_INTO_SCREEN_SAVER = 217;
    public static final int ACTION_SELECT_SDCARD_SWITCH_FORMAT = 227;

    // 自动关机
    public static final int ACTION_AUTO_POWEROFF = 218;

    // 重要按钮操作类型
    public static final int ACTION_CONFIRM_FORMAT_SDCARD = 101;
    public static final int ACTION_CONFIRM_RESET_CONFIG = 102;
    public static final int ACTION_CONFIRM_TILT_DETECTION = 103;

    // 管理兼容列表ID
    public static final int ACTION_MGR_WIFI_NAME = 8000;
    /**
     * The management ids start at 8000 and the group ids at 9000, so no id in these two blocks
     * equals any setting or confirm id declared above.
     */
    public static final int ACTION_MGR_WIFI_PWD = 8001;
    public static final int ACTION_MGR_FW_VERSION = 8002;

    // 功能模块 GroupId
    public static final int ACTION_GROUP_VIDEO = 9000;
    public static final int ACTION_GROUP_IMAGE = 9001;
    public static final int ACTION_GROUP_ADVANCE = 9002;
    public static final int ACTION_GROUP_PARKING = 9003;
    public static final int ACTION_GROUP_MGR = 9004;

    /**
     * This is the shape most setters below repeat. The old value is kept, the boolean is stored as
     * 1 or 0, and ApiCaller.call receives only the device and the api id, so the new value has to
     * be on device.params before the call. For example, with adasSwitch at 0 a request of true
     * sets it to 1; if the device answers code 5, the field goes back to 0 and that code-5
     * response is returned unchanged to the caller.
     */
    public ApiResponse setAdas(Device device, boolean adasSwitch) {
        int nValueOld = device.params.adasSwitch;
        device.params.adasSwitch = adasSwitch ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_ALARM_ADAS);
        if (response.code != 0) {
            device.params.adasSwitch = nValueOld;
        }
        return response;
    }

    /**
     * The item index is stored as given, with no range check in this method. It is rolled back on
     * any non-zero reply code, like the switch above.
     */
    public ApiResponse setAdasItem(Device device, int adasItem) {
        int nValueOld = device.params.adasItem;
        device.params.adasItem = adasItem;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_ALARM_ADAS_ITEMS);
        if (response.code != 0) {
            device.params.adasItem = nValueOld;
        }
        return response;
    }

    /**
     * Same save, write, call and restore cycle on antiFlicker, sent through Config_ANTI_FLICKER.
     * The value is whatever index the caller supplies.
     */
    public ApiResponse setAntiFlicker(Device device, int antiFlicker) {
        int nValueOld = device.params.antiFlicker;
        device.params.antiFlicker = antiFlicker;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_ANTI_FLICKER);
        if (response.code != 0) {
            device.params.antiFlicker = nValueOld;
        }
        return response;
    }

    /**
     * The duration lives in autoPowerOffDuration but goes out through the Config_PowerOff_Delay
     * api. The old value is restored when the reply code is non-zero.
     */
    public ApiResponse setAutoPowerOffDuration(Device device, int autoPowerOffDuration) {
        int nValueOld = device.params.autoPowerOffDuration;
        device.params.autoPowerOffDuration = autoPowerOffDuration;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_PowerOff_Delay);
        if (response.code != 0) {
            device.params.autoPowerOffDuration = nValueOld;
        }
        return response;
    }

    /**
     * The language code is written before Basic_Device_SetLanguage is called, because the call
     * gets no separate value argument. It is restored on a non-zero code.
     */
    public ApiResponse setDevLanguage(Device device, int language) {
        final int valueOld = device.params.language;
        device.params.language = language;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Basic_Device_SetLanguage);
        if (response.code != 0) {
            device.params.language = valueOld;
        }
        return response;
    }

    /**
     * The theme index follows the same cycle through Basic_Device_SetTheme. After a failure,
     * device.params.theme again holds the value it had before the call.
     */
    public ApiResponse setDevTheme(Device device, int theme) {
        final int valueOld = device.params.theme;
        device.params.theme = theme;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Basic_Device_SetTheme);
        if (response.code != 0) {
            device.params.theme = valueOld;
        }
        return response;
    }

    /**
     * The time-zone value is cached in timeZone, sent through Config_Time_Zone, and put back if
     * the device rejects it.
     */
    public ApiResponse setDevTimeZone(Device device, int timeZone) {
        final int valueOld = device.params.timeZone;
        device.params.timeZone = timeZone;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Time_Zone);
        if (response.code != 0) {
            device.params.timeZone = valueOld;
        }
        return response;
    }

    /**
     * The work-mode value is written to devWorkMode for Config_Dev_WorkMode. Unlike
     * setMediaWorkMode further down, this path updates the cache and rolls it back on failure.
     */
    public ApiResponse setDevWorkMode(Device device, int devWorkMode) {
        final int valueOld = device.params.devWorkMode;
        device.params.devWorkMode = devWorkMode;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Dev_WorkMode);
        if (response.code != 0) {
            device.params.devWorkMode = valueOld;
        }
        return response;
    }

    public ApiResponse setDeviceAccount(Device device, String newAccountName, String newPassword,
                                        boolean isWifi) {
        // Both the username and password keys go into every request body; isWifi only decides
        // which api the body is sent through.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("username", newAccountName);
            jsonData.put("password", newPassword);
        } catch (Exception e) {
            Logger.w(TAG, e.toString());
        }
        // isWifi true selects the Wi-Fi name api and false selects the password api. No
        // device.params field is touched here, so nothing needs restoring on failure.
        final AbsApi api = isWifi ? AbsApi.Manage_Wifi_Name : AbsApi.Manage_Wifi_Password;
        final ApiResponse response = ApiCaller.callWithParam(device, api, jsonData);
        // Wi-Fi is rebooted only after the device accepts the change. The reboot's own reply is
        // dropped, so the caller sees only the name or password result even if the reboot call
        // fails.
        if (response.isSuccess()) {
            ApiCaller.call(device, AbsApi.Manage_Reboot_Wifi);
        }
        return response;
    }

    /**
     * Sends date first, then time, and drops both replies. The method returns nothing and changes
     * no cached field, so a failure is invisible to the caller.
     */
    public void setDeviceDatetime(Device device) {
        ApiCaller.call(device, AbsApi.Basic_Device_SetDate);
        ApiCaller.call(device, AbsApi.Basic_Device_SetTime);
    }

    /**
     * On a zero reply code, a CameraEBusMsg carrying 262658 and Boolean.TRUE is posted on the
     * default EventBus. Subscribers registered there receive it only when the reboot request was
     * accepted.
     */
    public ApiResponse setDeviceRebootWifi(Device device) {
        final ApiResponse response = ApiCaller.call(device, AbsApi.Manage_Reboot_Wifi);
        if (response.code == 0) {
            EventBus.getDefault().post(new CameraEBusMsg<>(262658, Boolean.TRUE));
        }
        return response;
    }

    /**
     * After an accepted reset, base info is requested again so later reads come from the device.
     * That second reply is not checked, and the reset reply is what gets returned.
     */
    public ApiResponse setDeviceReset(Device device) {
        ApiResponse response = ApiCaller.call(device, AbsApi.Manage_Reset_Config);
        if (response.code == 0) {
            getDeviceBaseinfo(device);
        } else if ((device.getModel() + "@" + device.getBrand()).equals("A2@pasens")) {
            // 该型号重置返回失败时按成功处理
            response = new ApiResponse();
        }
        return response;
    }

    public ApiResponse setDeviceSdcardFormat(Device device, int index) {
        // Recording is stopped before the format and the result of that stop is not checked. If
        // the first stop attempt fails, setMediaRecordStatus waits 3000 ms and tries once more, so
        // this method can block for at least that long before the format request goes out.
        setMediaRecordStatus(device, false);
        // The card index is passed as the request parameter rather than read from device.params.
        // This method changes no cached field before the call, so a failed format has nothing to
        // undo.
        ApiResponse response = ApiCaller.callWithParam(device, AbsApi.Manage_Sdcard_Format, index);
        // The success branch below runs only when the device accepts the format request.
        if (response.isSuccess()) {
            // 重置存储数据
            device.params.sdUsed = 0;
            // The used-space figure was zeroed just before this refresh, so the cache shows an
            // empty card even if the base-info reply is lost. Neither this reply nor the
            // card-status reply is checked.
            getDeviceBaseinfo(device);
            sdcardPresentQuery(device);
            // 广播格式化成功消息
            EventBus.getDefault().post(new CameraEBusMsg<>(263169, device));
        }
        return response;
    }

    /**
     * The fatigue duration is stored in drivingFatigueDuration for Config_Driving_Fatigue and
     * restored on a non-zero code.
     */
    public ApiResponse setDrivingFatigueDuration(Device device, int drivingFatigueDuration) {
        final int valueOld = device.params.drivingFatigueDuration;
        device.params.drivingFatigueDuration = drivingFatigueDuration;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Driving_Fatigue);
        if (response.code != 0) {
            device.params.drivingFatigueDuration = valueOld;
        }
        return response;
    }

    /**
     * A boolean becomes 1 or 0 in emotionTip before Config_VOICE_EMOTION_TIP is sent, and it is
     * reverted when the device refuses.
     */
    public ApiResponse setEmotionTip(Device device, boolean emotionTip) {
        int nValueOld = device.params.emotionTip;
        device.params.emotionTip = emotionTip ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_VOICE_EMOTION_TIP);
        if (response.code != 0) {
            device.params.emotionTip = nValueOld;
        }
        return response;
    }

    /**
     * Same as setAdas but for fcwsSwitch via Config_ALARM_FCWS; true is cached as 1 and false as
     * 0.
     */
    public ApiResponse setFCWS(Device device, boolean fcwsSwitch) {
        int nValueOld = device.params.fcwsSwitch;
        device.params.fcwsSwitch = fcwsSwitch ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_ALARM_FCWS);
        if (response.code != 0) {
            device.params.fcwsSwitch = nValueOld;
        }
        return response;
    }

    /**
     * The parameter is formatDuration, but the cached field is formateTimeDuration. Both names are
     * used as they stand, and rollback restores that field.
     */
    public ApiResponse setFormatTimeDuration(Device device, int formatDuration) {
        final int valueOld = device.params.formateTimeDuration;
        device.params.formateTimeDuration = formatDuration;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_format_time_duration);
        if (response.code != 0) {
            device.params.formateTimeDuration = valueOld;
        }
        return response;
    }

    /**
     * The format type index is written to formateType for Config_format_type and rolled back on
     * failure.
     */
    public ApiResponse setFormatType(Device device, int formatType) {
        final int valueOld = device.params.formateType;
        device.params.formateType = formatType;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_format_type);
        if (response.code != 0) {
            device.params.formateType = valueOld;
        }
        return response;
    }

    public ApiResponse setFormattingAlert(Device device, boolean formatAlert) {
        final int valueOld = device.params.formatAlert;
        device.params.formatAlert = (formatAlert ? 1 : 0);
        // Besides caching 1 or 0, the boolean itself is handed to callWithParam, so the request
        // carries the value directly as well.
        final ApiResponse response = ApiCaller.callWithParam(device, AbsApi.Config_Format_Alert,
                formatAlert);
        if (response.code != 0) {
            device.params.formatAlert = valueOld;
        }
        return response;
    }

    public ApiResponse setHeadLightAlert(Device device, boolean headLightAlert) {
        final int valueOld = device.params.headLightAlert;
        device.params.headLightAlert = (headLightAlert ? 1 : 0);
        // Like setFormattingAlert, this both caches headLightAlert as 1 or 0 and passes the
        // boolean as the call parameter.
        final ApiResponse response = ApiCaller.callWithParam(device, AbsApi.Config_HeadLight_Alert,
                headLightAlert);
        if (response.code != 0) {
            device.params.headLightAlert = valueOld;
        }
        return response;
    }

    /**
     * The LED value is stored in hostLed as given and sent through Config_host_led.
     */
    public ApiResponse setHostLed(Device device, int hostLed) {
        int nValueOld = device.params.hostLed;
        device.params.hostLed = hostLed;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_host_led);
        if (response.code != 0) {
            device.params.hostLed = nValueOld;
        }
        return response;
    }

    /**
     * The parameter screenSave is cached in autoScreenSaverDuration for
     * Config_Device_ScreenSaverDuration, and the old value returns on failure.
     */
    public ApiResponse setIntoScreenSaverDuration(Device device, int screenSave) {
        int nValueOld = device.params.autoScreenSaverDuration;
        device.params.autoScreenSaverDuration = screenSave;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Device_ScreenSaverDuration);
        if (response.code != 0) {
            device.params.autoScreenSaverDuration = nValueOld;
        }
        return response;
    }

    /**
     * Lane-departure switch, cached as 1 or 0 in ldwsSwitch. It is kept apart from
     * setNormalSwitchAction, which has no LDWS case.
     */
    public ApiResponse setLDWS(Device device, boolean ldwsSwitch) {
        int nValueOld = device.params.ldwsSwitch;
        device.params.ldwsSwitch = ldwsSwitch ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_ALARM_LDWS);
        if (response.code != 0) {
            device.params.ldwsSwitch = nValueOld;
        }
        return response;
    }

    /**
     * The boolean is sent as 1 to start and 0 to stop. device.recordInfo changes only when the
     * final reply succeeds.
     */
    public ApiResponse setMediaRecordStatus(Device device, boolean isStart) {
        int nStatus = isStart ? 1 : 0;
        final AbsApi api = AbsApi.Media_Video_SetRecordStatus;
        ApiResponse response = ApiCaller.callWithParam(device, api, nStatus);
        // There is exactly one retry, after a 1000L * 3 = 3000 ms pause. If the first stop fails
        // and the second succeeds, recordInfo.stoped() runs and the second reply is returned; if
        // both fail, the second failure is returned and recordInfo is left as it was.
        if (!response.isSuccess()) {
            ThreadUtils.sleep(1000L * 3);
            response = ApiCaller.callWithParam(device, api, nStatus);
        }
        if (response.isSuccess()) {
            if (isStart) {
                device.recordInfo.started();
            } else {
                device.recordInfo.stoped();
            }
        }
        return response;
    }

    /**
     * The sensitivity value goes into micSensitivity for Config_Microphone_Record_Sentivity and is
     * restored when the code is non-zero.
     */
    public ApiResponse setMicRecordSentivity(Device device, int sentivity) {
        final int valueOld = device.params.micSensitivity;
        device.params.micSensitivity = sentivity;
        final ApiResponse response = ApiCaller
                .call(device, AbsApi.Config_Microphone_Record_Sentivity);
        if (response.code != 0) {
            device.params.micSensitivity = valueOld;
        }
        return response;
    }

    /**
     * Single exposure value for movieExposure. The front, rear and inside exposures are set
     * through setNormalItemAction instead.
     */
    public ApiResponse setMovieExposure(Device device, int movieExposure) {
        int nValueOld = device.params.movieExposure;
        device.params.movieExposure = movieExposure;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_Exposure);
        if (response.code != 0) {
            device.params.movieExposure = nValueOld;
        }
        return response;
    }

    //普通单独项目设置
    public ApiResponse setNormalItemAction(int SettingAction, Device device, int value) {
        // Dispatcher for list-style settings keyed by action id. For example, 242 with value 2
        // sets parkingWarn to 2 and sends Config_Parking_Warn; a reply with code 3 puts the
        // previous value back and returns that reply. An id with no case, such as
        // ACTION_SELECT_RECORD_RESOLUTION (201), never reaches the device.
        int valueOld;
        ApiResponse response;
        switch (SettingAction) {
            case ACTION_SELECT_Motion_Detect:
                valueOld = device.params.motionDetect;
                device.params.motionDetect = value;
                response = ApiCaller.call(device, AbsApi.Config_Motion_Detect);
                if (response.code != 0) {
                    device.params.motionDetect = valueOld;
                }
                break;
            case ACTION_SELECT_PARKING_WARN: {
                valueOld = device.params.parkingWarn;
                device.params.parkingWarn = value;
                response = ApiCaller.call(device, AbsApi.Config_Parking_Warn);
                if (response.code != 0) {
                    device.params.parkingWarn = valueOld;
                }
                break;
            }
            case ACTION_SELECT_MOVICE_EXPOSURE_FRONT: {
                valueOld = device.params.movieExposureFront;
                device.params.movieExposureFront = value;
                response = ApiCaller.call(device, AbsApi.Config_Video_Exposure_Front);
                if (response.code != 0) {
                    device.params.movieExposureFront = valueOld;
                }
                break;
            }
            case ACTION_SELECT_MOVICE_EXPOSURE_REAR: {
                valueOld = device.params.movieExposureRear;
                device.params.movieExposureRear = value;
                response = ApiCaller.call(device, AbsApi.Config_Video_Exposure_Rear);
                if (response.code != 0) {
                    device.params.movieExposureRear = valueOld;
                }
                break;
            }

            case ACTION_SELECT_MOVICE_EXPOSURE_INSIDE: {
                valueOld = device.params.movieExposureInside;
                device.params.movieExposureInside = value;
                response = ApiCaller.call(device, AbsApi.Config_Video_Exposure_Inside);
                if (response.code != 0) {
                    device.params.movieExposureInside = valueOld;
                }
                break;
            }

            // Auto-close Wi-Fi is sent through a Manage_ api rather than a Config_ one, but it is
            // cached and rolled back the same way as the other cases.
            case ACTION_SELECT_AUTO_CLOSE_WIFI_ITEMS:
                // 自动关闭wifi
                valueOld = device.params.autoCloseWifi;
                device.params.autoCloseWifi = value;
                response = ApiCaller.call(device, AbsApi.Manage_Wifi_Auto_Close);
                if (response.code != 0) {
                    device.params.autoCloseWifi = valueOld;
                }
                break;
            // For an unhandled id, nothing in device.params changes and no request is made; the
            // caller gets a freshly built ApiResponse.
            default:
                response = new ApiResponse();
                break;
        }
        return response;

    }

    //普通开关总设置
    public ApiResponse setNormalSwitchAction(int switchAction, Device device, boolean switchStatus) {
        // Dispatcher for on/off settings, with true stored as 1 and false as 0 in the matching
        // field. For example, ACTION_SWITCH_DMS (37) with false sets dmsSwitch to 0 and calls
        // Config_ALARM_DMS, and a non-zero reply code restores the earlier value.
        int valueOld;
        ApiResponse response;
        switch (switchAction) {
            case ACTION_SWITCH_GPS_SYNC_TIME: {
                valueOld = device.params.gpsSyncTime;
                device.params.gpsSyncTime = switchStatus ? 1 : 0;
                response = ApiCaller.call(device, AbsApi.Config_GPS_SYNC_TIME);
                if (response.code != 0) {
                    device.params.gpsSyncTime = valueOld;
                }
                break;
            }
            case ACTION_SWITCH_DMS: {
                valueOld = device.params.dmsSwitch;
                device.params.dmsSwitch = switchStatus ? 1 : 0;
                response = ApiCaller.call(device, AbsApi.Config_ALARM_DMS);
                if (response.code != 0) {
                    device.params.dmsSwitch = valueOld;
                }
                break;
            }
            case ACTION_SWITCH_VOICE_GPS_READY: {
                valueOld = device.params.gpsReadyVoiceSwitch;
                device.params.gpsReadyVoiceSwitch = switchStatus ? 1 : 0;
                response = ApiCaller.call(device, AbsApi.Config_VOICE_GPS);
                if (response.code != 0) {
                    device.params.gpsReadyVoiceSwitch = valueOld;
                }
                break;
            }
            case ACTION_SWITCH_GESTURE_SNAP_VOICE: {
                valueOld = device.params.snapshotVoiceGestureSwitch;
                device.params.snapshotVoiceGestureSwitch = switchStatus ? 1 : 0;
                response = ApiCaller.call(device, AbsApi.Config_VOICE_GESTURE_SNAPSHOT);
                if (response.code != 0) {
                    device.params.snapshotVoiceGestureSwitch = valueOld;
                }
                break;
            }

            case ACTION_SWITCH_GSENSOR_SNAP_VOICE: {
                valueOld = device.params.snapshotVoiceGsensorSwitch;
                device.params.snapshotVoiceGsensorSwitch = switchStatus ? 1 : 0;
                response = ApiCaller.call(device, AbsApi.Config_VOICE_GSENSOR_SNAPSHOT);
                if (response.code != 0) {
                    device.params.snapshotVoiceGsensorSwitch = valueOld;
                }
                break;
            }

            case ACTION_SWITCH_PHONE_SNAP_VOICE: {
                valueOld = device.params.snapshotVoicePhoneSwitch;
                device.params.snapshotVoicePhoneSwitch = switchStatus ? 1 : 0;
                response = ApiCaller.call(device, AbsApi.Config_VOICE_PHONE_SNAPSHOT);
                if (response.code != 0) {
                    device.params.snapshotVoicePhoneSwitch = valueOld;
                }
                break;
            }

            case ACTION_SWITCH_MONITOR_SNAP_VOICE: {
                valueOld = device.params.snapshotVoiceMonitorSwitch;
                device.params.snapshotVoiceMonitorSwitch = switchStatus ? 1 : 0;
                response = ApiCaller.call(device, AbsApi.Config_VOICE_MONITOR);
                if (response.code != 0) {
                    device.params.snapshotVoiceMonitorSwitch = valueOld;
                }
                break;
            }
            case ACTION_SWITCH_PHONE_SYNC_DATE: {
                valueOld = device.params.phoneSyncDateSwitch;
                device.params.phoneSyncDateSwitch = switchStatus ? 1 : 0;
                response = ApiCaller.call(device, AbsApi.Config_PHONE_SYNC_DATE);
                if (response.code != 0) {
                    device.params.phoneSyncDateSwitch = valueOld;
                }
                break;
            }
            // The speed snapshot switch is sent through Config_ALARM_SpeedCam, and its cached
            // field is speedSnapshotSwitch.
            case ACTION_SWITCH_SPEED_SNAPSHOT: {
                valueOld = device.params.speedSnapshotSwitch;
                device.params.speedSnapshotSwitch = switchStatus ? 1 : 0;
                response = ApiCaller.call(device, AbsApi.Config_ALARM_SpeedCam);
                if (response.code != 0) {
                    device.params.speedSnapshotSwitch = valueOld;
                }
                break;
            }

            case ACTION_SWITCH_GSENSOR_POWERON: {
                valueOld = device.params.gSensorPowerOnSwitch;
                device.params.gSensorPowerOnSwitch = switchStatus ? 1 : 0;
                response = ApiCaller.call(device, AbsApi.Config_GSensor_powerOn);
                if (response.code != 0) {
                    device.params.gSensorPowerOnSwitch = valueOld;
                }
                break;
            }
            case ACTION_SWITCH_VOICE_GPS_PLAY: {
                valueOld = device.params.gpsPlayVoiceSwitch;
                device.params.gpsPlayVoiceSwitch = switchStatus ? 1 : 0;
                response = ApiCaller.call(device, AbsApi.Config_VOICE_GPS_PLAY);
                if (response.code != 0) {
                    device.params.gpsPlayVoiceSwitch = valueOld;
                }
                break;
            }
            case ACTION_SWITCH_NOISE_REDUCE: {
                valueOld = device.params.noiseReduceSwitch;
                device.params.noiseReduceSwitch = switchStatus ? 1 : 0;
                response = ApiCaller.call(device, AbsApi.Config_Noise_Reduce);
                if (response.code != 0) {
                    device.params.noiseReduceSwitch = valueOld;
                }
                break;
            }

            // Ids with dedicated setters, such as ACTION_SWITCH_LDWS, land here and leave both the
            // device and the cache untouched.
            default:
                response = new ApiResponse();
                break;

        }
        return response;
    }

    /**
     * The park protection switch is cached as 1 or 0 in parkProtect and sent with
     * Config_Parking_Guard.
     */
    public ApiResponse setParkProtect(Device device, boolean parkProtect) {
        int nValueOld = device.params.parkProtect;
        device.params.parkProtect = parkProtect ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Parking_Guard);
        if (response.code != 0) {
            device.params.parkProtect = nValueOld;
        }
        return response;
    }

    /**
     * The parking mode index is written to parkMode for Config_Parking_Mode; the reply is not
     * final here, but rollback is the same.
     */
    public ApiResponse setParkingModel(Device device, int parkMode) {
        int nValueOld = device.params.parkMode;
        device.params.parkMode = parkMode;
        ApiResponse response = ApiCaller.call(device, AbsApi.Config_Parking_Mode);
        if (response.code != 0) {
            device.params.parkMode = nValueOld;
        }
        return response;
    }

    /**
     * The parking sensitivity level goes into parkingSensor for Config_Parking_Sensor and reverts
     * on a non-zero code.
     */
    public ApiResponse setParkingSensorLevel(Device device, int sensor) {
        int nValueOld = device.params.parkingSensor;
        device.params.parkingSensor = sensor;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Parking_Sensor);
        if (response.code != 0) {
            device.params.parkingSensor = nValueOld;
        }
        return response;
    }

    /**
     * This float overload stores a raw voltage, while the int overload further down stores
     * voltageIndex and uses a different api. Java picks the overload by the argument's static
     * type: 12 goes to the int version and 12f goes here.
     */
    public ApiResponse setParkingVoltageLevelSaving(Device device, float mode) {
        final float valueOld = device.params.voltage;
        device.params.voltage = mode;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Volgate_level);
        if (response.code != 0) {
            device.params.voltage = valueOld;
        }
        return response;
    }

    /**
     * The power-save switch is cached as 1 or 0 in powerSaveSwitch for Config_Power_save.
     */
    public ApiResponse setPowerSave(Device device, boolean isPowerSave) {
        int nValueOld = device.params.powerSaveSwitch;
        device.params.powerSaveSwitch = isPowerSave ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Power_save);
        if (response.code != 0) {
            device.params.powerSaveSwitch = nValueOld;
        }
        return response;
    }

    public ApiResponse setRearMirror(Device device, boolean isOpen) {
        int nValueOld = device.params.rearMirror;
        device.params.rearMirror = isOpen ? 1 : 0;
        // The boolean is passed as the call parameter and also cached as 1 or 0 in rearMirror for
        // rollback.
        final ApiResponse response = ApiCaller.callWithParam(device, AbsApi.Config_Rear_Mirror,
                isOpen);
        if (response.code != 0) {
            device.params.rearMirror = nValueOld;
        }
        return response;
    }

    /**
     * Speed overlay visibility is stored as 1 or 0 in osdSpeed before Config_Video_OSD_Speed is
     * sent.
     */
    public ApiResponse setRecOsdSpeed(Device device, boolean isVisibly) {
        int nValueOld = device.params.osdSpeed;
        device.params.osdSpeed = isVisibly ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_OSD_Speed);
        if (response.code != 0) {
            device.params.osdSpeed = nValueOld;
        }
        return response;
    }

    /**
     * The parameter screenDormant is cached under the same field name and sent through
     * Config_Device_ScreenLight.
     */
    public ApiResponse setScreenLight(Device device, int screenDormant) {
        final int valueOld = device.params.screenDormant;
        device.params.screenDormant = screenDormant;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Device_ScreenLight);
        if (response.code != 0) {
            device.params.screenDormant = valueOld;
        }
        return response;
    }

    /**
     * which selects an entry of storageList; the index is cached in sdcard, but the entry's type
     * is what gets sent. which must be a valid index into storageList for the get to succeed.
     */
    public ApiResponse setSelectSdCard(Device device, int which) {
        final int valueOld = device.params.sdcard;
        device.params.sdcard = which;
        final ApiResponse response = ApiCaller.callWithParam(device, AbsApi.Manage_Sdcard_Select,
                device.params.storageList.get(which).type);
        if (response.code != 0) {
            device.params.sdcard = valueOld;
        }
        return response;
    }

    /**
     * The gesture level is stored in gestureSensor for Config_Snapshot_Gesture_level and restored
     * on failure.
     */
    public ApiResponse setSnapshotGesture(Device device, int gesture) {
        final int valueOld = device.params.gestureSensor;
        device.params.gestureSensor = gesture;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Snapshot_Gesture_level);
        if (response.code != 0) {
            device.params.gestureSensor = valueOld;
        }
        return response;
    }

    /**
     * The image size index is cached in captureResolution for Config_Snapshot_ImageSize.
     */
    public ApiResponse setSnapshotImageRes(Device device, int res) {
        final int valueOld = device.params.captureResolution;
        device.params.captureResolution = res;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Snapshot_ImageSize);
        if (response.code != 0) {
            device.params.captureResolution = valueOld;
        }
        return response;
    }

    /**
     * The snapshot sensor level goes into gSensor, which is a separate field from the parking
     * sensor level above.
     */
    public ApiResponse setSnapshotSensor(Device device, int sensor) {
        final int valueOld = device.params.gSensor;
        device.params.gSensor = sensor;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Snapshot_SensorLevel);
        if (response.code != 0) {
            device.params.gSensor = valueOld;
        }
        return response;
    }

    /**
     * The startup voice switch is cached as 1 or 0 in startupVoiceSwitch for Config_Voice_StartUp.
     */
    public ApiResponse setStartUpVoice(Device device, boolean openVoice) {
        int nValueOld = device.params.startupVoiceSwitch;
        device.params.startupVoiceSwitch = openVoice ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Voice_StartUp);
        if (response.code != 0) {
            device.params.startupVoiceSwitch = nValueOld;
        }
        return response;
    }

    /**
     * The tilt snapshot switch is stored as 1 or 0 in tiltSnapshootSwitch before
     * Config_Tilt_Snapshoot is sent.
     */
    public ApiResponse setTiltSnapshoot(Device device, boolean isTilt) {
        int nValueOld = device.params.tiltSnapshootSwitch;
        device.params.tiltSnapshootSwitch = isTilt ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Tilt_Snapshoot);
        if (response.code != 0) {
            device.params.tiltSnapshootSwitch = nValueOld;
        }
        return response;
    }

    /**
     * The timelapse duration is cached in timelapseRecDuration but sent through
     * Config_Parking_DurationLimit.
     */
    public ApiResponse setTimelapseRecDuration(Device device, int duration) {
        int nValueOld = device.params.timelapseRecDuration;
        device.params.timelapseRecDuration = duration;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Parking_DurationLimit);
        if (response.code != 0) {
            device.params.timelapseRecDuration = nValueOld;
        }
        return response;
    }

    /**
     * The frame rate goes into timelapseRecFrameRate for Config_Parking_RecFrame.
     */
    public ApiResponse setTimelapseRecFrameRate(Device device, int frameRate) {
        int nValueOld = device.params.timelapseRecFrameRate;
        device.params.timelapseRecFrameRate = frameRate;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Parking_RecFrame);
        if (response.code != 0) {
            device.params.timelapseRecFrameRate = nValueOld;
        }
        return response;
    }

    /**
     * isDelay true is cached as 1 in timelapseRecMode for Config_Parking_TimeLapseSwitch.
     */
    public ApiResponse setTimelapseRecMode(Device device, boolean isDelay) {
        int nValueOld = device.params.timelapseRecMode;
        device.params.timelapseRecMode = isDelay ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Parking_TimeLapseSwitch);
        if (response.code != 0) {
            device.params.timelapseRecMode = nValueOld;
        }
        return response;
    }

    /**
     * The display mode index is stored in displayMode and sent through Config_Video_DisplayMode.
     */
    public ApiResponse setTvMode(Device device, int index) {
        int nValueOld = device.params.displayMode;
        device.params.displayMode = index;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_DisplayMode);
        if (response.code != 0) {
            device.params.displayMode = nValueOld;
        }
        return response;
    }

    /**
     * device.params keeps the unit as an index, while the app config stores the matching label.
     * For example, index 1 leaves speedUnit = 1 on the device and writes speedUnitLabels[1] to the
     * config. index must therefore be valid for speedUnitLabels as well.
     */
    public ApiResponse setUnitSpeed(Device device, int index) {
        int nValueOld = device.params.speedUnit;
        device.params.speedUnit = index;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_UNIT_SPEED);
        if (response.code != 0) {
            device.params.speedUnit = nValueOld;
        }
        // This part runs only on success. It saves the label at the requested index into the
        // app-wide config, so the saved unit matches the device value.
        if (response.code == 0) {
            ConfigMgr configMgr = DalterexSDK.configMgr;
            ConfigInfo configInfo = configMgr.config;
            configInfo.speedUnit = device.params.speedUnitLabels[index];
            configMgr.configDao.save(configInfo);
        }
        return response;
    }

    /**
     * The parameter is named isMute, but true is stored as 1 in toneSwitch and false as 0. The
     * value is sent via Config_Voice_Tone.
     */
    public ApiResponse setVTone(Device device, boolean isMute) {
        int nValueOld = device.params.toneSwitch;
        device.params.toneSwitch = isMute ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Voice_Tone);
        if (response.code != 0) {
            device.params.toneSwitch = nValueOld;
        }
        return response;
    }

    /**
     * Same api as setVideoAllMirrorMufu, but this writes the int field allMirrorMode rather than
     * the string one.
     */
    public ApiResponse setVideoAllMirror(Device device, boolean enable) {
        final int valueOld = device.params.allMirrorMode;
        device.params.allMirrorMode = (enable ? 1 : 0);
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_ALL_MIRROR);
        if (response.code != 0) {
            device.params.allMirrorMode = valueOld;
        }
        return response;
    }

    /**
     * Trace of the toggle: with old "01" and type "10" the new value is "11", and with old "11"
     * and type "10" it is "10". With old "10" and type "01" it becomes "11", and with old "11" and
     * type "01" it becomes "01". Any other type leaves the field unchanged but still sends the
     * request.
     */
    public ApiResponse setVideoAllMirrorMufu(Device device, String type) {
        final String valueOld = device.params.allMirrorModeMufu;
        if ("10".equals(type)) {
            device.params.allMirrorModeMufu = !"11".equals(valueOld) ? "11" : "10";
        } else if ("01".equals(type)) {
            device.params.allMirrorModeMufu = "11".equals(valueOld) ? "01" : "11";
        }
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_ALL_MIRROR);
        if (response.code != 0) {
            device.params.allMirrorModeMufu = valueOld;
        }
        return response;
    }

    public ApiResponse setVideoAutoRecord(Device device, boolean isRecord) {
        final int valueOld = device.params.autoRecord;
        device.params.autoRecord = (isRecord ? 1 : 0);
        // The boolean is passed to callWithParam and also cached as 1 or 0 in autoRecord for
        // rollback.
        final ApiResponse response = ApiCaller.callWithParam(device, AbsApi.Config_Video_AutoRecord,
                isRecord);
        if (response.code != 0) {
            device.params.autoRecord = valueOld;
        }
        return response;
    }

    /**
     * The distortion correction switch is cached as 1 or 0 in videoDistortedCorrection for
     * Config_Video_DistortedCorrection.
     */
    public ApiResponse setVideoDistortedCorrection(Device device, boolean isCorrection) {
        int nValueOld = device.params.videoDistortedCorrection;
        device.params.videoDistortedCorrection = isCorrection ? 1 : 0;
        final ApiResponse response = ApiCaller
                .call(device, AbsApi.Config_Video_DistortedCorrection);
        if (response.code != 0) {
            device.params.videoDistortedCorrection = nValueOld;
        }
        return response;
    }

    /**
     * The encode index is stored in videoEncode and sent through Config_Video_ENC.
     */
    public ApiResponse setVideoEncode(Device device, int index) {
        final int valueOld = device.params.videoEncode;
        device.params.videoEncode = index;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_ENC);
        if (response.code != 0) {
            device.params.videoEncode = valueOld;
        }
        return response;
    }

    /**
     * The horizontal mirror is cached as 1 or 0 in horizontalMirrorMode for
     * Config_Video_Horizontal_MIRROR.
     */
    public ApiResponse setVideoHorMirror(Device device, boolean enable) {
        int nValueOld = device.params.horizontalMirrorMode;
        device.params.horizontalMirrorMode = enable ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_Horizontal_MIRROR);
        if (response.code != 0) {
            device.params.horizontalMirrorMode = nValueOld;
        }
        return response;
    }

    /**
     * The motion check switch is stored as 1 or 0 in motionCheck for Config_Video_MotionCheck.
     */
    public ApiResponse setVideoMotionCheck(Device device, boolean isAdjust) {
        int nValueOld = device.params.motionCheck;
        device.params.motionCheck = isAdjust ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_MotionCheck);
        if (response.code != 0) {
            device.params.motionCheck = nValueOld;
        }
        return response;
    }

    /**
     * An option object, not the index, is cached. index picks an entry of videoGraphicQCOptions,
     * which must exist for get to succeed, and rollback restores the previous object.
     */
    public ApiResponse setVideoQuality(Device device, int index) {
        final DeviceParamInfo.RecordResolutionInfo valueOld = device.params.videoGraphicQC;
        device.params.videoGraphicQC = device.params.videoGraphicQCOptions.get(index);
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_RecordResolution);
        if (response.code != 0) {
            device.params.videoGraphicQC = valueOld;
        }
        return response;
    }

    public ApiResponse setVideoRecordFileDuration(Device device, int index) {
        final int valueOld = device.params.recordFileDuration;
        device.params.recordFileDuration = index;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_FileDuration);
        if (response.code != 0) {
            device.params.recordFileDuration = valueOld;
        }
        return response;
    }

    /**
     * The vertical flip is cached as 1 or 0 in verticalMirrorMode for Config_Video_Vertical_FLIP.
     */
    public ApiResponse setVideoVerFlip(Device device, boolean enable) {
        int nValueOld = device.params.verticalMirrorMode;
        device.params.verticalMirrorMode = enable ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_Vertical_FLIP);
        if (response.code != 0) {
            device.params.verticalMirrorMode = nValueOld;
        }
        return response;
    }

    /**
     * Uses the same Config_Video_Watermark api as setVideoWatermark, but it writes videoOsdItem
     * instead of videoOsd.
     */
    public ApiResponse setVideoWaterOsdItem(Device device, int index) {
        final int valueOld = device.params.videoOsdItem;
        device.params.videoOsdItem = index;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_Watermark);
        if (response.code != 0) {
            device.params.videoOsdItem = valueOld;
        }
        return response;
    }

    /**
     * The watermark switch is cached as 1 or 0 in videoOsd and shares its api with
     * setVideoWaterOsdItem.
     */
    public ApiResponse setVideoWatermark(Device device, boolean isShow) {
        final int valueOld = device.params.videoOsd;
        device.params.videoOsd = (isShow ? 1 : 0);
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_Watermark);
        if (response.code != 0) {
            device.params.videoOsd = valueOld;
        }
        return response;
    }

    /**
     * The wide dynamic range switch is stored as 1 or 0 in wdrSwitch for Config_Video_WideDynamic.
     */
    public ApiResponse setVideoWideDynamic(Device device, boolean isOpen) {
        int nValueOld = device.params.wdrSwitch;
        device.params.wdrSwitch = isOpen ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Video_WideDynamic);
        if (response.code != 0) {
            device.params.wdrSwitch = nValueOld;
        }
        return response;
    }

    /**
     * The voice control switch is cached as 1 or 0 in voiceCtrlSwitch for
     * Config_Voice_Ctrl_Switch.
     */
    public ApiResponse setVoiceCtrlSwitch(Device device, boolean enable) {
        int nValueOld = device.params.voiceCtrlSwitch;
        device.params.voiceCtrlSwitch = enable ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Voice_Ctrl_Switch);
        if (response.code != 0) {
            device.params.voiceCtrlSwitch = nValueOld;
        }
        return response;
    }

    /**
     * The microphone switch is stored as 1 or 0 in voiceMicrophone. setVoiceMicrophoneSetting
     * delegates here, so both routes share this rollback.
     */
    public ApiResponse setVoiceMicrophone(Device device, boolean enable) {
        int nValueOld = device.params.voiceMicrophone;
        device.params.voiceMicrophone = enable ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Voice_Microphone);
        if (response.code != 0) {
            device.params.voiceMicrophone = nValueOld;
        }
        return response;
    }

    public ApiResponse setVoiceSpeakerLevel(Device device, int level) {
        int nValueOld = device.params.voiceSpeaker;
        device.params.voiceSpeaker = level;
        // The level is both cached in voiceSpeaker and passed as the call parameter.
        final ApiResponse response = ApiCaller.callWithParam(device, AbsApi.Config_Voice_SpeakerLevel,
                level);
        if (response.code != 0) {
            device.params.voiceSpeaker = nValueOld;
        }
        return response;
    }

    /**
     * The speaker on/off state is cached as 1 or 0 in voiceSpeakerSwitch, separate from the level
     * field above.
     */
    public ApiResponse setVoiceSpeakerSwitch(Device device, boolean enable) {
        int nValueOld = device.params.voiceSpeakerSwitch;
        device.params.voiceSpeakerSwitch = enable ? 1 : 0;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Voice_Speaker_Switch);
        if (response.code != 0) {
            device.params.voiceSpeakerSwitch = nValueOld;
        }
        return response;
    }

    /**
     * This int overload stores an index in voltageIndex and uses Config_Volgate_level_items,
     * unlike the float overload, which stores a raw voltage.
     */
    public ApiResponse setParkingVoltageLevelSaving(Device device, int watch) {
        int nValueOld = device.params.voltageIndex;
        device.params.voltageIndex = watch;
        final ApiResponse response = ApiCaller.call(device, AbsApi.Config_Volgate_level_items);
        if (response.code != 0) {
            device.params.voltageIndex = nValueOld;
        }
        return response;
    }

    /*
        关于 api 交互接口

     */
    public ApiResponse setPowerOffVoice(Device device, boolean isOpen) {
        // Returns a fresh ApiResponse without contacting the device and ignores both arguments;
        // subclasses may override it.
        return new ApiResponse();
    }

    public ApiResponse getDeviceBaseinfo(Device device) {
        // setDeviceReset and setDeviceSdcardFormat call this after success. The reply is returned
        // without any change to device.params in this class.
        return ApiCaller.call(device, AbsApi.Basic_Device_GetBaseinfo);
    }

    public ApiResponse setSnapshotAssociateVideo(Device device, boolean isOpen) {
        // A placeholder with no device call; the caller receives a newly built response.
        return new ApiResponse();
    }

    public ApiResponse setEDogVoice(Device device, boolean open) {
        // A placeholder like the one above: nothing is sent and open is ignored.
        return new ApiResponse();
    }


    public ApiResponse sendUpateCmd(Device device) {
        // Passes null as the parameter, so the request carries only the api id for the device.
        return ApiCaller.callWithParam(device, AbsApi.DEV_SEND_UPDATE_CMD, null);
    }

    public ApiResponse getUpdateUploadUrl(Device device) {
        // Like sendUpateCmd, this sends null as the parameter and returns the raw reply.
        return ApiCaller.callWithParam(device, AbsApi.DEV_QUERY_UPDATE_UPLOAD_URL, null);
    }


    public ApiResponse sdcardPresentQuery(Device device) {
        // Also called by setDeviceSdcardFormat after a successful format, where its reply is
        // dropped.
        return ApiCaller.callWithParam(device, AbsApi.DEV_SDCARD_STATUS_QUERY, null);
    }

    public ApiResponse gpsPresentQuery(Device device) {
        // Sends null as the parameter and returns the reply without touching any cached field.
        return ApiCaller.callWithParam(device,AbsApi.DEV_QUERY_GPS_PLUGIN_STATUS, null);
    }

    /**
     * 视频缩略图
     */
    public ApiResponse requestVideoThumbs(List<RemoteFile> paths) {
        // Takes no Device and makes no call, so the list of paths is ignored unless a subclass
        // overrides this.
        return new ApiResponse();
    }

    public ApiResponse setLockVideo(Device device) {
        // Sent with no parameter; nothing in device.params changes.
        return ApiCaller.call(device, AbsApi.Media_Video_Lock);
    }

    /**
     * 直播
     * @param device
     * @param enable True 开启 False 结束
     */
    public ApiResponse startPreviewLive(Device device, boolean enable) {
        // enable true is sent as 1 and false as 0, with no cached field updated.
        return ApiCaller.callWithParam(device, AbsApi.Media_Start_Live,
                enable ? 1 : 0);
    }

    public ApiResponse setMediaPreviewBitrate(Device device,int previewBitRate) {
        // The bitrate is passed straight through as the call parameter.
        return ApiCaller.callWithParam(device, AbsApi.Media_Play_SetPreviewBitrate, previewBitRate);
    }

    public ApiResponse setMediaPreviewStatus(Device device, boolean isStart) {
        // Sends 1 to start preview and 0 to stop, with no state kept here.
        return ApiCaller.callWithParam(device, AbsApi.Media_Video_SetPreviewAction,
                isStart ? 1 : 0);
    }

    public ApiResponse setMediaRecordBitrate(Device device, int previewBitRate) {

        // The argument, named previewBitRate, is sent as the record bitrate through
        // Media_Video_SetRecordBitrate.
        return ApiCaller.callWithParam(device, AbsApi.Media_Video_SetRecordBitrate, previewBitRate);
    }

    public ApiResponse getMediaRecordStatus(Device device) {
        // Returns the raw status reply; device.recordInfo is changed only by setMediaRecordStatus.
        return ApiCaller.call(device, AbsApi.Media_Video_GetRecordStatus);
    }

    public ApiResponse setInputSimpleItemAction(SettingItem settingItem, Device device, String value) {
        // A placeholder: the setting item and value are ignored and no request is made.
        return new ApiResponse();
    }

    public ApiResponse setSimpleItemAction(int closeWifi, Device device, int newIndex) {
        // A placeholder that ignores all three arguments and returns a fresh response.
        return new ApiResponse();
    }

    /************************* 媒体请求  start ************************************/
    public ApiResponse setMediaWorkMode(Device device,int workMode) {
        // Unlike the other int parameters, the work mode is sent as a decimal string; for example,
        // 2 becomes "2". No cached field is written, in contrast to setDevWorkMode.
        return ApiCaller.callWithParam(device, AbsApi.Media_Work_SetWorkMode, String.valueOf(workMode));
    }

    public ApiResponse setTiltDetectionCorrect(Device device) {
        // Sent with no parameter, and the reply is returned unchanged.
        return ApiCaller.call(device, AbsApi.Manage_Tilt_Correction);
    }

    public ApiResponse setUserDisconnect(Device device) {
        // Always sends the literal string "ON" as the parameter.
        return ApiCaller.callWithParam(device, AbsApi.Basic_User_Disconnect, "ON");
    }

    public ApiResponse logout(Device device) {
        // Sent with no parameter. No session or device state is changed in this class.
        return ApiCaller.call(device, AbsApi.Basic_Auth_Logout);
    }

    public ApiResponse logon(Device device) {
        // Like logout, this carries no parameter and only returns the device reply.
        return ApiCaller.call(device, AbsApi.Basic_Auth_Logon);
    }

    public ApiResponse setAntiProtect(Device device, boolean isOpen) {
        // A placeholder: isOpen is ignored and no request is made.
        return new ApiResponse();
    }

    public ApiResponse setPhotoWatermark(Device device, boolean isOpen) {
        // A placeholder that returns a fresh response without a device call.
        return new ApiResponse();
    }

    public ApiResponse setSnapshotImageQuality(Device device, int quality) {
        // A placeholder: quality is ignored, and no cached field changes.
        return new ApiResponse();
    }

    public ApiResponse setVoiceMicrophoneSetting(Device device, boolean enable) {
        // Delegates to setVoiceMicrophone, so the same cache write and rollback of voiceMicrophone
        // apply.
        return setVoiceMicrophone(device, enable);
    }
}
