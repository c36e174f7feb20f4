// A stand-in for the Baidu map SDK, written from its callers: it draws no map and keeps the state it is given.
package com.baidu.mapapi.map;

/** The description an overlay is built from. */
public abstract class OverlayOptions {
    abstract Overlay create();
}
