package com.dalterex.libs.utils.decoder;

/**
 * Told what a stream decoder finds: the video's size, the first frame and errors (non-zero).
 */
public interface DecoderListener {
    void onFirstFrame(CacheBitmap bitmap);

    void onVideoSize(ParamOptions size);

    void onError(int err);
}
