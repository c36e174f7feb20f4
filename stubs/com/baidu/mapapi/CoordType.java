// A stand-in for the Baidu map SDK, written from its callers: it draws no map and keeps the state it is given.
package com.baidu.mapapi;

/** The datum of the positions handed to the SDK; BD09LL is Baidu's BD-09 in degrees. */
public enum CoordType {
    BD09LL
}
