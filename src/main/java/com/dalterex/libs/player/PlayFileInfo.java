package com.dalterex.libs.player;

/**
 * A file to play back: its name, its span (start and end, in seconds) and how much its playback
 * is compressed in time (2 plays twice as fast).
 */
public class PlayFileInfo {
    public String name;
    public long startTime;
    public long endTime;
    public float compressRaito = 1;
}
