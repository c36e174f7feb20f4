/*
 * Shows a camera's remote files in a four-column grid with sticky date headers, and lets the user
 * open, select, download or delete them. For a non-null intent, handleIntent sets up state and
 * calls initState, which registers for EventBus messages. updateView then finds the views and
 * builds the adapter and bottom menu, and initData fetches and indexes the list in an AsyncJob.
 * fileList, selectedFiles and the photo and video counters are shared by the adapter, the click
 * listeners and the bottom menu, and every path that clears the selection also zeroes both
 * counters. Paging goes through tryLoadMore and loadMore2, and EventBus messages refresh
 * thumbnails, remove files or trigger a reload.
 */
package com.dalterex.app.ui.handler.album.remote;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraAlbumActivity;
import com.dalterex.app.ui.activity.FileDownloadActivity;
import com.dalterex.app.ui.activity.GoplusPlayerActivity;
import com.dalterex.app.ui.activity.LocalVideoPlayerActivity;
import com.dalterex.app.ui.activity.RemoteImagePagerActivity;
import com.dalterex.app.ui.activity.RemoteVideoPlayerActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersGridView;
import com.dalterex.app.ui.widget.gridview.StickyGrid.StickyGridAdapter;
import com.dalterex.app.ui.widget.progress.RoundProgressBar;

import async.AsyncJob;
import async.BackgroundExecutor;

import com.bumptech.glide.Glide;

import datetime.DateUtils;

import app.detect.SocUtils;

import app.device.jieli.CameraCommands;

import app.ui.dialog.BottomPopupDialog;
import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.share.DialogFactory;
import app.share.PermissionUtils;
import app.share.ScreenUtils;

import app.task.BackgroundTask;

import setup.AppSetup;

