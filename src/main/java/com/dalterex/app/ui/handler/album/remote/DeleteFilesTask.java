/*
 * Deletes the layout's selected remote files. doInBackground copies the selection, lets the
 * service adjust the copy, deletes it and waits 500 ms. onPostExecute then drops those files from
 * the list and leaves selection mode.
 */
package com.dalterex.app.ui.handler.album.remote;

import com.dalterex.app.core.modules.album.model.RemoteFile;

import java.util.ArrayList;
import java.util.List;

import async.AsyncJob;

import app.bytes.ThreadUtils;

public class DeleteFilesTask extends AsyncJob<Void, Void> {

    private final RemoteAlbumListLayout outer;
    private List<RemoteFile> temp;

    public DeleteFilesTask(RemoteAlbumListLayout outer) {
        this.outer = outer;
    }

    @Override
    public Void doInBackground(Void voids) {
        // Works on a copy, so the files removed from fileList afterwards are exactly those in temp
        // after the service calls.
        temp = new ArrayList<>(outer.selectedFiles.size());
        temp.addAll(outer.selectedFiles);
        // 处理双摄相加物，两个文件处理问题
        outer.albumService.remoteResService.dealDoubleCamDelFile(outer.fileList, temp);
        outer.albumService.remoteResService.deleteFile(temp, false, null);

        ThreadUtils.sleep(500);
        return null;
    }

    @Override
    public void onPostExecute(Void args) {
        if (outer.isDestroyed) return;
        outer.fileList.removeAll(temp);
        outer.adapter.notifyDataSetChanged();
        outer.loadingDialog.dismiss();
        outer.loadMore();
    }
}
