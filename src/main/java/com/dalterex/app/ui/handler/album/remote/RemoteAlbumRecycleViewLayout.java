/*
 * Tab backed by the recycler video lists of remoteResService, with the first page coming from
 * getFileList and later pages from getMoreFileList. It takes the INDEX_TAB_VIDEO_OR_RECYCLE slot
 * and the playback-video title only when built with a Context alone. The AttributeSet constructor
 * leaves tabIndex at -1 and tabTitle null.
 */
package com.dalterex.app.ui.handler.album.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.util.List;

import app.core.AppCore;

public class RemoteAlbumRecycleViewLayout extends RemoteAlbumListLayout {

    public RemoteAlbumRecycleViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteAlbumRecycleViewLayout(Context context) {
        super(context);
        tabIndex = INDEX_TAB_VIDEO_OR_RECYCLE;
        tabTitle = getString(R.string.tab_playback_video);
    }

    @Override
    public List<String> getAllVideoUrls() {
        return null;
    }

    @Override
    public List<String> getAllImagesUrls() {
        return null;
    }


    @Override
    public List<RemoteFile> getFileList() {
        return remoteResService.getRecyclerVideoList();
    }

    @Override
    public List<RemoteFile> getMoreFileList() {
        return remoteResService.getRecyclerVideoMoreList();
    }

    @Override
    public void updateView() {
        super.updateView();
        emptyText.setText(context2.getString(R.string.title_video_nodata));
        shareBtnLayout.setVisibility(View.GONE);
        editBtnLayout.setVisibility(View.GONE);
        Device device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        // Unlike the park, snapshot and urgent tabs, this one sets delete visible in the else
        // branch. Delete therefore reappears when no device is connected or the device allows
        // deletion, whatever the parent set.
        if(device != null && !AppCore.getInstance().configHelper.getDeviceConfig(device).supportsDelete()){
            deleteBtnLayout.setVisibility(View.GONE);
        }else{
            deleteBtnLayout.setVisibility(View.VISIBLE);
        }
        downBtnLayout.setVisibility(View.VISIBLE);
    }
}
