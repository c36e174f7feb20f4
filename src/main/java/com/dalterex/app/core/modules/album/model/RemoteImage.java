package com.dalterex.app.core.modules.album.model;

/**
 * A photo on the camera.
 */
public class RemoteImage extends RemoteFile {

    public RemoteImage() {
        mediaType = 1;
    }
}
