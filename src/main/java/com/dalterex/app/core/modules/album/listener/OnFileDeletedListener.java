package com.dalterex.app.core.modules.album.listener;

import com.dalterex.app.core.modules.album.model.RemoteFile;

/**
 * Result of deleting each camera file.
 */
public interface OnFileDeletedListener {

    void deleteSuccessed(RemoteFile file);

    void deleteFailed(RemoteFile file);
}
