package com.dalterex.app.core.custom.impl.soc.vii;

/**
 * The messages a Huiying-type camera pushes, as CameraMessageHandler takes them: each with a JSON
 * reply whose "info" object holds the values.
 */
public enum ViiMailMsg {
    BATTERY_STATUS,
    SDCARD_STATUS,
    REC_STATUS,
    MIC_STATUS,
    GPS_PLUGIN_STATUS,
    GPS_RT_DATA,
    GPS_SATELLITE_SIGNAL,
    SENSOR_REC_STATE,
    SENSOR_NUM_CHANGED,
    TIRE_INFO_FRONT,
    TIRE_INFO_REAR,
    CAR_VOLTAGE_LEVEL,
    WIFI_DISCONNECT
}
