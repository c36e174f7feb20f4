package com.dalterex.libs.utils.decoder;

/**
 * The size of a decoded video.
 */
public class ParamOptions {
    public int width;
    public int height;

    public ParamOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
