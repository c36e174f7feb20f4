package com.dalterex.app.core.modules.camera.model;

/**
 * One storage of a camera with several (SD cards, internal memory).
 */
public class DeviceSdCard {
    /** the name shown to the user */
    public String name;
    /** the index the format command takes */
    public int index;
    /** the storage type the select command takes */
    public int type;
}
