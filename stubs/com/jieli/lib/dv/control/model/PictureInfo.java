// A replacement for the JieLi SDK's picture info bean, written from its callers.
package com.jieli.lib.dv.control.model;

/**
 * Describes one thumbnail frame: the device file it belongs to and its size.
 */
public class PictureInfo {
    private String path;
    private int width;
    private int height;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "{path=" + path + ", width=" + width + ", height=" + height + "}";
    }
}
