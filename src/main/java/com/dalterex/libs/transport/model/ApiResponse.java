package com.dalterex.libs.transport.model;

import java.util.Map;

/**
 * A device's reply. code 0 means success; any other value is the error (an HTTP status, a device
 * status or an app error code such as 4120 for a timeout).
 */
public class ApiResponse {
    public int code = 0;

    public TransportDevice device;

    /**
     * The reply text as received.
     */
    public String body;

    /**
     * The status message a text reply carries after its status line.
     */
    public String message;

    /**
     * What the reply gave, as its handler made it (e.g. the photo just taken).
     */
    public Object result;

    /**
     * Key/value pairs of a CGI text reply; null when the reply carried none.
     */
    public Map<String, String> values;

    public ApiResponse() {
    }

    public ApiResponse(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return code == 0;
    }
}
