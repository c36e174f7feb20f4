package com.dalterex.libs.transport.model;

/**
 * One command to a device. The handler of the api fills cmd (and may rewrite it); params is sent
 * after it, and arg carries the caller's argument to the handler.
 */
public class ApiRequest {
    public TransportDevice device;

    /**
     * The command path after the transport's path prefix.
     */
    public String cmd = "";

    /**
     * Appended to cmd for GET, or sent as the body for POST.
     */
    public String params = "";

    /**
     * The caller's argument (a value, a RemoteFile, a QueryConfig ...), read by the handlers.
     */
    public Object arg;
}
