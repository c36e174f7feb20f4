/*
 * Abstract contract for one album tab. It holds a tab index and title, a select-mode flag, a
 * cached file count and two optional listeners for selection events. Subclasses supply loading
 * through initData, refreshList and loadMore, along with selection, intent handling, clicks and
 * teardown. The listeners are plain fields that the setters assign, and they stay null until a
 * setter is called.
 */
package com.dalterex.app.ui.handler.album;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.dalterex.app.ui.handler.AbsHandlerViewLayout;

public abstract class AlbumListLayout extends AbsHandlerViewLayout {
    /**
     * Tab slot constants; once a subclass sets tabIndex, it holds one of these values.
     */
    public static final int INDEX_TAB_VIDEO_OR_RECYCLE = 0;
    public static final int INDEX_TAB_IMAGE_OR_EVENT = 1;
    public static final int INDEX_TAB_URGENT = 2;
    public static final int INDEX_TAB_PARK = 3;

    /**
     * -1 means no tab slot is assigned. Every remote subclass sets it only in its Context-only
     * constructor.
     */
    public int tabIndex = -1;
    public String tabTitle;
    public boolean selectMode = false;
    public int fileCountCache;

    public AlbumListLayout(Context context) {
        super(context);
    }

    public AlbumListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlbumListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface OnFileSelectListener{
        void onFileSelected(int type, boolean selected, boolean v);
    }

    public interface OnFileSelectTypeListener{
        void onFileTypeSelected(int index, int type, int cancel);

        void onSelectionCleared();
    }

    /**
     * Null until setOnFileSelectListener or setOnFileSelectTypeListener assigns it.
     */
    public OnFileSelectListener fileSelectListener;
    public OnFileSelectTypeListener fileSelectTypeListener;

    public abstract void initData();
    public abstract void selectAll();
    public abstract void refreshList();
    public abstract void loadMore();
    public abstract void handleIntent(Intent intent);
    public abstract void updateView();
    public abstract void onViewClicked(View v);
    public abstract int getFileCount();
    public abstract void onDestroy();

    public void setOnFileSelectListener(OnFileSelectListener fileSelectListener) {
        this.fileSelectListener = fileSelectListener;
    }

    public void setOnFileSelectTypeListener(OnFileSelectTypeListener fileSelectTypeListener) {
        this.fileSelectTypeListener = fileSelectTypeListener;
    }
}
