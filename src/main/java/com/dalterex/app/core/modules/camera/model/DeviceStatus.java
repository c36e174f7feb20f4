/*
 * Holds a connected device's live status (connection, battery, SD and eMMC state, work state and
 * mode, GPS), with starting values set by the constructor. getBatteryStatus returns
 * BATTERY_UNPLUGIN when the app's battery config is disabled. Otherwise it maps batteryCapactiy
 * onto the BATTERY_* levels, unless the device reports charging or no capacity is known, in which
 * case it returns the stored batteryStatus. The SD predicates group sdcardState codes into usable
 * and unusable states. setBatteryCapactiy accepts only 1 to 100, so capacity stays -1 or keeps its
 * last valid value otherwise.
 */
package com.dalterex.app.core.modules.camera.model;

import app.core.AppCore;

public class DeviceStatus {

    public static final String PLAYBACK = "PLAYBACK";
    public static final String NORM_REC = "NORM_REC";
    public static final String STATEMNG_EMR_BEGIN = "STATEMNG_EMR_BEGIN";
    public static final String USB_STORAGE = "USB_STORAGE";
    public static final String UVC = "UVC";

    public static final String STATEMNG_START = "STATEMNG_START";
    public static final String STATEMNG_STOP = "STATEMNG_STOP";

    public static final int BATTERY_FULL = 0;
    public static final int BATTERY_MED = 1;
    public static final int BATTERY_LOW = 2;
    public static final int BATTERY_EMPTY = 3;
    public static final int BATTERY_EXHAUSTED = 4;
    public static final int BATTERY_CHARGE = 5;
    public static final int BATTERY_UNPLUGIN = -1; //UNKNOW
    public static final int BATTERY_HIGH = 8;

    public static final int SDCARD_INIT_OK = 0;       //初始化OK
    public static final int SDCARD_NEED_FORMAT = 1;   /*已插入但需要格式化*/
    public static final int SDCARD_UNPLUGIN = 2;      /*拔出*/
    public static final int SDCARD_DAMAGE_NEEDFORMATE = 3;
    public static final int SDCARD_PLUGIN_MOUNTED_OK = 4;  /*插入并准备OK*/
    public static final int SDCARD_FORMATED_MOUNT_OK = 5;  /*格式化OK 正在挂载*/
    public static final int SDCARD_FORMATED_MOUNT_FAILED = 6; /*格式化后挂载失败*/
    public static final int SDCARD_FORMATE_FAILED = 7;       /*格式化失败*/
    public static final int SDCARD_PLUGIN_MOUNT_FAILED = 8;  /*插入挂载失败*/
    public static final int SDCARD_EXPIRED_NEED_FORMAT   = 9; /*到期没锁卡需提示格式化*/
    public static final int SDCARD_EXP_LOCKED            = 10; /*到期锁卡*/
    public static final int SDCARD_SLOW                  = 11; /*卡速度慢*/
    public static final int SDCARD_EXP_NEED_FORMAT       = 12; /*到期 需要格式化*/
    public static final int SDCARD_FORMATING = 13;             /*格式化中*/
    public static final int SDCARD_FULL_NO_REC = 14;             /*卡满并不循环录像*/
    public static final int SDCARD_UNKNOW_ERROR          = 99; /*卡未知错误*/


    public static final String WORK_STATE_IDLE = "WORK_STATE_IDLE";

    /**
     * Within this class it is read only by the constructor, to pick the initial workState.
     */
    private Device device;

    public boolean isConnected;

    public int batteryStatus;
    public int battery2Status;
    public int batteryCapactiy;
    public boolean isCharging;


    /**
     * Holds one SDCARD_* code. It starts at SDCARD_INIT_OK, so isSDCardOk is true before any
     * report arrives, while emmcState starts at SDCARD_UNPLUGIN.
     */
    public int sdcardState;
    public int emmcState;
    public boolean sdcardFormatting;

    public String workState;
    public String workMode;

    public String updateSourceUrl;

    public String[] gpsSignalArray;
    public int gpsStatus;
    public int gpsDataStatus;
    public boolean isCanDeleteFile;
    public boolean hasTireInfo;
    public boolean emerCycleRec;
    public boolean formatRegularly; //是否正在定时格式化

    /**
     * dev must be non-null because its useType is read. useType 0 gives WORK_STATE_IDLE, 1 gives
     * STATEMNG_STOP, and any other value leaves workState null. Battery fields start at -1, so
     * isBatteryDev is false until a report arrives.
     */
    public DeviceStatus(Device dev) {
        isConnected = false;
        batteryStatus = -1;
        battery2Status = -1;
        batteryCapactiy = -1;
        isCharging = false;
        sdcardState = SDCARD_INIT_OK;
        emmcState = SDCARD_UNPLUGIN;
        sdcardFormatting = false;
        updateSourceUrl = "";

        gpsStatus = -1; //default is not valid
        gpsDataStatus = -98;
        isCanDeleteFile = true;
        hasTireInfo = false;
        emerCycleRec = false;
        this.device = dev;
        this.formatRegularly = false;
        if (device.useType == 0) {
            workState = WORK_STATE_IDLE;
        } else if (device.useType == 1) {
            workState = STATEMNG_STOP;
        }
    }

