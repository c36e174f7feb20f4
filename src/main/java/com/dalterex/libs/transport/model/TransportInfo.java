package com.dalterex.libs.transport.model;

import app.detect.SocConstants;

/**
 * The HTTP address of a device: protocol://host:port, and the path every command is put after.
 */
public class TransportInfo extends TransportConfig {
    public String protocol = "http";

    /**
     * Put between the base url and a command.
     */
    public String pathPrefix = "/";

    /**
     * The api handler of the device's api type.
     */
    public Object handler;

    /**
     * The command path prefix of an api type's HTTP interface.
     */
    public static String pathPrefixOf(int apiType) {
        switch (apiType) {
            case 1:
                return SocConstants.HTTP_URL_PRE_NVT;
            case 9:
                return SocConstants.HTTP_URL_PRE_HUIYING;
            case 2:
                return SocConstants.HTTP_URL_PRE_MSTAR;
            case 3:
                return SocConstants.HTTP_URL_PRE_HISILICON;
            case 5:
                return SocConstants.HTTP_URL_PRE_NELLO;
            case 6:
                return SocConstants.HTTP_URL_PRE_ALLWIN;
            case 10:
                return SocConstants.HTTP_URL_PRE_EEASY;
            default:
                return "/";
        }
    }
}
