// A stand-in for the Baidu map SDK, written from its callers: it draws no map and keeps the state it is given.
package com.baidu.mapapi.map;

/** Something drawn on the map (a marker or a line). */
public abstract class Overlay {
}