    public int getBatteryStatus() {
        if ( !AppCore.getInstance().configHelper.batteryConfig.isEnabled()) {
            return BATTERY_UNPLUGIN;
        }
        // When charging, or when capacity was never set (-1), the stored status is returned as is.
        // Otherwise the level comes from capacity: 96 gives BATTERY_FULL, 80 gives BATTERY_HIGH,
        // 50 and 25 both give BATTERY_MED, 10 gives BATTERY_LOW, and 3 gives BATTERY_EMPTY.
        if (batteryStatus != BATTERY_CHARGE && batteryCapactiy != -1) {
            if (batteryCapactiy <= 100 && batteryCapactiy >= 95) {
                return BATTERY_FULL;
            } else if (batteryCapactiy < 95 && batteryCapactiy >= 70) {
                return BATTERY_HIGH;
            } else if (batteryCapactiy < 70 && batteryCapactiy >= 35) {
                return BATTERY_MED;
            } else if (batteryCapactiy < 35 && batteryCapactiy >= 20) {
                return BATTERY_MED;
            } else if (batteryCapactiy < 20 && batteryCapactiy >= 5) {
                return BATTERY_LOW;
            } else if (batteryCapactiy < 5 && batteryCapactiy > 0) {
                // A capacity of 0, or any value outside 0 to 100 written straight to the public
                // field, lands here.
                return BATTERY_EMPTY;
            } else {
                return BATTERY_UNPLUGIN;
            }
        } else {
            return batteryStatus;
        }
    }

    /**
     * Same thresholds as getBatteryStatus, but it ignores the battery config and charging.
     * Example: 70 gives BATTERY_HIGH, 34 gives BATTERY_MED, and -1 gives BATTERY_UNPLUGIN.
     */
    public int getBatteryLevel() {
        int result = BATTERY_UNPLUGIN;
        if (batteryCapactiy <= 100 && batteryCapactiy >= 95) {
            result = BATTERY_FULL;
        } else if (batteryCapactiy < 95 && batteryCapactiy >= 70) {
            result = BATTERY_HIGH;
        } else if (batteryCapactiy < 70 && batteryCapactiy >= 35) {
            result = BATTERY_MED;
        } else if (batteryCapactiy < 35 && batteryCapactiy >= 20) {
            result = BATTERY_MED;
        } else if (batteryCapactiy < 20 && batteryCapactiy >= 5) {
            result = BATTERY_LOW;
        } else if (batteryCapactiy < 5 && batteryCapactiy > 0) {
            result = BATTERY_EMPTY;
        } else {
            result = BATTERY_UNPLUGIN;
        }
        return result;
    }

    /**
     * Returns the raw stored status with no config check or capacity mapping.
     */
    public int getBatteryStatusForUpdate() {
        return batteryStatus;
    }


    /**
     * Either field being non-negative marks a battery device, so a status report alone is enough
     * even without a capacity.
     */
    public boolean isBatteryDev() {
        if (batteryStatus >= 0 || batteryCapactiy >= 0) {
            return true;
        }
        return false;
    }

    /**
     * True for SDCARD_INIT_OK, SDCARD_SLOW and SDCARD_EXPIRED_NEED_FORMAT.
     */
    public boolean isSDCanWork() {
        if (isSDCardOk() || isSDSlowNeedFormat()) {
            return true;//SDCARD_SLOW
        } else {
            return false;
        }
    }

    public boolean isSDCardOk() {
        return (sdcardState == SDCARD_INIT_OK) ? true : false;
    }

    public boolean isSDExpNeedFormat() {
        return (sdcardState == SDCARD_EXP_NEED_FORMAT) ? true : false;
    }

    /**
     * Both the slow-card code and the expired-but-not-locked code count here;
     * SDCARD_EXP_NEED_FORMAT is checked separately by isSDExpNeedFormat.
     */
    public boolean isSDSlowNeedFormat() {
        if (sdcardState == SDCARD_SLOW || sdcardState == SDCARD_EXPIRED_NEED_FORMAT) {
            return true;//SDCARD_SLOW
        } else {
            return false;
        }
    }

    /**
     * True for the same three sdcardState codes as isSDCanWork.
     */
    public boolean isStorageCanWork() {
        if (isSDCanWork() || isSDSlowNeedFormat()) {
            return true;//SDCARD_SLOW
        } else {
            return false;
        }
    }

    /**
     * Accepts only 1 to 100. For 0, negatives or values over 100 it returns false and keeps the
     * previous capacity.
     */
    public boolean setBatteryCapactiy(int capStatus) {
        if (capStatus <= 100 && capStatus > 0) {
            this.batteryCapactiy = capStatus;
            return true;
        }
        return false;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    /**
     * Restores gpsStatus to -1, the same value the constructor sets.
     */
    public void setGpsSignalInValid(){
        gpsStatus = -1;
    }
}
