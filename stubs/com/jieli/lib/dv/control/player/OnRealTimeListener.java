// A replacement for the JieLi SDK's live stream listener, written from its callers.
package com.jieli.lib.dv.control.player;

public interface OnRealTimeListener {
    void onError(int what, String msg);

    void onVideo(int type, int packageType, byte[] data, long timestamp, long svrTimestamp);

    void onAudio(int type, int packageType, byte[] data, long timestamp, long svrTimestamp);

    void onStateChanged(int state);
}
