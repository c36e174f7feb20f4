package com.dalterex.app.core.fw.msg;

/**
 * An EventBus message of the phone module: the message id and its payload.
 */
public class PhoneEventBusMsg<T> {
    public final int msgId;
    public final T param;

    public PhoneEventBusMsg(int msgId, T param) {
        this.msgId = msgId;
        this.param = param;
    }
}
