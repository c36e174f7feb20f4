package com.dalterex.libs.utils.decoder;

import android.graphics.Bitmap;

/**
 * A decoded frame waiting to be drawn: the picture, its decode timestamp (ms) and whether it has
 * been drawn.
 */
public class CacheBitmap {
    public Bitmap bitmap;
    public long dts;
    public boolean drawn = false;

    public CacheBitmap(Bitmap bitmap, long dts) {
        this.bitmap = bitmap;
        this.dts = dts;
    }
}
