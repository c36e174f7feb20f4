/*
 * Album screen that shows one pager page per media tab: video, image, urgent and, for camera
 * albums that support it, park. Each page is an AlbumListLayout. The source field picks local or
 * remote layouts in initViews, which fills layouts in pager order. Each layout's fileCountCache
 * holds its tab button's view id, and selectTab uses it to link tab clicks with page swipes. The
 * layouts report selection through two listeners that drive the selecting and allSelected flags.
 * While selecting, tab switching and swiping are blocked, and back steps out of selection before
 * leaving. onCreate must run initViews, then bindListeners, then refreshLayouts. Lifecycle calls
 * are forwarded to every non-null layout.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumImageViewLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumUrgentViewLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumVideoViewLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumParkViewLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumRecycleViewLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumSnapshotViewLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumUrgentViewLayout;
import com.dalterex.app.ui.widget.viewpager.MyViewPager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import app.bytes.Logger;
import app.core.AppCore;
import setup.AppSetup;
import app.share.PermissionUtils;
import app.share.ScreenUtils;
import app.share.TextDrawableUtils;

public class AlbumActivity extends AbsActionbarActivity implements View.OnClickListener {
    public static final String TAG = "AlbumActivity";

    public static final String INDEX_TAB = "index_tab";

    public static final int LCOAL_ALBUM = 0;
    public static final int CAMERA_ALBUM = 1;

    /**
     * Chooses local (LCOAL_ALBUM) or remote (CAMERA_ALBUM) layouts in initViews. It also decides
     * the title, the remind header and whether a park tab can exist.
     */
    public int source = LCOAL_ALBUM;
    /**
     * Position of the shown page within layouts, not a tab id.
     */
    public int currentIndex;
    /**
     * True while the current page is in selection mode. selectTab ignores requests and the pager
     * stops swiping while it is set.
     */
    public boolean selecting;
    public boolean allSelected;

    public LinearLayout tabLayout;

    public TextView titleText;
    public TextView selectAllButton;
    public TextView selectButton;
    public TextView sdSwitchButton;

    public TextView videoTab;
    public TextView urgentTab;
    public TextView imageTab;
    public TextView parkTab;
    public ViewGroup remindTitle;


    public MyViewPager viewPager;
    public PageAdapter pageAdapter;
    public PageChangeListener pageChangeListener;

    public AlbumListLayout videoLayout;
    public AlbumListLayout urgentLayout;
    public AlbumListLayout imageLayout;
    public AlbumListLayout parkLayout;
    /**
     * Pager pages in order. It holds only the layouts that initViews adds, so positions here
     * differ from tab indexes when the image or park tab is absent. onDestroy may set it to null.
     */
    public List<AlbumListLayout> layouts = new ArrayList<>();

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Passing -1 as id makes selectTab look up the page by position. shouldScroll is false
            // because the pager is already on that page.
            selectTab(-1, position, false);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    }

    public class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Null-checked because onDestroy may set layouts to null.
            return (layouts != null) ? layouts.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the layout's current index. Any object not in the list falls back to
            // position 0.
            for (int index = 0; index < layouts.size(); index++) {
                if (layouts.get(index).equals(object)) {
                    return index;
                }
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.w(TAG, "position=" + position);
            // Each page view is the layout object itself, so instantiateItem returns the view as
            // its key and isViewFromObject compares view and key directly.
            View view = getPageView(position);
            container.addView(view);
            return view;
        }

        public final View getPageView(int position) {
            return layouts.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void startUpdate(View container) {
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader classLoader) {
        }

        @Override
        public void setPrimaryItem(View container, int position, Object object) {
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return layouts.get(position).tabTitle;
        }

    }
    
    /**
     * Called by a layout when its selection changes. The flags are copied first because
     * updateSelectUi reads them.
     */
    public final AlbumListLayout.OnFileSelectListener fileSelectListener = new AlbumListLayout.OnFileSelectListener() {
        @Override
        public void onFileSelected(int fileCount, boolean isSelectState, boolean isSelectAll) {
            allSelected = isSelectAll;
            selecting = isSelectState;
            updateSelectUi();
        }
    };
    
    public final AlbumListLayout.OnFileSelectTypeListener fileSelectTypeListener = new AlbumListLayout.OnFileSelectTypeListener() {
        @Override
        public void onSelectionCleared() {
            refreshSelectCount();
        }

        @Override
        public void onFileTypeSelected(int totalCount, int videoCount, int imageCount) {
            // Shows the total number of selected files in the title. The video and image counts
            // are not used here.
            titleText.setText(MessageFormat.format(getString(R.string.select_file_title), totalCount));
        }
    };

    /**
     * Opens another AlbumActivity on the current layout's tabIndex. A tabIndex of 3 is replaced by
     * 0, which bindListeners reads as the video tab; left as 3, it would fall into bindListeners'
     * park branch.
     */
    private void openLocalAlbum() {
        Intent intent = new Intent(AlbumActivity.this, AlbumActivity.class);
        int index = layouts.get(currentIndex).tabIndex;
        if (index == 3) {
            index = 0;
        }
        intent.putExtra(INDEX_TAB, index);
        startActivity(intent);
    }

    /**
     * Returns the layout at a pager position and shows the select button only when that layout has
     * files. It throws if the index is outside layouts.
     */
    public final AlbumListLayout showLayout(int index) {
        AlbumListLayout layout = layouts.get(index);
        selectButton.setVisibility(layout.getFileCount() > 0 ? View.VISIBLE : View.GONE);
        return layout;
    }

    /**
     * Park is offered only for camera albums whose device config supports it. initViews and
     * refreshLayouts both check this.
     */
    public boolean hasParkTab() {
        return source == CAMERA_ALBUM
                && AppCore.getInstance().configHelper.deviceConfig.isParkSupported();
    }

    public boolean hasImageTab() {
        return true;
    }

    public void onTabChanged(int index) {
    }

    /**
     * Loads data for each tab's layout. The park layout is loaded only when it exists and is
     * supported, matching what initViews put into the pager.
     */
    public void refreshLayouts() {
        videoLayout.initData();
        if (hasImageTab()) {
            imageLayout.initData();
        }
        urgentLayout.initData();
        if (parkLayout != null && hasParkTab()) {
            parkLayout.initData();
        }
    }

    /**
     * Must run after initViews, because every button and layout used here is created there.
     */
    public final void bindListeners() {
        selectAllButton.setOnClickListener(this);
        selectButton.setOnClickListener(this);
        sdSwitchButton.setOnClickListener(this);
        
        videoTab.setOnClickListener(this);
        urgentTab.setOnClickListener(this);
        imageTab.setOnClickListener(this);
        parkTab.setOnClickListener(this);
        
        imageLayout.setOnFileSelectListener(this.fileSelectListener);
        imageLayout.setOnFileSelectTypeListener(this.fileSelectTypeListener);
        if (parkLayout != null) {
            parkLayout.setOnFileSelectListener(this.fileSelectListener);
            parkLayout.setOnFileSelectTypeListener(this.fileSelectTypeListener);
        }
        
        videoLayout.setOnFileSelectListener(this.fileSelectListener);
        videoLayout.setOnFileSelectTypeListener(this.fileSelectTypeListener);
        urgentLayout.setOnFileSelectListener(this.fileSelectListener);
        urgentLayout.setOnFileSelectTypeListener(this.fileSelectTypeListener);

        findViewById(R.id.btn_into_album).setOnClickListener(this);
        
        // INDEX_TAB maps 0 to video, 1 to image, 2 to urgent and any other value to park.
        // performClick goes through onClick to selectTab with shouldScroll true, so the pager
        // moves to the matching page. For example, an extra of 1 with the image tab present
        // selects pager position 1.
        int tab = getIntent().getIntExtra(INDEX_TAB, 0);
        if (tab == 2) {
            urgentTab.performClick();
        } else if (tab == 1) {
            imageTab.performClick();
        } else if (tab == 0) {
            videoTab.performClick();
        } else {
            parkTab.performClick();
        }
    }
    
    public void initViews() {
        selectAllButton = findViewById(R.id.tv_album_all_select);
        titleText = findViewById(R.id.tv_album_title);
        selectButton = findViewById(R.id.btn_album_select);
        sdSwitchButton = findViewById(R.id.btn_album_sd_switch);
        sdSwitchButton.setVisibility(View.GONE);
        
        tabLayout = findViewById(R.id.ll_tab_layout);
        videoTab = findViewById(R.id.btn_album_video);
        imageTab = findViewById(R.id.btn_album_image);
        urgentTab = findViewById(R.id.btn_album_urgent);
        parkTab = findViewById(R.id.btn_album_park);
        remindTitle = findViewById(R.id.ll_remind_title);
        remindTitle.setVisibility(View.GONE);
        
        viewPager = findViewById(R.id.fl_album_container);

        // Local albums get no park layout, so parkLayout stays null and the park tab's visibility
        // is not changed below.
        if (source == LCOAL_ALBUM) {
            videoLayout = new LocalAlbumVideoViewLayout(AlbumActivity.this);
            // Stores the tab button's id so selectTab can match a clicked tab to this layout.
            videoLayout.fileCountCache = R.id.btn_album_video;
            imageLayout = new LocalAlbumImageViewLayout(AlbumActivity.this);
            imageLayout.fileCountCache = R.id.btn_album_image;
            urgentLayout = new LocalAlbumUrgentViewLayout(AlbumActivity.this);
            urgentLayout.fileCountCache = R.id.btn_album_urgent;

        } else {
            videoLayout = new RemoteAlbumRecycleViewLayout(AlbumActivity.this);
            videoTab.setText(R.string.tab_playback_video);

            videoLayout.fileCountCache = R.id.btn_album_video;
            imageLayout = new RemoteAlbumSnapshotViewLayout(AlbumActivity.this);
            imageTab.setText(R.string.tab_snapshot_event);
            
            imageLayout.fileCountCache = R.id.btn_album_image;
            urgentLayout = new RemoteAlbumUrgentViewLayout(AlbumActivity.this);
            urgentTab.setText(R.string.tab_urgent_event);
            
            urgentLayout.fileCountCache = R.id.btn_album_urgent;
            parkLayout = new RemoteAlbumParkViewLayout(AlbumActivity.this);
            parkTab.setText(R.string.tab_remote_park_file);

            parkLayout.fileCountCache = R.id.btn_album_park;
            titleText.setText(R.string.btn_camera_album);
        }
        
        // Every layout receives the intent and is updated even when it is not added as a page. The
        // add order fixes pager positions. For example, a camera album with park support yields
        // video 0, image 1, urgent 2 and park 3; without park support there are only three pages.
        Intent intent = getIntent();
        videoLayout.handleIntent(intent);
        videoLayout.updateView();
        layouts.add(videoLayout);
        
        imageLayout.handleIntent(intent);
        imageLayout.updateView();
        if (hasImageTab()) {
            layouts.add(imageLayout);
        }
        imageTab.setVisibility(hasImageTab() ? View.VISIBLE : View.GONE);
        
        urgentLayout.handleIntent(intent);
        urgentLayout.updateView();
        layouts.add(urgentLayout);
        if (parkLayout != null) {
            parkLayout.handleIntent(intent);
            parkLayout.updateView();
            if (hasParkTab()) {
                layouts.add(parkLayout);
            }
            parkTab.setVisibility(hasParkTab() ? View.VISIBLE : View.GONE);
        }

        // The adapter is set only after layouts is complete, because getCount reads its size.
        pageAdapter = new PageAdapter();
        viewPager.setAdapter(pageAdapter);
        pageChangeListener = new PageChangeListener();
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    public void refreshSelectCount() {
        // Guard needed because showLayout indexes layouts by currentIndex.
        if (layouts.isEmpty()) {
            return;
        }
        showLayout(currentIndex);
    }

    /**
     * With index -1, finds the page whose fileCountCache equals the tab id; otherwise takes the
     * page at index and derives the id from it. If no page matches the id, currentIndex is left
     * unchanged and layout 0 is used for the select button check, while the tab with that id is
     * still highlighted.
     */
    public final void selectTab(int id, int index, boolean shouldScroll) {
        if (selecting) {
            //选择状态不允许切换
            return;
        }
        AlbumListLayout pageView = layouts.get(0);
        if (index == -1) {
            for (int position = 0; position < layouts.size(); position++) {
                AlbumListLayout view = layouts.get(position);
                if (id == view.fileCountCache) {
                    currentIndex = position;
                    pageView = view;
                    break;
                }
            }
        } else {
            currentIndex = index;
            pageView = layouts.get(currentIndex);
            id = pageView.fileCountCache;
        }

        highlightTab(id);

        selectButton.setVisibility(pageView.getFileCount() > 0 ? View.VISIBLE : View.GONE);
        if (shouldScroll) {
            viewPager.setCurrentItem(currentIndex,true);
        }
        onTabChanged(currentIndex);
    }

    /**
     * When everything is selected, calls the page's refreshList; otherwise calls selectAll.
     * allSelected is not changed here; in this class it is assigned only in fileSelectListener.
     */
    public final void toggleSelectAll() {
        AlbumListLayout pageView = showLayout(currentIndex);
        if (pageView != null) {
            if (allSelected) {
                pageView.refreshList();
            } else {
                pageView.selectAll();
            }
        }
    }

    /**
     * In selection mode calls the page's loadMore, otherwise onViewClicked(null). selecting is
     * then copied from the page's selectMode after the call, so the page decides whether the mode
     * actually changed.
     */
    public final void toggleSelectMode() {
        AlbumListLayout pageView = showLayout(currentIndex);
        if (pageView != null) {
            if (pageView.selectMode) {
                pageView.loadMore();
            } else {
                pageView.onViewClicked(null);
            }

            selecting = pageView.selectMode;

            updateSelectUi();
        }
    }
    
    public static void showPermissionTip() {
        AppSetup.showToast(R.string.request_permissions_result_tip);
    }
    
    /**
     * Switches between selection controls and normal controls. In selection, the select-all button
     * shows select or unselect text, the select button reads cancel, and the tabs and remind
     * header are hidden. Otherwise the tabs are shown, the remind header appears only for camera
     * albums, and the title is reset by source. Pager swiping is disabled exactly while selecting.
     */
    public final void updateSelectUi() {
        if (selecting) {
            selectAllButton.setVisibility(View.VISIBLE);
            selectAllButton.setText(getString(allSelected ? R.string.album_fragment_select_file_un_select : R.string.comm_btn_check_all));
            selectButton.setText(getString(R.string.comm_btn_cancel));
            TextDrawableUtils.clearCompoundDrawables(this, selectAllButton);
            TextDrawableUtils.clearCompoundDrawables(this, selectButton);
            tabLayout.setVisibility(View.GONE);
            remindTitle.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            remindTitle.setVisibility((source == CAMERA_ALBUM) ? View.VISIBLE : View.GONE);
            selectAllButton.setVisibility(View.GONE);
            selectButton.setText(getString(R.string.share_already_select));
            titleText.setText(getString((source == LCOAL_ALBUM) ? R.string.main_tab_album : R.string.btn_camera_album));
            TextDrawableUtils.clearCompoundDrawables(this, selectButton);
        }
        viewPager.setScrollEnable(!selecting);
    }

    /**
     * Every child of tabLayout is cast to TextView, so the layout must contain only TextViews. The
     * matching tab gets bold theme-colored text at sp_16 and a bottom circle drawable; the others
     * get plain sp_13 text and no drawables. Dimensions are read in pixels and converted with
     * pxToSp because setTextSize takes sp. The padding goes from px to dp and back to px.
     */
    public final void highlightTab(int id) {
        for(int i=0; i<tabLayout.getChildCount(); i++){
            TextView tv = (TextView) tabLayout.getChildAt(i);
            float FontBig = this.getResources().getDimension(R.dimen.sp_16);
            float FontNormal = this.getResources().getDimension(R.dimen.sp_13);
            float PaddingDrawable = this.getResources().getDimension(R.dimen.dp_3);
            if (tv != null) {
                if (tv.getId() == id) {
                    tv.getPaint().setFakeBoldText(true);
                    tv.setTextColor(ContextCompat.getColor(this, R.color.color_theme));
                    tv.setTextSize(ScreenUtils.pxToSp(getBaseContext(), FontBig));
                    tv.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ScreenUtils.pxToDp(getBaseContext(), PaddingDrawable), getResources().getDisplayMetrics()));
                    TextDrawableUtils.setBottomDrawable(this, tv, R.drawable.album_tab_selected_circle);
                } else {
                    tv.getPaint().setFakeBoldText(false);
                    tv.setTextColor(ContextCompat.getColor(this, R.color.color_333333));
                    tv.setTextSize(ScreenUtils.pxToSp(getBaseContext(), FontNormal));
                    tv.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
                    TextDrawableUtils.clearCompoundDrawables(this, tv);
                }
            }
        }
    }
    
    public void exitPage(){
        finish();
    }
    
    @Override
    public void onBackPressed() {
        // Back first leaves selection: with everything selected it calls toggleSelectAll,
        // otherwise toggleSelectMode. Only outside selection does it close the page.
        if (selecting) {
            if (allSelected) {
                toggleSelectAll();
            } else {
                toggleSelectMode();
            }
        } else {
            exitPage();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_into_album:
                // Opens the local album only after storage permission is granted; otherwise it
                // shows the permission tip toast.
                PermissionUtils.requestStoragePermission(this, ()->openLocalAlbum(),()->showPermissionTip());
                break;
                
            case R.id.btn_album_video:
            case R.id.btn_album_urgent:
            case R.id.btn_album_image:
            case R.id.btn_album_park:
                // Tab buttons pass their own id with index -1 and scroll the pager to the matched
                // page.
                selectTab(v.getId(), -1, true);
                break;
                
            case R.id.btn_album_select:
                toggleSelectMode();
                break;
                
            case R.id.tv_album_all_select:
                toggleSelectAll();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album);
        // Order matters: bindListeners needs the views and layouts from initViews, and its initial
        // tab click needs the adapter set there.
        initViews();
        bindListeners();
        refreshLayouts();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each layout is destroyed and released. layouts is cleared and nulled only when it is
        // non-empty, and the adapter's getCount copes with null.
        if (videoLayout != null) {
            videoLayout.onDestroy();
            videoLayout = null;
        }
        if (imageLayout != null) {
            imageLayout.onDestroy();
            imageLayout = null;
        }
        if (urgentLayout != null) {
            urgentLayout.onDestroy();
            urgentLayout = null;
        }
        if (parkLayout != null) {
            parkLayout.onDestroy();
            parkLayout = null;
        }
        if (layouts != null && !layouts.isEmpty()) {
            layouts.clear();
            layouts = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pause and resume are forwarded to all existing layouts, including an image or park
        // layout that is not shown as a page.
        if(videoLayout != null){
            videoLayout.onPause();
        }
        if(imageLayout != null){
            imageLayout.onPause();
        }
        if (urgentLayout != null) {
            urgentLayout.onPause();
        }
        if (parkLayout != null) {
            parkLayout.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reapplyPortraitLock();
        if(videoLayout != null){
            videoLayout.onResume();
        }
        if(imageLayout != null){
            imageLayout.onResume();
        }
        if (urgentLayout != null) {
            urgentLayout.onResume();
        }
        if (parkLayout != null) {
            parkLayout.onResume();
        }
    }
}
