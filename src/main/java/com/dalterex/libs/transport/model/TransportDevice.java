package com.dalterex.libs.transport.model;

/**
 * What the transport layer needs to know about a device: which reply format (api type) it speaks
 * and the session id it sends with each command.
 */
public class TransportDevice {
    /**
     * Picks the reply parser and the port; see HttpTransportLayer.apiHandlers.
     */
    public int devApiType;

    /**
     * Sent as the "sessionid" header and "SessionID" cookie; empty until a session is opened.
     */
    public String session = "";
}
