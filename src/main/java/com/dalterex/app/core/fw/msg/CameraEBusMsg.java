package com.dalterex.app.core.fw.msg;

/**
 * An EventBus message of the camera module: the message id and its payload.
 */
public class CameraEBusMsg<T> {
    public final int msgId;
    public final T param;

    public CameraEBusMsg(int msgId, T param) {
        this.msgId = msgId;
        this.param = param;
    }
}
