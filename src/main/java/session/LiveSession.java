package session;

import com.dalterex.libs.utils.decoder.VideoDecoder;

/**
 * The live preview now running: the decoder its player draws from, shared for cameras whose
 * stream is fed frame by frame.
 */
public class LiveSession {
    private static LiveSession instance;
    public VideoDecoder decoder;

    public static synchronized LiveSession getInstance() {
        if (instance == null) {
            instance = new LiveSession();
        }
        return instance;
    }
}
