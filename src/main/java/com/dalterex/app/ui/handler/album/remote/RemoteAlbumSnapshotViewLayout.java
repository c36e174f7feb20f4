/*
 * Event-snapshot tab of the remote album, reading getEventFileList and getEventFileMoreList from
 * remoteResService. Only the Context-only constructor assigns the INDEX_TAB_IMAGE_OR_EVENT slot
 * and its title. The two inflation constructors leave tabIndex at -1 and tabTitle null. updateView
 * keeps the parent's layout and then changes the empty text and the action buttons.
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

public class RemoteAlbumSnapshotViewLayout extends RemoteAlbumListLayout {

    public RemoteAlbumSnapshotViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteAlbumSnapshotViewLayout(Context context) {
        super(context);
        tabIndex = INDEX_TAB_IMAGE_OR_EVENT;
        tabTitle = getString(R.string.tab_snapshot_event);
    }

    public RemoteAlbumSnapshotViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns null rather than an empty list, so callers get no URLs from this tab.
     */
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
        return remoteResService.getEventFileList();
    }

    @Override
    public List<RemoteFile> getMoreFileList() {
        return remoteResService.getEventFileMoreList();
    }

    @Override
    public void updateView() {
        super.updateView();
        emptyText.setText(context2.getString(R.string.title_capture_nodata));
        Device device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        // Delete is only ever hidden here and never shown again, so a device that allows deletion
        // keeps whatever visibility the parent set.
        if(device != null && !AppCore.getInstance().configHelper.getDeviceConfig(device).supportsDelete()){
            deleteBtnLayout.setVisibility(View.GONE);
        }
        shareBtnLayout.setVisibility(View.GONE);
        editBtnLayout.setVisibility(View.GONE);
        downBtnLayout.setVisibility(View.VISIBLE);
    }
}
