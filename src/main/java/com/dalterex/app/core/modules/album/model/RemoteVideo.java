package com.dalterex.app.core.modules.album.model;

/**
 * A video on the camera.
 */
public class RemoteVideo extends RemoteFile {
    /** seconds */
    public long startTime;
    public long endTime;
    /** seconds, like startTime and endTime (endTime = startTime + duration) */
    public long duration;
    /** the camera's path of the track file of this video, when it has one of its own */
    public String gpsPath;

    public RemoteVideo() {
        mediaType = 2;
    }
}
