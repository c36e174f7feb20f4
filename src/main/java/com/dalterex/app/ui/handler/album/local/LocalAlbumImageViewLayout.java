package com.dalterex.app.ui.handler.album.local;

import android.content.Context;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VBaseFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Local album tab of photos: tabIndex 1 makes the base class query media type 1.
 */
public class LocalAlbumImageViewLayout extends LocalAlbumListLayout {

    public LocalAlbumImageViewLayout(Context context) {
        super(context);
        tabIndex = INDEX_TAB_IMAGE_OR_EVENT;
        tabTitle = getString(R.string.tab_snapshot_event);
    }

    @Override
    public List<String> getAllImagesUrls() {
        return localPaths();
    }

    @Override
    public List<String> getAllVideoUrls() {
        return null;
    }

    @Override
    public void updateView() {
        super.updateView();
        emptyText.setText(R.string.title_capture_nodata);
    }

    /** Local paths of the listed files, in list order, so a list position picks its file. */
    private List<String> localPaths() {
        List<String> paths = new ArrayList<>();
        for (VBaseFile file : fileList) {
            paths.add(file.getLocalUrl());
        }
        return paths;
    }
}
