package com.dalterex.libs.utils.decoder;

import android.graphics.Bitmap;

/**
 * A decoder that can give the frame it shows now.
 */
public interface FrameDecoder {
    Bitmap getFrame();
}
