package playback;

import android.content.Context;
import android.view.View;

/**
 * A live player that keeps a cache of decoded frames (at most max, played on from min) and asks
 * the stream for a bitrate.
 */
public abstract class BufferedPlayer extends VideoPlayer {
    public int cacheMax = 10;
    public int cacheMin = 2;
    public int bitrate = 0;

    public BufferedPlayer(View videoView, Context context) {
        super(videoView, context);
    }

    public void setCacheRange(int max, int min) {
        cacheMax = max;
        cacheMin = min;
    }

    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    /** The cache settings as "key=value;..." for the decoder. */
    public String buildConfigParam() {
        return "cache_max=" + cacheMax + ";cache_min=" + cacheMin + ";bitrate=" + bitrate;
    }
}
