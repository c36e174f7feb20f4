package callbacks;

/**
 * Callbacks of the video views and the caching proxy.
 */
public class PlayerCallbacks {

    /** Told which url is played for a source url, and whether it is a complete local copy. */
    public interface PlayUrlListener {
        void onPlayUrlReady(String sourceUrl, String playUrl, boolean cached);
    }

    /** Told when the proxy has the whole video in its cache file. */
    public interface CacheReadyListener {
        void onCacheReady();
    }
}
