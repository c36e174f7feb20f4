package com.dalterex.app.core.libs.maps.modle;

/**
 * The map SDK a VMapView shows.
 */
public enum MapType {
    GOOGLE,
    BAIDU
}
