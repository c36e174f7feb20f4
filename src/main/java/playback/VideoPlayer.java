package playback;

import android.content.Context;
import android.view.View;

import app.media.MediaPlayer;
import app.media.PlayerListener;

/**
 * A player of a camera's live stream: the stream settings the preview screen sets before play
 * (buildInitParam() gives them to a decoder) and the port the camera sends its data on.
 */
public abstract class VideoPlayer extends MediaPlayer implements PlayerListener {
    public long startPosition = 0;
    public boolean udpMode = false;
    public boolean lowLatency = false;
    public boolean keepAlive = false;
    public boolean hardwareDecode = false;
    public boolean audioEnabled = false;
    public boolean fastStart = false;
    public boolean liveMode = true;
    public int streamType = 0;
    public int dataPort = 0;

    public VideoPlayer(View videoView, Context context) {
        super(videoView, context);
    }

    @Override
    public void setDataPort(int port) {
        dataPort = port;
    }

    /** A live stream has no position to follow. */
    @Override
    public void onProgress(int position) {
    }

    public void setLiveMode(boolean live) {
        liveMode = live;
    }

    /** The stream settings as "key=value;..." for the decoder. */
    public String buildInitParam() {
        return "transport=" + (udpMode ? "udp" : "tcp")
                + ";low_latency=" + (lowLatency ? 1 : 0)
                + ";keep_alive=" + (keepAlive ? 1 : 0)
                + ";hw_decode=" + (hardwareDecode ? 1 : 0)
                + ";audio=" + (audioEnabled ? 1 : 0)
                + ";fast_start=" + (fastStart ? 1 : 0)
                + ";live=" + (liveMode ? 1 : 0)
                + ";stream_type=" + streamType
                + ";start=" + startPosition
                + ";data_port=" + dataPort;
    }
}
