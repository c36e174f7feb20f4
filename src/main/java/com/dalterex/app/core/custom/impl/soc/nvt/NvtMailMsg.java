package com.dalterex.app.core.custom.impl.soc.nvt;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.libs.transport.model.XmlResponse;

/**
 * What an NVT camera pushes over its mail socket (TCP 3333). A notify reply (cmd 3020) carries one
 * of the status codes below; the GPS and battery pushes carry their command number (800x) as the
 * code. apiKey picks the handler: device events go to the family's event handler (category 1),
 * the new-snapshot event to its album handler (category 2).
 */
public enum NvtMailMsg {
    REC_STARTED(1, AbsApi.DEV_SDCARD_STATUS_QUERY),
    REC_STOPPED(2, AbsApi.DEV_SDCARD_STATUS_QUERY),
    WIFIAPP_RET_DISCONNET(3, AbsApi.DEV_SDCARD_STATUS_QUERY),
    WIFIAPP_RET_MIC_ON(4, AbsApi.DEV_SDCARD_STATUS_QUERY),
    WIFIAPP_RET_MIC_OFF(5, AbsApi.DEV_SDCARD_STATUS_QUERY),
    WIFIAPP_RET_POWER_OFF(6, AbsApi.DEV_SDCARD_STATUS_QUERY),
    /** another phone logged on and this one was removed */
    OTHER_USER_LOGIN(7, AbsApi.DEV_SDCARD_STATUS_QUERY),
    /** emergency (g-sensor) recording began / ended */
    SENSOR_REC_STARTED(8, AbsApi.DEV_SDCARD_STATUS_QUERY),
    SENSOR_REC_STOPPED(9, AbsApi.DEV_SDCARD_STATUS_QUERY),
    /** a photo was taken on the camera; the reply's value is its path */
    SNAPSHOT_IMG_EVENT(10, AbsApi.Album_Event_FileList),
    WIFIAPP_RET_MOVIE_FULL(-7, AbsApi.DEV_SDCARD_STATUS_QUERY),
    WIFIAPP_RET_MOVIE_WR_ERROR(-8, AbsApi.DEV_SDCARD_STATUS_QUERY),
    WIFIAPP_RET_MOVIE_SLOW(-9, AbsApi.DEV_SDCARD_STATUS_QUERY),
    WIFIAPP_RET_BATTERY_LOW(-10, AbsApi.DEV_GET_BATTERY_STATUS),
    WIFIAPP_GPS_GNRMC(8002, AbsApi.DEV_GET_REALTIME_GPS_POS),
    WIFIAPP_BATTERY_STATUS(8003, AbsApi.DEV_GET_BATTERY_STATUS),
    WIFIAPP_BATTERY_VALUE(8004, AbsApi.DEV_GET_BATTERY_VALUE),
    WIFIAPP_GPS_PLUGIN_STATUS(8007, AbsApi.DEV_QUERY_GPS_PLUGIN_STATUS);

    public final int code;
    public final AbsApi apiKey;
    /**
     * The parsed push that last carried this message.
     */
    public XmlResponse response;

    NvtMailMsg(int code, AbsApi apiKey) {
        this.code = code;
        this.apiKey = apiKey;
    }

    /**
     * The message of a code, or null for a code that is no push (0 is a plain OK).
     */
    public static NvtMailMsg fromCode(int code) {
        for (NvtMailMsg msg : values()) {
            if (msg.code == code) {
                return msg;
            }
        }
        return null;
    }
}
