package com.dalterex.libs.transport.model;

/**
 * Where a transport connects to.
 */
public class TransportConfig {
    /**
     * The cameras' default HTTP port.
     */
    public static final int HTTP_PORT = 80;

    public String host;

    /**
     * Left out of the url when 0 or less.
     */
    public int port = HTTP_PORT;
}
