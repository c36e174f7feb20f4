package com.dalterex.app.core.custom.impl.soc.goplus.model;

/**
 * The events a GoPlus camera pushes over its command channel that the app acts on.
 */
public enum GoPlusMailMsg {
    /** the SD card was taken out */
    SD_UNPLUGIN
}
