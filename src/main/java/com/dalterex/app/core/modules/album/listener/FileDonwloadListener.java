package com.dalterex.app.core.modules.album.listener;

import com.dalterex.app.core.modules.album.model.RemoteFile;

import app.error.CodedException;

/**
 * Progress of the download of a camera file, for the screens.
 */
public interface FileDonwloadListener {

    void onStart(RemoteFile item, long fileSize);

    void onDownloadSize(RemoteFile item, long downedSize);

    void onFinish(RemoteFile item);

    void onDownError(RemoteFile item, CodedException e);

    void onStopped(RemoteFile item);

    /** Whether the download of this file should stop now. */
    boolean isInterrupt(RemoteFile item);
}
