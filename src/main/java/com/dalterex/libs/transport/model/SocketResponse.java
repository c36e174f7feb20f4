package com.dalterex.libs.transport.model;

/**
 * A reply frame read from a device's command socket.
 */
public class SocketResponse extends ApiResponse {
    /**
     * The frame's command code.
     */
    public long cmdCode;

    /**
     * Length of the frame's payload.
     */
    public int dataLen;

    /**
     * The payload; null when the frame has none.
     */
    public byte[] data;
}