import app.bytes.Logger;
import app.bytes.ThreadUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public abstract class RemoteAlbumListLayout extends AlbumListLayout{

    public static final String TAG = "RemoteAlbumListLayout";
    /**
     * Replaced wholesale by initData and loadMore2 rather than appended to. The adapter reads it
     * directly, so each swap sits between notifyDataSetInvalidated and notifyDataSetChanged.
     */
    public List<RemoteFile> fileList;
    /**
     * Kept in step with photoCount and videoCount: each add or remove adjusts one counter,
     * videoCount for mediaType 2 and photoCount for any other type.
     */
    public HashSet<RemoteFile> selectedFiles;
    public AlbumService albumService;
    public RemoteResService remoteResService;
    public StickyGridHeadersGridView gridView;
    public GridAdapter adapter;
    public int photoCount = 0;
    public int videoCount = 0;
    public static final int NUM_COLUMN = 4;
    /**
     * cellWidth and cellHeight are both the screen width divided by NUM_COLUMN, so cells are
     * square; e.g. a 1080 px wide screen gives 270 px cells.
     */
    public int cellWidth;
    public int cellHeight;
    /**
     * Set in onDestroy; the async callbacks check it so they return without touching views once
     * the layout is gone.
     */
    public boolean isDestroyed = false;
    /**
     * Maps a section title to its 1-based section number; rebuilt on each indexSections call.
     */
    public Map<String, Integer> sectionMap = new ArrayMap<>();
    public SparseArray<String> sectionLabels = new SparseArray<>();
    public HashMap<Long, Integer> positionMap = new HashMap<>();
    /**
     * Start of today from DateUtils; getSectionTitle titles files newer than this, or with no
     * createTime, as today.
     */
    public long todayMillis;
    /**
     * Set by EventBus messages. onPause acts on it only for tab index 1 with a non-empty list,
     * clearing it there, and initData also clears it.
     */
    public boolean needsReload = false;
    public WaitingDialog loadingDialog;

    public View emptyLayout;
    public ImageView emptyImage;
    public TextView emptyText;
    public final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    /**
     * isLoadingMore guards tryLoadMore against overlapping fetches and is cleared in loadMore2's
     * onPostExecute. hasMore turns false once a fetch returns null or empty, which stops further
     * paging.
     */
    public boolean isLoadingMore = false;
    public boolean hasMore = true;
    public boolean hasLoaded = false;

    public View waitProgress;
    public View bottomMenuPlaceholder;
    public BottomPopupDialog bottomMenu;


    public ViewGroup downBtnLayout;// 下载
    public ImageView downIcon;
    public TextView downText;

    public ViewGroup deleteBtnLayout;// 删除
    public ImageView deleteIcon;
    public TextView deleteText;

    public View bottomMenuView;
    public ViewGroup shareBtnLayout;// 分享
    public ImageView shareIcon;
    public TextView shareText;

    public ViewGroup editBtnLayout;// 编辑
    public ImageView editIcon;
    public TextView editText;

    /**
     * A long press outside selection mode enters it via onViewClicked, which then replays a click
     * on the same view so the pressed item becomes the first selection.
     */
    public View.OnLongClickListener longClickListener = v -> {
        onViewClicked(v);
        return true;
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the ItemHolder set in getView, carrying the file currently bound to this
            // cell.
            ItemHolder holder = (ItemHolder) v.getTag();
            if (selectMode) {
                // 选择文件模式
                if (selectedFiles.contains(holder.file)) {
                    selectedFiles.remove(holder.file);
                    holder.selectTag.setBackgroundResource(R.drawable.album_btn_sel_off);
                    // mediaType 2 counts as video and anything else as photo, the same split used
                    // by selectAll.
                    if (holder.file.mediaType == 2) {
                        videoCount--;
                    } else {
                        photoCount--;
                    }
                } else {
                    selectedFiles.add(holder.file);
                    holder.selectTag.setBackgroundResource(R.drawable.album_btn_sel_on);
                    if (holder.file.mediaType == 2) {
                        videoCount++;
                    } else {
                        photoCount++;
                    }
                }

                // Listeners get the new counts first, then the bottom menu recolours its buttons
                // from the same counters.
                updateSelectionUi();
                updateBottomMenuState();
                bottomMenuPlaceholder.setVisibility(View.INVISIBLE);
            } else {
                // 查看文件模式
                onItemClick(holder.file, holder.position);
            }


        }
    };

    public Context context2;

    @Override
    public int getFileCount() {
        // Zero until updateView has created the adapter.
        int lvc = (adapter == null ? 0 : adapter.getCount());
        return lvc;
    }

    private void pauseDownloads() {
        // Used by onItemClick as the background step before opening playback on devApiType 7
        // devices.
        remoteResService.downloadKeeper.pauseAndWait();
    }

    /**
     * 图片适配器
     */
    public class GridAdapter extends BaseAdapter implements StickyGridAdapter {

        /**
         * Measured once from the first inflated cell in bindItemLayout; 0 means not measured yet.
         */
        public int itemHeight;
        /**
         * itemHolders collects every holder ever created and is locked when added to, because
         * onReceiveMsg iterates it under the same lock. headerHolders lets scrollToSection find a
         * header's grid position.
         */
        public HashSet<ItemHolder> itemHolders = new HashSet<>();
        public HashSet<HeaderHolder> headerHolders = new HashSet<>();

        @Override
        public View getHeaderView(final int position, View convertView, ViewGroup parent) {
            final HeaderHolder holder;
            if (convertView == null) {
                holder = new HeaderHolder();
                headerHolders.add(holder);
                convertView = View.inflate(context2, R.layout.album_header_list_item, null);
                holder.dateText = convertView.findViewById(R.id.date_tv);
                holder.timeText = convertView.findViewById(R.id.time_tv);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            // The bounds check keeps a position from a shrunk list from throwing; the recycled
            // view then keeps its old text.
            if (position < fileList.size() && !fileList.isEmpty()) {
                RemoteFile item = fileList.get(position);
                holder.section = item.section;
                holder.position = position;
                holder.dateText.setText(item.datetime);
                holder.timeText.setText(sectionLabels.get(item.section));
            }

            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            // Sections start at 1 in indexSections, so the 0 returned for out-of-range positions
            // never matches a real section.
            if (position < fileList.size() && !fileList.isEmpty()) {
                return fileList.get(position).section;
            }
            return 0;
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public RemoteFile getItem(int arg0) {
            // An index past the end falls back to the first file.
            return arg0 < fileList.size() ? fileList.get(arg0) :
                    fileList.get(0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ItemHolder holder;
            // Holders are created only for newly inflated views. Recycled views bring theirs back
            // through the tag, so sizing and listeners are set once per view.
            if (convertView == null) {
                holder = new ItemHolder();
                synchronized (itemHolders) {
                    itemHolders.add(holder);
                }

                convertView = View.inflate(context2, R.layout.album_grid_list_item, null);
                holder.progressBar = convertView.findViewById(R.id.round_progress_bar);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
                holder.downloadText = (TextView) convertView.findViewById(R.id.tv_file_item_download);
                holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.item_image_layout);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.file_cover_img);
                holder.selectTag = (ImageView) convertView.findViewById(R.id.select_tag_img_new);
                holder.positionText = (TextView) convertView.findViewById(R.id.position_ind);
                holder.durationText = (TextView) convertView.findViewById(R.id.video_durationg_txt);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.video_type_ind);

                bindItemLayout(convertView, holder);


                convertView.setOnLongClickListener(longClickListener);
                convertView.setOnClickListener(clickListener);

                // 不要放针对item中的滑动或者按钮的事件

                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            //表头， 视频/图片 区分
            RemoteFile item = getItem(position);
            // position and file are rebound on every call, because clickListener and
            // thumbnailLoader read them from the holder.
            holder.position = position;
            holder.file = item;

            // The thumbnail lookup runs through the holder's own BackgroundTask for this file.
            holder.thumbnailLoader.execute(item);

            if (item.mediaType == 2) {
                holder.typeIcon.setVisibility(View.VISIBLE);
                // Videos show createTime formatted as HH:mm:ss; a createTime of 0 or less hides
                // the label.
                if (item.createTime > 0) {
                    holder.durationText.setVisibility(View.VISIBLE);
                    holder.durationText.setText(timeFormat.format(item.createTime));
                } else {
                    holder.durationText.setVisibility(View.GONE);
                }
            } else {
                holder.typeIcon.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.GONE);
            }
            holder.timeText.setText(DateUtils.formatTime(item.createTime, true));
            if (item.isDownloaded()) {
                holder.downloadText.setVisibility(View.VISIBLE);
            } else {
                holder.downloadText.setVisibility(View.GONE);
            }
            // postion is 1-based into the activity's positionNames: e.g. postion 1 shows
            // positionNames[0], while 0 or a value past the array length hides the label.
            if (item.postion
                    >= 1 && item.postion <= ((CameraAlbumActivity) context2).positionNames.length) {
                holder.positionText.setVisibility(View.VISIBLE);
                holder.positionText.setText(((CameraAlbumActivity) context2).positionNames[item.postion - 1]);
            } else {
                holder.positionText.setVisibility(View.GONE);
            }

            // 多选处理
            if (selectMode) {
                holder.selectTag.setVisibility(View.VISIBLE);
                if (selectedFiles.contains(item)) {
                    holder.selectTag.setBackgroundResource(R.drawable.album_btn_sel_on);
                } else {
                    holder.selectTag.setBackgroundResource(R.drawable.album_btn_sel_off);
                }
            } else {
                holder.selectTag.setVisibility(View.GONE);
            }

            return convertView;
        }


        /**
         * Returns a copy, so iterating it is unaffected by holders that getHeaderView adds later.
         */
        public final List<HeaderHolder> getHeaderHolders() {
            List<HeaderHolder> ls = new ArrayList<>();
            ls.addAll(headerHolders);
            return ls;
        }

        /**
         * Returns the live set; callers must lock on it while iterating, as onReceiveMsg does.
         */
        public final HashSet<ItemHolder> getItemHolderSet() {
            return itemHolders;
        }


        /**
         * Forces the image container and cover image to the square cell size and gives the time
         * label 2 dp top and bottom margins.
         */
        public final void bindItemLayout(View itemLayout, ItemHolder holder) {
            ViewGroup.LayoutParams clp = holder.imageLayout.getLayoutParams();
            clp.width = cellWidth;
            clp.height = cellHeight;
            holder.imageLayout.setLayoutParams(clp);

            ViewGroup.LayoutParams ip = holder.coverImage.getLayoutParams();
            ip.width = cellWidth;
            ip.height = cellHeight;
            holder.coverImage.setLayoutParams(ip);
            if (itemHeight == 0) {
                // measure(0, 0) passes UNSPECIFIED specs, so the stored height is the cell's
                // natural height.
                itemLayout.measure(0, 0);
                itemHeight = itemLayout.getMeasuredHeight();
            }

            LinearLayout.LayoutParams tlp = (LinearLayout.LayoutParams) holder.timeText.getLayoutParams();
            tlp.topMargin = ScreenUtils.dp2px(holder.timeText.getContext(), 2f);
            tlp.bottomMargin = ScreenUtils.dp2px(holder.timeText.getContext(), 2f);
            holder.timeText.setLayoutParams(tlp);
        }

        @Override
        public void notifyDataSetChanged() {
            Logger.w(TAG, "dayList notifyDataSetChanged size = " + fileList.size());

            // Toggles the empty placeholder on every data change, so it needs emptyLayout from
            // updateView before the first notify.
            emptyLayout.setVisibility(fileList.size() == 0 ? View.VISIBLE : View.GONE);
            super.notifyDataSetChanged();
        }
    }

    /**
     * One per inflated grid cell; ties its views to the file last bound by getView and owns the
     * task that loads that cell's thumbnail.
     */
    public class ItemHolder {
        public RelativeLayout imageLayout;
        public ImageView coverImage;
        public RoundProgressBar progressBar;
        public ImageView selectTag;
        public TextView positionText;
        public TextView durationText;
        public ImageView typeIcon;
        public TextView downloadText;
        public TextView timeText;
        public int position;
        public RemoteFile file;
        public String thumbnailKey = null;
        /**
         * The key passed to the task is thumbnailKey's value at construction, which is null.
         */
        public BackgroundTask<RemoteFile, String> thumbnailLoader = new BackgroundTask<RemoteFile, String>(thumbnailKey) {

            @Override
            public void onResult(String thumbLocalPath) {
                if(context2 instanceof Activity && (((Activity)context2).isFinishing() || isDestroyed)) {
                    // 已销毁，不做任何处理
                    return;
                }
                // If the thumbnail path is not on disk, a downloaded file falls back to its local
                // thumbnail; otherwise the cover is blanked so the cell shows no stale image.
                File thumbnailFile = new File(thumbLocalPath);
                if (!thumbnailFile.exists()) {
                    // file is the holder's field, read when the result arrives.
                    if (file.isDownloaded()) {
                        // 已下载的文件使用本地缩略图
                        String thumbnailPath = file.localFile.getThumbnailPath();
                        Glide.with(context2).
                                load(thumbnailPath).diskCacheStrategy(DiskCacheStrategy.RESULT).into(coverImage);
                    } else {
                        try {
                            coverImage.setImageDrawable(null);
                        } catch (Exception ex) {
                            Logger.e(TAG, ex);
                        }
                    }
                } else {
                    Glide.with(context2).
                            load(thumbLocalPath).diskCacheStrategy(DiskCacheStrategy.RESULT).into(coverImage);
                }

            }

            @Override
            public String runInBackground(RemoteFile file) {
                return file.getThumbnailLocalPath();
            }
        };
    }


    /**
     * section and position record what a recycled header view last showed; scrollToSection
     * searches them.
     */
    public static class HeaderHolder {
        public int section;
        public int position;
        public TextView dateText;
        public TextView timeText;
    }

    /**
     * Hook that indexSections calls after numbering sections and before sorting; does nothing
     * here.
     */
    public void onFileListChanged(List<RemoteFile> files) {
    }

    // 子类刷新接口
    public abstract List<RemoteFile> getFileList();

    /**
     * Called from loadMore2's doInBackground; a null or empty result ends paging.
     */
    public abstract List<RemoteFile> getMoreFileList();

    public abstract List<String> getAllImagesUrls();

    public abstract List<String> getAllVideoUrls();

    /**
     * Each constructor inflates the same content layout into this view and keeps the context,
     * which later code casts to Activity and CameraAlbumActivity.
     */
    public RemoteAlbumListLayout(Context context) {
        super(context);
        context2 = context;
        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    public RemoteAlbumListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        context2 = context;
        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    public RemoteAlbumListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        context2 = context;
        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    /**
     * Registers for EventBus, so onDestroy must run to unregister. It also resets the list, the
     * selection, today's start and the cell size.
     */
    public void initState(Bundle data) {
        EventBus.getDefault().register(this);
        fileList = new ArrayList<RemoteFile>();
        selectedFiles = new HashSet<RemoteFile>();

        // 加载到今天位置
        todayMillis = DateUtils.getDayStart(new Date(), 0).getTime();

        cellWidth = cellHeight = getResources().getDisplayMetrics().widthPixels / NUM_COLUMN;
    }

    /**
     * Marks the layout destroyed before unregistering, so pending async callbacks return early.
     */
    @Override
    public void onDestroy() {
        isDestroyed = true;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Device device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        // Files whose local copy is no longer downloaded are marked with localDeleted, and on
        // excluded device models they are also dropped from the list.
        if (tabIndex == 1 && needsReload && !fileList.isEmpty()) {
            // An explicit Iterator lets it.remove drop entries during the loop without a
            // ConcurrentModificationException.
            Iterator<RemoteFile> it = fileList.iterator();
            while(it.hasNext()) {
                RemoteFile file = it.next();
                // local deleted file, delete in the list when it`s stop
                if(file.localFile != null && !file.localFile.isDownloaded()) {
                    file.localDeleted();
                    if(SocUtils.isExcludedModel(device)) {
                        it.remove();
                    }
                }
            }
            needsReload = false;
        }
        // Notifies even when nothing changed, which also refreshes the empty placeholder.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void selectAll() {
        // Comparing sizes assumes selectedFiles holds only files from fileList; when they match,
        // every file is already selected.
        if (selectedFiles.size() == fileList.size()){
            return;
        }

        for (RemoteFile file : fileList) {
            // add returns false for files already selected, so their counters are not bumped
            // twice; e.g. with 3 files and 1 already selected, the counts rise by 2.
            if (!selectedFiles.add(file)) continue;
            if (file.mediaType == 2) {
                videoCount++;
            } else {
                photoCount++;
            }
        }

        updateSelectionUi();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        needsReload = false;
        new AsyncJob<Void, List<RemoteFile>>() {
            @Override
            public List<RemoteFile> doInBackground(Void voids) {
                List<RemoteFile> fls = getFileList();
                // A null or empty fetch becomes an empty list, so onPostExecute can call size and
                // isEmpty without a null check.
                if (fls != null && fls.size() > 0) {
                    indexSections(fls);
                    return fls;
                }
                return new ArrayList<RemoteFile>();
            }

            @Override
            public void onPostExecute(List<RemoteFile> mList) {
                Logger.w(TAG, tabIndex + "init mList size=" + mList.size());

                if (isDestroyed) {
                    return;
                }

                if (mList.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }

                // Invalidates before the swap so the grid drops views for the old list, then
                // notifyDataSetChanged binds the new one.
                adapter.notifyDataSetInvalidated();
                fileList = mList;
                // Selections refer to files of the old list, so they and both counters are
                // cleared.
                selectedFiles.clear();
                photoCount = 0;
                videoCount = 0;

                adapter.notifyDataSetChanged();
                if (fileSelectTypeListener != null) {
                    fileSelectTypeListener.onSelectionCleared();
                }
            }
        }.execute();
    }


    /**
     * 网格分割或者排列目录课视化区分
     */
    public synchronized void indexSections(List<RemoteFile> photoList) {

        // Synchronized, so overlapping initData and loadMore2 jobs can't interleave rewrites of
        // the shared maps. Numbering follows the reversed order: e.g. titles [B, A, A] reverse to
        // [A, A, B] and get sections 1, 1, 2.
        Collections.reverse(photoList);
        // The maps are cleared on every call, so numbering restarts at 1 for each list indexed.
        sectionMap.clear();
        sectionLabels.clear();

        int section = 1;
        for (RemoteFile photo : photoList) {
            String dateKey = getSectionTitle(photo);
            // datetime is overwritten with the section title, which getHeaderView shows as the
            // header's date text.
            photo.datetime = dateKey;
            if (!sectionMap.containsKey(photo.datetime)) {
                photo.section = section;
                sectionMap.put(photo.datetime, section++);
            } else {
                photo.section = sectionMap.get(photo.datetime);
            }
        }

        onFileListChanged(photoList);

        // The final order comes from RemoteFile's own compareTo, independent of the section
        // numbers just assigned.
        Collections.sort(photoList);
    }

    public final String getSectionTitle(RemoteFile item) {
        if (item == null) {
            return "";
        } else {

            // A createTime after the start of today, or missing (0 or less), is titled today;
            // older times go through DateUtils.formatDate.
            if (item.createTime > todayMillis || item.createTime <= 0) {
                return getString(R.string.date_comm_today);
            } else {
                return DateUtils.formatDate(item.createTime, true);
            }
        }
    }

    @Override
    public void refreshList() {
        // Clears the selection without leaving selection mode; does nothing when nothing is
        // selected.
        if (selectedFiles.size() == 0) return;

        selectedFiles.clear();
        photoCount = 0;
        videoCount = 0;
        updateSelectionUi();
        adapter.notifyDataSetChanged();
    }


    public synchronized void tryLoadMore() {
        Logger.w(TAG, tabIndex + " isLoadingMore = " + isLoadingMore + " isHasMore = " + hasMore);
        // Skips when a fetch is running or paging has ended; loadMore2's onPostExecute clears the
        // flag on each of its paths.
        if (isLoadingMore || !hasMore) return;
        isLoadingMore = true;
        waitProgress.setVisibility(VISIBLE);
        loadMore2();
    }


    @Override
    public void loadMore() {
        // Leaves selection mode: hides the bottom menu and placeholder and clears the selection
        // and counters; does nothing when not selecting.
        if (!selectMode) return;

        selectMode = false;
        bottomMenu.dismiss();
        bottomMenuPlaceholder.setVisibility(View.GONE);

        selectedFiles.clear();
        photoCount = 0;
        videoCount = 0;
        updateSelectionUi();
        adapter.notifyDataSetChanged();
    }

    public final void updateSelectionUi() {
        int selected = selectedFiles.size();
        if (fileSelectListener != null) {
            // The all-selected flag requires a non-empty list, so an empty list never reports
            // everything selected.
            fileSelectListener.onFileSelected(selected, selectMode, fileList.size() !=0 && selected == fileList.size());
        }

        if (selectMode && fileSelectTypeListener != null) {
            fileSelectTypeListener.onFileTypeSelected(selected, photoCount, videoCount);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
        // albumService is set even for a null intent, so updateView can still read its
        // remoteResService.
        albumService = (AlbumService) DalterexSDK.getModule("module_album");
        if (intent == null) return;

        Bundle data = intent.getExtras();
        fileList = new ArrayList<RemoteFile>();
        selectedFiles = new HashSet<RemoteFile>();

        // 加载到今天位置
        todayMillis = DateUtils.getDayStart(new Date(), 0).getTime();

        cellWidth = cellHeight = getResources().getDisplayMetrics().widthPixels / NUM_COLUMN;
        // initState repeats the list, selection and cell-size setup and also registers for
        // EventBus.
        initState(data);
    }

    @Override
    public void updateView() {
        // Needs handleIntent to have set albumService first.
        remoteResService = albumService.remoteResService;
        emptyLayout = findViewById(R.id.empty_layout);
        emptyImage = findViewById(R.id.iv_album_list_display_empty);
        emptyText = findViewById(R.id.tv_album_list_display_empty);
        emptyImage.setImageResource(R.drawable.empty_data_camera_nofile);

        waitProgress = findViewById(R.id.wait_progress);
        waitProgress.setVisibility(GONE);

        gridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);
        adapter = new GridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // When the device is ready, paging is driven by loadMore2 calling itself, so
                    // reaching the bottom does not start a fetch.
                    if (((CameraAlbumActivity) context2).deviceReady)
                        return;
                    // 判断是否滚动到底部
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        // Scroll-triggered paging applies only to recorder-type devices and never
                        // while selecting files.
                        if (selectMode || !SocUtils.isRecorderType(((CameraAlbumActivity) context2).device)) return;

                        tryLoadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });

        bottomMenuPlaceholder = findViewById(R.id.bottom_menu_placehold);
        bottomMenuView = View.inflate(context2, R.layout.album_bottom_menu_layout, null);
        // The cast requires context2 to be an Activity.
        bottomMenu = new BottomPopupDialog((Activity) context2, bottomMenuView);
        bottomMenu.setDimEnabled(false);

        shareBtnLayout = bottomMenuView.findViewById(R.id.file_share_btn_lay);
        shareIcon = bottomMenuView.findViewById(R.id.iv_file_share_icon);
        shareText = bottomMenuView.findViewById(R.id.tv_file_share_text);

        editBtnLayout = bottomMenuView.findViewById(R.id.file_edit_btn_lay);
        editIcon = bottomMenuView.findViewById(R.id.iv_file_edit_icon);
        editText = bottomMenuView.findViewById(R.id.tv_file_edit_text);

        deleteBtnLayout = bottomMenuView.findViewById(R.id.file_delete_btn_lay);
        deleteIcon = bottomMenuView.findViewById(R.id.iv_file_delete_icon);
        deleteText = bottomMenuView.findViewById(R.id.tv_file_delete_text);

        downBtnLayout = bottomMenuView.findViewById(R.id.file_down_btn_lay);
        downIcon = bottomMenuView.findViewById(R.id.iv_file_down_icon);
        downText = bottomMenuView.findViewById(R.id.tv_file_down_txt);

        bindBottomMenuListeners();
    }


    /**
     * Download shows as active only when at least one selected file is not yet downloaded; delete
     * is active whenever either counter is above zero.
     */
    public final void updateBottomMenuState() {
        boolean downloadAble = videoCount >= 1 || photoCount >= 1;

        if (downloadAble) {
            boolean isAllDownloaded = true;
            for (RemoteFile file : selectedFiles) {
                if (!file.isDownloaded()) {
                    isAllDownloaded = false;
                    break;
                }
            }
            if (!isAllDownloaded) {
                downIcon.setImageDrawable(getDrawable(R.drawable.tab_btn_download_on));
                downText.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                downIcon.setImageDrawable(getDrawable(R.drawable.tab_btn_download_off));
                downText.setTextColor(getResources().getColor(R.color.color_303030));
            }

            deleteIcon.setImageDrawable(getDrawable(R.drawable.file_delete_button_selector));
            deleteText.setTextColor(getResources().getColor(R.color.color_333333));
        } else {
            downIcon.setImageDrawable(getDrawable(R.drawable.tab_btn_download_off));
            downText.setTextColor(getResources().getColor(R.color.color_303030));
            deleteIcon.setImageDrawable(getDrawable(R.drawable.tab_btn_del_off));
            deleteText.setTextColor(getResources().getColor(R.color.color_303030));
        }

    }

    public void bindBottomMenuListeners() {
        // Header taps go to scrollToSection; the menu buttons share one listener that routes to
        // onBottomMenuClick.
        gridView.setOnHeaderClickListener((AdapterView<?> parent, View view, long position_id) -> {
            scrollToSection(parent, view, position_id);
        });

        View.OnClickListener clickListener = v -> onBottomMenuClick(v);
        downBtnLayout.setOnClickListener(clickListener);
        deleteBtnLayout.setOnClickListener(clickListener);
        // edit and share has not implements
        editBtnLayout.setOnClickListener(clickListener);
    }

    /**
     * Treats the clicked header id plus one as the section number and scrolls to the position of
     * the first recorded header holder showing it. Headers never created are not found.
     */
    private void scrollToSection(AdapterView<?> parent, View view, long position_id) {
        long section = position_id + 1;
        List<HeaderHolder> heads = adapter.getHeaderHolders();
        if (heads == null || heads.isEmpty()) return;
        for (HeaderHolder header : heads) {
            if (header.section != section) continue;
            gridView.smoothScrollToPosition(header.position);
            break;
        }
    }

    private void deleteSelected(DefaultDialog dialog, View view) {
        // The confirm dialog closes before the waiting dialog opens; DeleteFilesTask dismisses
        // loadingDialog when it finishes.
        dialog.dismiss();

        loadingDialog = WaitingDialog
                .showWaiting(context2, getString(R.string.comm_loading_simple),true);
        loadingDialog.show();

        new DeleteFilesTask(this).execute();

    }

    /**
     * Runs after pauseDownloads: rebuilds the shared temp list from the mediaType 2 files and
     * opens GoplusPlayerActivity at this file's index in that list, along with its FileIndex.
     */
    private void openDownloadedImagePlayer(RemoteFile img) {
        loadingDialog.dismiss();
        albumService.remoteResService.tmpDownFileList.clear();
        for (RemoteFile media : fileList) {
            if (media.mediaType == 2) {
                albumService.remoteResService.tmpDownFileList.add(media);
            }
        }
        int imgPos = albumService.remoteResService.tmpDownFileList.indexOf(img);
        albumService.remoteResService.tmpFile = img;
        Intent intent = new Intent(getContext(), GoplusPlayerActivity.class);
        Bundle data = new Bundle();
        // 0 is used when the index is not below the list size.
        data.putInt("img_pos", imgPos >= remoteResService.tmpDownFileList.size() ? 0 : imgPos);
        data.putInt("FileIndex", img.index);
        intent.putExtras(data);
        context2.startActivity(intent);
    }

    private void openRemoteVideo(RemoteFile media) {
        loadingDialog.dismiss();
        albumService.remoteResService.tmpDownFileList.clear();
        for (RemoteFile file : fileList) {
            if (file.mediaType == 2) {
                albumService.remoteResService.tmpDownFileList.add(file);
            }
        }
        Intent intent = new Intent(getContext(), RemoteVideoPlayerActivity.class);
        Bundle data = new Bundle();

        // img_pos is the file's index among the mediaType 2 files in fileList, and from_where
        // passes this tab's index.
        int videoPos = albumService.remoteResService.tmpDownFileList.indexOf(media);
        data.putInt("img_pos", videoPos >= remoteResService.tmpDownFileList.size() ? 0 : videoPos);
        data.putInt("from_where", tabIndex);
        intent.putExtras(data);
        context2.startActivity(intent);
    }

    /**
     * Excluded devices skip the pause; other devices pause downloads and then wait a further 500
     * ms before the video opens.
     */
    private void waitDeviceIdle(Device temp) {
        if (!SocUtils.isExcludedDevice(temp)) {
            remoteResService.downloadKeeper.pauseAndWait();
            ThreadUtils.sleep(500);
        }
    }

    /**
     * Picks how to open a tapped file from its mediaType and the connected device. On devApiType 7
     * a downloaded file plays locally, a running download or file query shows a wait toast, and
     * otherwise downloads pause first. Other devices refuse only while downloading on a
     * multi-channel device, and images open in a pager over just the image files.
     */
    public void onItemClick(RemoteFile remoteFile, int position) {
        if (remoteFile.mediaType == 2) {
            Device curDev = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
            // With no connected device, tapping a video opens nothing.
            if (curDev == null) return;
            if (curDev.devApiType == 7) {
                if (remoteFile.isDownloaded()) {
                    ArrayList<VBaseFile> localList = new ArrayList<>();
                    localList.add(remoteFile.localFile);
                    Intent intent = new Intent(getContext(), LocalVideoPlayerActivity.class);
                    Bundle data = new Bundle();
                    data.putSerializable("filelist", localList);
                    data.putInt("img_pos", 0);
                    intent.putExtras(data);
                    context2.startActivity(intent);
                } else if (albumService.cameraDownloadMgr.isInDownloading()
                        || CameraCommands.isFileListQuerying) {
                    AppSetup.showToast(getString(R.string.down_wait_simple));
                } else {
                    loadingDialog = WaitingDialog
                            .showWaiting(context2,
                                    getString(R.string.comm_loading_simple), true);
                    // The waiting dialog goes up before the background step; both player-opening
                    // methods dismiss it.
                    loadingDialog.showForSeconds(10);
                    BackgroundExecutor.execute(
                            this::pauseDownloads,
                            () -> openDownloadedImagePlayer(remoteFile));
                }
            } else {
                if (albumService.cameraDownloadMgr.isInDownloading()
                        && SocUtils.isMultiChannelDevice(curDev)) {
                    AppSetup.showToast(getString(R.string.down_wait_simple));
                } else {
                    loadingDialog = WaitingDialog
                            .showWaiting(context2,
                                    getString(R.string.comm_loading_simple), true);
                    loadingDialog.showForSeconds(10);
                    BackgroundExecutor.execute(() -> waitDeviceIdle(curDev),
                            () -> openRemoteVideo(remoteFile));
                }
            }
        } else if (remoteFile.mediaType == 1) {
            albumService.remoteResService.tmpDownFileList.clear();
            for (RemoteFile file : fileList) {
                if (file.mediaType == 1) {
                    albumService.remoteResService.tmpDownFileList.add(file);
                }
            }

            Intent intent = new Intent(getContext(), RemoteImagePagerActivity.class);
            Bundle data = new Bundle();
            // The index is the file's place in the image-only list. It falls back to 0 when the
            // file is not in that list.
            int imgPos = albumService.remoteResService.tmpDownFileList.indexOf(remoteFile);
            data.putInt("img_pos", Math.max(imgPos, 0));

            data.putInt("from", 3);
            intent.putExtras(data);
            context2.startActivity(intent);
        }
    }


    /**
     * Fetches the next list in doInBackground with downloads paused and holds the spinner for a
     * minimum time, then swaps the list in. While the device is ready it calls itself after each
     * non-empty result, so fetching continues until an empty result ends the chain.
     */
    public final void loadMore2() {
        long startTime = System.currentTimeMillis();
        new AsyncJob<Void, List<RemoteFile>>() {
            @Override
            public List<RemoteFile> doInBackground(Void voids) {
                // Downloads pause during the fetch and resume afterwards only when the device is
                // not ready.
                remoteResService.downloadKeeper.pauseAndWait();
                List<RemoteFile> moreList = getMoreFileList();
                if (moreList != null && moreList.size() > 0) {
                    indexSections(moreList);
                }

                // A ready device always sleeps 200 ms; otherwise the wait pads the job to 400 ms,
                // e.g. a 150 ms fetch sleeps 250 ms and a fetch of 400 ms or more does not sleep.
                long tt = ((CameraAlbumActivity) context2).deviceReady
                        ? 200
                        : 400 - (System.currentTimeMillis() - startTime);
                if (tt > 0) ThreadUtils.sleep(tt);
                if (!((CameraAlbumActivity) context2).deviceReady) {
                    remoteResService.downloadKeeper.resume();
                }

                return moreList;
            }

            @Override
            public void onPostExecute(List<RemoteFile> moreList) {
                // A null result or a destroyed layout ends paging and clears the spinner and the
                // loading flag.
                if (isDestroyed || moreList == null) {
                    waitProgress.setVisibility(GONE);
                    hasMore = false;
                    isLoadingMore = false;
                    return;
                }

                Logger.w(TAG, tabIndex + " more init mList size=" + moreList.size());
                if (moreList.isEmpty()) {
                    // 没有更多数据
                    hasMore = false;
                    waitProgress.setVisibility(GONE);
                    // When not ready the user is told the list is complete; when ready, the
                    // activity's handler gets message 50001 after 100 ms.
                    if (!((CameraAlbumActivity) context2).deviceReady) {
                        AppSetup.showToast(getString(R.string.file_list_item_more_done));
                    } else {
                        ((CameraAlbumActivity) context2).handler.sendEmptyMessageDelayed(50001, 100);
                    }

                } else {
                    if (gridView.getVisibility() != View.VISIBLE) {
                        emptyLayout.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetInvalidated();
                    // The fetched list replaces fileList rather than being appended to it.
                    fileList = moreList;

                    adapter.notifyDataSetChanged();
                    if (fileSelectTypeListener != null) {
                        fileSelectTypeListener.onSelectionCleared();
                    }

                    // Ready devices chain straight into the next fetch and keep the spinner
                    // visible.
                    if (((CameraAlbumActivity) context2).deviceReady) {
                        loadMore2();
                    } else {
                        waitProgress.setVisibility(GONE);
                    }
                }

                isLoadingMore = false;
            }
        }.execute();
    }


    /**
     * ********************************** UI事件侦听 **************************************
     */
    @Override
    public void onViewClicked(View view) {
        // Selection mode is not entered when already selecting or when the list is empty.
        if (selectMode || fileList.isEmpty()) return;
        selectMode = true;
        updateBottomMenuState();
        bottomMenu.showDelayed();
        bottomMenuPlaceholder.setVisibility(View.INVISIBLE);

        if (view != null) {
            // selectMode is already true, so this click runs through clickListener and selects the
            // pressed item.
            view.performClick();
        }
        adapter.notifyDataSetChanged();
    }

    private void onBottomMenuClick(View btn) {

        // Every menu action needs a selection, so an empty one only shows a toast.
        if (selectedFiles.isEmpty()) {
            AppSetup.showToast(R.string.album_msg_select_zero);
            return;
        }

        switch (btn.getId()) {
            case R.id.file_delete_btn_lay:
                showDeleteDialog();
                break;
            case R.id.file_down_btn_lay:
                downloadSelectedFiles();
                break;
        }

    }

    public static void showPermissionTip() {
        AppSetup.showTip(R.string.request_permissions_result_tip);
    }

    /**
     * Hands the targets over through tmpDownFileList rather than the intent extras, then leaves
     * selection mode.
     */
    private void openDownloadPage(List<RemoteFile> targets) {
        Intent intent = new Intent(getContext(), FileDownloadActivity.class);
        Bundle data = new Bundle();
        albumService.remoteResService.tmpDownFileList.clear();
        albumService.remoteResService.tmpDownFileList.addAll(targets);
        intent.putExtras(data);
        context2.startActivity(intent);

        loadMore();
    }

    /**
     * 下载文件
     */
    public final void downloadSelectedFiles() {
        // Only files not yet downloaded are queued; if every selected file is downloaded, a toast
        // is shown instead.
        List<RemoteFile> files2Down = new ArrayList<>();

        for (RemoteFile file : selectedFiles) {
            if (!file.isDownloaded()) {
                files2Down.add(file);
            }
        }
        if (!files2Down.isEmpty()) {

            // The download page opens only after storage permission is granted; a denial shows a
            // tip.
            PermissionUtils.requestStoragePermission(context2,
                    () -> openDownloadPage(files2Down),
                    () -> showPermissionTip());
        } else {
            AppSetup.showToast(R.string.album_msg_select_undown_zero);
        }
    }

    /**
     * 删除文件
     */
    public final void showDeleteDialog() {
        DefaultDialog dialog = DialogFactory.createTwoButtonDialog(context2,
                getString(R.string.comm_confirm_delete), "delete_File_DLG");
        dialog.setFirstButtonText(getString(R.string.comm_btn_cancel));
        dialog.setSecondButtonText(getString(R.string.comm_btn_delete));
        dialog.setSecondButtonColor(R.color.color_EB1E1E);
        // The delete button passes this dialog to deleteSelected so it can be dismissed there.
        dialog.setSecondButtonListener((view -> deleteSelected(dialog, view)));
        dialog.show();
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so the handler can touch views and fileList
     * alongside the adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(AlbumEBusMsg msg) {
        Logger.w(TAG, "[[eventBus]], new msg received:" + msg.msgId);
        // Messages 197635 and 197634 are handled alike: the first holder whose file name matches
        // reloads its thumbnail and, if the message's file is downloaded, shows the downloaded
        // label.
        if (msg.msgId == 197635) {
            final RemoteFile img = (RemoteFile) msg.param;
            HashSet<ItemHolder> holderSet = adapter.getItemHolderSet();
            // Locks the same set that getView adds holders to.
            synchronized (holderSet) {
                for (ItemHolder holder : holderSet) {
                    // Matching is by name, so the message's file can be a different object from
                    // the one in the list.
                    if (holder.file.name.equals(img.name)) {
                        holder.thumbnailLoader.execute(holder.file);
                        if (img.isDownloaded()) {
                            holder.downloadText.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        } else if (msg.msgId == 197634) {
            final RemoteFile img = (RemoteFile) msg.param;
            HashSet<ItemHolder> holderSet = adapter.getItemHolderSet();
            synchronized (holderSet) {
                for (ItemHolder holder : holderSet) {
                    if (holder.file.name.equals(img.name)) {
                        holder.thumbnailLoader.execute(holder.file);
                        if (img.isDownloaded()) {
                            holder.downloadText.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        } else if (msg.msgId == 198915) {
            // The param is either a list of files to remove, matched with equals, or a single
            // remote URL, where only the first file with that URL is removed.
            if (msg.param instanceof List) {
                List<RemoteFile> temp = (List<RemoteFile>) msg.param;

                fileList.removeAll(temp);
                adapter.notifyDataSetChanged();
            } else if (msg.param instanceof String) {
                for (Iterator<RemoteFile> it = fileList.iterator(); it.hasNext(); ) {
                    RemoteFile img = it.next();
                    String url = (String) msg.param;
                    if (url.equals(img.remoteUrl)) {
                        it.remove();
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }

        } else if (msg.msgId == 198914) {
            // Only marks a reload; onPause applies it for tab index 1.
            needsReload = true;
        } else if (msg.msgId == 197893) {
            if (msg.param != null) {
                int tab = (Integer) msg.param;
                // Tab 4, or this layout's own tab, triggers a full reload through initData.
                if (tab == 4 || tab == tabIndex) {
                    needsReload = true;
                    initData();
                }
            }
        }
    }
}
