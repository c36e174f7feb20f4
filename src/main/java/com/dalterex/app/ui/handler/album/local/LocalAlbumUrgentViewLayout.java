package com.dalterex.app.ui.handler.album.local;

import android.content.Context;
import android.util.AttributeSet;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VBaseFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Local album tab of urgent (event) videos: tabIndex 2 makes the base class query media type 3.
 */
public class LocalAlbumUrgentViewLayout extends LocalAlbumListLayout {

    public LocalAlbumUrgentViewLayout(Context context) {
        super(context);
        tabIndex = INDEX_TAB_URGENT;
        tabTitle = getString(R.string.tab_urgent_event);
    }

    public LocalAlbumUrgentViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabIndex = INDEX_TAB_URGENT;
        tabTitle = getString(R.string.tab_urgent_event);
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
        emptyText.setText(R.string.title_urgent_nodata);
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
