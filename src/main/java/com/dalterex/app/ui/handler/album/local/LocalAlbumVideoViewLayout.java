package com.dalterex.app.ui.handler.album.local;

import android.content.Context;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VBaseFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Local album tab of recorded videos: tabIndex 0 makes the base class query media type 2.
 */
public class LocalAlbumVideoViewLayout extends LocalAlbumListLayout {

    public LocalAlbumVideoViewLayout(Context context) {
        super(context);
        tabIndex = INDEX_TAB_VIDEO_OR_RECYCLE;
        tabTitle = getString(R.string.tab_playback_video);
    }

    @Override
    public List<String> getAllImagesUrls() {
        return null;
    }

    @Override
    public List<String> getAllVideoUrls() {
        return localPaths();
    }

    @Override
    public void updateView() {
        super.updateView();
        emptyText.setText(R.string.title_video_nodata);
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
