package com.dalterex.app.ui.handler.album.local;

import android.content.Context;

import com.dalterex.app.R;

/**
 * Local album tab of urgent (event) videos: tabIndex 2 makes the base class query media type 3;
 * the rest is the video tab's.
 */
public class LocalAlbumUrgentViewLayout extends LocalAlbumVideoViewLayout {

    public LocalAlbumUrgentViewLayout(Context context) {
        super(context);
        tabIndex = INDEX_TAB_URGENT;
        tabTitle = getString(R.string.tab_urgent_event);
    }

    @Override
    public void updateView() {
        super.updateView();
        emptyText.setText(R.string.title_urgent_nodata);
    }
}
