package com.dalterex.app.core.fw.msg;

/**
 * An EventBus message of the album module: the message id and its payload.
 */
public class AlbumEBusMsg<T> {
    public final int msgId;
    public final T param;

    public AlbumEBusMsg(int msgId, T param) {
        this.msgId = msgId;
        this.param = param;
    }
}
