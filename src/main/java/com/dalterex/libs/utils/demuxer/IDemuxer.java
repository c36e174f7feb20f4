package com.dalterex.libs.utils.demuxer;

/**
 * A source of demuxed media frames.
 */
public interface IDemuxer {

    /**
     * Told each video frame of a live stream: its format (0 JPEG, 1 H.264), the frame data, the
     * local and the device timestamp in ms and the stream's frame rate.
     */
    interface SimpleDemuxDataListener {
        void onVideo(int format, byte[] data, long timestamp, long svrTimestamp, int frameRate);
    }
}
