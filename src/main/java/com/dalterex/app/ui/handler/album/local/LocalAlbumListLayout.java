/*
 * Shows locally stored album files in a four-column grid with sticky date headers, loading them a
 * page at a time and supporting multi-select for share, edit and delete. handleIntent must run
 * first to fetch the album module, read the delete-mode extras and create the file list and
 * selection set. updateView then builds the adapter, bottom menu and listeners, and initData loads
 * the first page. Background jobs query the store by tab index, number files into date sections in
 * groupFilesByDate, and swap fileList on the main thread unless the layout was destroyed. A long
 * press enters select mode, after which taps update selectedFiles and the image and video counters
 * that drive the bottom menu.
 */
package com.dalterex.app.ui.handler.album.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import setup.AppSetup;

import async.AsyncJob;

import app.bytes.ByteUtils;
import app.bytes.FileUtils;
import app.bytes.Logger;
import app.bytes.ThreadUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.LocalResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.ImageEditActivity;
import com.dalterex.app.ui.activity.AlbumActivity;
import com.dalterex.app.ui.activity.LocalImagePagerActivity;
import com.dalterex.app.ui.activity.LocalVideoPlayerActivity;
import com.dalterex.app.ui.activity.VideoEditActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.gridview.StickyGrid.StickyGridAdapter;
import com.dalterex.app.ui.widget.gridview.StickyGrid.StickyGridHeadersGridView;
import com.dalterex.app.ui.widget.progress.RoundProgressBar;

import app.ui.dialog.BottomPopupDialog;
import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;

import app.share.DialogFactory;
import app.share.ShareUtils;

import app.task.BackgroundTask;

import util.CmdManager;
import app.util.StringUtils;
import app.util.TimeUtils;
import datetime.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 相册列表
 */
public abstract class LocalAlbumListLayout extends AlbumListLayout {

    /**
     * Bundle keys read in handleIntent; the mere presence of KEY_DELETE_MODE_ID turns
     * hasDeleteModeId on, whatever value it carries.
     */
    public static final String KEY_DELETE_MODE_ID = "key_delete_mode_id";
    public static final String KEY_DELETE_MODE_TYPE = "key_delete_mode_type";
    public static final String IS_FROM_APP_STORAGE = "is_from_app_storage";
    /**
     * When true, taps in select mode skip updateBottomMenuState, so the menu icons keep the state
     * they had when select mode began.
     */
    public boolean hasDeleteModeId = false;
    public boolean isFromAppStorage = false;
    /**
     * Read from KEY_DELETE_MODE_TYPE, defaulting to 0 when the extra is absent.
     */
    public int deleteModeType;

    // 每页查询一定量的数据
    public static final int PRE_LOAD_FILE_SIZE = 50;
    /**
     * Fetched in handleIntent from DalterexSDK under "module_album"; its localResService runs
     * every page query, so it must be set before initData or appendOlderFiles.
     */
    public AlbumService albumService;

    public static final String TAG = "AlbumListDisplay";

    /**
     * Column count; handleIntent divides the screen width by it to get square cells, e.g. 1080 px
     * wide gives 270 by 270.
     */
    public static final int NUM_COLUMN = 4;

    public Context context;

    /**
     * Filled in getHeaderView with the section and adapter position of the file it shows;
     * onHeaderClick searches these values for a scroll target.
     */
    public static class HeaderHolder{
        public int section ;
        public int position;
        public TextView dateView;
        public TextView timeView;
    }

    /**
     * Per-cell view cache stored as the cell's tag; position and file are rewritten on every bind,
     * so a recycled cell refers to the file it currently shows.
     */
    public class ItemHolder {
        public VBaseFile file;
        public RoundProgressBar progressBar;
        public RelativeLayout layoutContainer;
        public ImageView coverImage;
        public ImageView selectIcon;
        public TextView durationText;
        public ImageView typeIcon;
        public TextView positionText;
        public int position;

        public ItemHolder() {
        }


        public String thumbKey = null;
        /**
         * Each holder owns one task and getView calls execute on it for every bind, so the
         * background step finds or builds the thumbnail and onResult loads it into this holder's
         * cover image.
         */
        public BackgroundTask<VBaseFile, String> thumbTask = new BackgroundTask<VBaseFile, String>(thumbKey) {
            @Override
            public String runInBackground(VBaseFile file) {
                // A null file or an empty local path yields null, which onResult turns into a
                // cleared cover.
                if (file == null || StringUtils.isEmpty(file.getLocalUrl())) {
                    return null;
                }

                // Thumbnail and duration are generated only when no thumbnail file exists yet, so
                // later binds just return the stored path.
                if (!FileUtils.isFileExists(file.getThumbnailPath())) {
                    file.makeFileThumbnailAndDuration();
                }

                return file.getThumbnailPath();
            }

            @Override
            public void onResult(String path) {
                // Results can arrive after the screen closed; for an Activity context the load is
                // dropped once it is finishing or onDestroy has set destroyed.
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;

                    if (activity.isFinishing() || destroyed) {
                        return;
                    }
                }

                if (path != null) {
                    // DiskCacheStrategy.RESULT keeps the transformed image in Glide's disk cache,
                    // so scrolling back to a cell reloads it from there.
                    Glide.with(context).load(path).diskCacheStrategy(DiskCacheStrategy.RESULT).into(coverImage);
                } else {
                    try {
                        Logger.info(TAG, "fileCoverImg is null");
                        coverImage.setImageDrawable(null);
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            }
        };

    }


    /**
     * Binds fileList to the sticky grid: one cell per file and one header per date section, with
     * the section number used as the header id.
     */
    public class DayListAdapter extends BaseAdapter implements StickyGridAdapter {

        /**
         * Collects every ItemHolder created for a new cell, whether or not its file is selected.
         */
        public HashSet<ItemHolder> selectedHolders = new HashSet<>();
        /**
         * Every header holder created so far; getHeaderHolders hands out a copy for onHeaderClick
         * to search.
         */
        public HashSet<HeaderHolder> headerHolders = new HashSet<>();

        /**
         * Height of one inflated cell, measured on the first applyItemSize call and zero until
         * then.
         */
        public int measuredItemHeight;


        @Override
        public VBaseFile getItem(int index) {
            // Returns null instead of throwing for an index at or past the end of fileList.
            return (index < fileList.size()) ? fileList.get(index) : null;
        }

        @Override
        public int getCount() {
            return fileList.size();
        }

        @Override
        public long getItemId(int index) {
            // Uses the file's own id, so ids follow files rather than positions; -1 marks an index
            // past the end.
            return (index < fileList.size()) ? getItem(index).getId() : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ItemHolder holder;
            // A new cell is inflated, sized and wired to the shared click and long-click listeners
            // once; recycled cells reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new ItemHolder();
                selectedHolders.add(holder);
                convertView = View.inflate(context, R.layout.album_grid_list_item, null);
                holder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.round_progress_bar);
                holder.layoutContainer = (RelativeLayout) convertView.findViewById(R.id.item_image_layout);
                holder.coverImage = (ImageView) convertView.findViewById(R.id.file_cover_img);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.select_tag_img_new);
                holder.durationText = (TextView) convertView.findViewById(R.id.video_durationg_txt);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.video_type_ind);
                holder.positionText = (TextView) convertView.findViewById(R.id.position_ind);

                applyItemSize(convertView, holder);
                convertView.setOnLongClickListener(longClickListener);
                convertView.setOnClickListener(itemClickListener);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            VBaseFile file = getItem(position);

            holder.position = position;
            holder.file = file;

            // Starts the thumbnail lookup for the newly bound file; the result lands in this
            // holder's cover image.
            holder.thumbTask.execute(holder.file);

            // Media type 2 is handled as a video: the file is cast to VVideo and its duration
            // shown. Multiplying by 1000L makes the product a long, e.g. a duration of 75 becomes
            // 75000.
            if (file.getMediaType() == 2) {
                VVideo video = (VVideo) file;
                holder.typeIcon.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.durationText.setText(TimeUtils.formatDuration(video.getDuration() * 1000L));
            } else {
                holder.typeIcon.setVisibility(View.GONE);
                holder.durationText.setVisibility(View.GONE);
            }

            // Position codes 1, 2 and 5 map to the front, rear and center labels; any other code
            // hides the label.
            if (file.getPostion() == 1) {
                holder.positionText.setVisibility(View.VISIBLE);
                holder.positionText.setText(getString(R.string.file_pos_front));
            } else if (file.getPostion() == 2) {
                holder.positionText.setVisibility(View.VISIBLE);
                holder.positionText.setText(getString(R.string.file_pos_rear));
            } else if (file.getPostion() == 5) {
                holder.positionText.setVisibility(View.VISIBLE);
                holder.positionText.setText(getString(R.string.file_pos_center));
            } else {
                holder.positionText.setVisibility(View.GONE);
            }

            // Selection marks show only in select mode, on or off by membership in selectedFiles,
            // so a recycled cell cannot keep a stale mark.
            if (selectMode) {
                holder.selectIcon.setVisibility(View.VISIBLE);
                if (selectedFiles.contains(file)) {
                    holder.selectIcon.setBackgroundResource(R.drawable.album_btn_sel_on);
                } else {
                    holder.selectIcon.setBackgroundResource(R.drawable.album_btn_sel_off);
                }
            } else {
                holder.selectIcon.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * 根据屏幕宽来自适应图片大小
         */
        public final void applyItemSize(View convertView, ItemHolder holder) {
            // Container and cover image both get the square size computed in handleIntent, giving
            // every cell the same dimensions.
            ViewGroup.LayoutParams layoutParams = holder.layoutContainer.getLayoutParams();
            layoutParams.width = itemWidth;
            layoutParams.height = itemHeight;
            holder.layoutContainer.setLayoutParams(layoutParams);
            // -----里面图片设置大小------//
            ViewGroup.LayoutParams lp = holder.coverImage.getLayoutParams();
            lp.width = itemWidth;
            lp.height = itemHeight;
            holder.coverImage.setLayoutParams(lp);

            // measure(0, 0) passes unspecified specs, so the cell reports its natural height; it
            // runs once because all cells share the same size.
            if (this.measuredItemHeight == 0) {
                convertView.measure(0, 0);
                this.measuredItemHeight = convertView.getMeasuredHeight();
            }
        }


        @Override
        public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
            HeaderHolder holder;

            if (convertView == null) {
                holder = new HeaderHolder();
                headerHolders.add(holder);
                convertView = View.inflate(context, R.layout.album_header_list_item, null);
                holder.dateView = (TextView) convertView.findViewById(R.id.date_tv);
                holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
                convertView.setTag(holder);
            } else {
                holder = (HeaderHolder) convertView.getTag();
            }

            // A position past the end leaves the recycled header showing its previous texts and
            // section.
            if (position < fileList.size() && !fileList.isEmpty()) {
                VBaseFile file = fileList.get(position);
                holder.section = file.getSection();
                holder.position = position;
                holder.dateView.setText(file.getDatetime());
                // The time text is the title stored under the file's section in sectionTitles; the
                // date text comes from getDateText via groupFilesByDate.
                holder.timeView.setText(sectionTitles.get(file.getSection()));
            }

            return convertView;
        }

        @Override
        public long getHeaderId(int i) {
            // Files in one date section share one id; positions past the end map to 0, which no
            // section uses because numbering starts at 1.
            return ((i < fileList.size() && !fileList.isEmpty()) ? fileList.get(i).getSection() : 0) ;
        }

        public final List<HeaderHolder> getHeaderHolders() {
            // Returns a copy, so the caller can iterate while new headers are added to the set.
            List<HeaderHolder> headerHolders = new ArrayList<>();
            headerHolders.addAll(this.headerHolders) ;
            return headerHolders;
        }

        @Override
        public void notifyDataSetChanged() {
            Logger.info(TAG, "dayList notifyDataSetChanged size = " + fileList.size());
            // Every data change also toggles the empty placeholder, visible only when fileList
            // holds no files.
            emptyLayout.setVisibility(fileList.size() == 0 ? View.VISIBLE : View.GONE);
            super.notifyDataSetChanged();
        }
    }

    // 分组序号
    public Map<String, Integer> datetimeSections = new ArrayMap<>();
    /**
     * Section number to header title, read by getHeaderView; groupFilesByDate clears it together
     * with datetimeSections on each regroup.
     */
    public SparseArray<String> sectionTitles = new SparseArray<>();

    /**
     * Start of the current day in milliseconds, set in handleIntent; getDateText labels anything
     * created after it as today.
     */
    public long todayStartTime;

    public LocalResService localResService;
    public View emptyLayout;
    public ImageView emptyIcon;
    public TextView emptyText;

    public WaitingDialog loadingDialog;
    public StickyGridHeadersGridView gridView;

    public HashMap<Long, Integer> headerPositions = new HashMap<>();
    /**
     * Counts of selected non-video and video files, kept in step with selectedFiles by the click
     * listener, selectAll and the clearing paths; updateBottomMenuState and fileSelectTypeListener
     * read them.
     */
    public int imageCount = 0;
    public int videoCount = 0;

    @Override
    public int getFileCount(){
        // Zero until updateView creates the adapter.
        return adapter == null ? 0 : adapter.getCount() ;
    }

    @Override
    public void onDestroy() {
        // Set first so pending async results and thumbnail callbacks see it and stop touching
        // views; the EventBus registration from handleIntent is released here.
        this.destroyed = true;
        EventBus.getDefault().unregister(this);
    }

    public View bottomMenuPlaceholder;

    /**
     * A long press enters select mode through onViewClicked and returns true, consuming the event.
     */
    private boolean onLongClick(View v) {
        onViewClicked(v);
        return true;
    }

    public View.OnLongClickListener longClickListener = (view) -> onLongClick(view);

    public int itemWidth;
    public int itemHeight;



    /**
     * Shared by every cell; the holder comes from the view tag set in getView.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            ItemHolder holder = (ItemHolder) view.getTag();
            // In select mode a tap toggles the file in selectedFiles and moves the matching
            // counter: media type 2 counts as video, any other type as image.
            if (selectMode) {
                if (selectedFiles.contains(holder.file)) {
                    selectedFiles.remove(holder.file);
                    holder.selectIcon.setBackgroundResource(R.drawable.album_btn_sel_off);

                    if (holder.file.getMediaType() == 2) {
                        videoCount--;
                    } else {
                        imageCount--;
                    }
                } else {
                    selectedFiles.add(holder.file);
                    holder.selectIcon.setBackgroundResource(R.drawable.album_btn_sel_on);

                    if (holder.file.getMediaType() == 2) {
                        videoCount++;
                    } else {
                        imageCount++;
                    }
                }
                // Listeners hear the new count first; the bottom menu icons are refreshed only
                // outside delete mode.
                updateSelectionState();
                if(!hasDeleteModeId) {
                    updateBottomMenuState();
                }
                bottomMenuPlaceholder.setVisibility(View.INVISIBLE);
            } else {
                // Outside select mode a tap opens the file, passing its adapter position.
                openPreview(holder.file, holder.position);
            }
        }
    };



    private void onHeaderClick(AdapterView<?> adapterView, View view, long l) {
        // Looks for the header whose section is one more than the clicked header id, e.g. id 2
        // scrolls to the first holder found for section 3; nothing happens if no created header
        // matches.
        long targetSection = l + 1;

        List<HeaderHolder> holders = adapter.getHeaderHolders();

        if(holders != null) {
            for (HeaderHolder h : holders) {
                if (h.section == targetSection) {
                    gridView.smoothScrollToPosition(h.position);
                    break;
                }
            }
        }
    }

    private void onBottomMenuClick(View v) {
        // All three buttons need a selection; with none a toast is shown and nothing else runs.
        if (selectedFiles.isEmpty()) {
            AppSetup.showToast(R.string.album_msg_select_zero);
            return;
        }
        int id = v.getId();

        if (id == R.id.file_delete_btn_lay) {
            onDeleteClick();
        } else if (id == R.id.file_edit_btn_lay) {
            onEditClick();
        } else if (id == R.id.file_share_btn_lay) {
            onShareClick();
        }
    }

    /**
     * 分享选中的文件
     */
    public final void onShareClick() {
        // A single file goes straight to the system chooser, as an image for media type 1 and as a
        // video otherwise.
        if (selectedFiles.size() == 1) {
            VBaseFile file = selectedFiles.iterator().next();
            ShareUtils.getInstance().shareFileWithChooser(context, file.getLocalUrl(), file.getMediaType() == 1 ? ShareUtils.SHARE_TYPE_IMG : ShareUtils.SHARE_TYPE_VIDEO);
        } else if (selectedFiles.size() > 1) {
            ArrayList<Uri> urls = new ArrayList<>();
            // With several files, the first file the set yields fixes the type and files of the
            // other type are left out, e.g. two images and a video, iterated image first, share
            // only the two images.
            int selectType = -1;
            for (VBaseFile file : selectedFiles) {
                if (selectType == -1) {
                    selectType = file.getMediaType();
                    urls.add(Uri.parse("file://" + file.getLocalUrl()));
                } else {
                    if (file.getMediaType() == selectType) {
                        Uri uri = Uri.parse("file://" + file.getLocalUrl());
                        urls.add(uri);
                    }
                }
            }
            // The dialog receives a supplier and builds the share info through createShareParam
            // when it needs it.
            int finalSelectType = selectType;
            DialogFactory.createBottomShareDialog((BaseActivity) context, finalSelectType == 1 ? ShareUtils.SHARE_TYPE_IMG : ShareUtils.SHARE_TYPE_VIDEO,
                    () -> createShareParam(urls, finalSelectType)).showForActivity();
        }

        // Ends select mode and clears the selection after either branch, and also when nothing was
        // selected.
        loadMore();
    }

    public static ShareViewLayout.ShareInfo createShareParam(ArrayList<Uri> urls, int selectType) {
        return new ShareViewLayout.ShareInfo(urls, selectType == 1 ?
                ShareUtils.SHARE_TYPE_IMG : ShareUtils.SHARE_TYPE_VIDEO, "");
    }

    public BottomPopupDialog bottomMenu;
    public View bottomMenuView;

    public final void onDeleteClick() {
        List<VBaseFile> deletes = null;
        boolean ret = true;
        // On Android R or later a copy of the selection is sent as command 13666 through the album
        // activity; only when that returns false, or on earlier versions, is the confirmation
        // dialog shown.
        if(ByteUtils.isAndroidROrLater()){
            deletes = new ArrayList<VBaseFile>(selectedFiles.size()) ;
            deletes.addAll(selectedFiles);
            ret = CmdManager.sendCommand((AlbumActivity) context, 13666, deletes);
        }
        if(!ret || !ByteUtils.isAndroidROrLater()) {
            DefaultDialog infoDialog = DialogFactory.createTwoButtonDialog(context, getString(R.string.comm_confirm_delete), "delete_File_DLG");
            infoDialog.setFirstButtonText(getString(R.string.comm_btn_cancel));
            infoDialog.setSecondButtonText(getString(R.string.comm_btn_delete));
            infoDialog.setSecondButtonColor(R.color.color_EB1E1E);
            infoDialog.setSecondButtonListener(view -> onDeleteConfirmed(infoDialog, view));
            infoDialog.show();
        }
    }

    private void onDeleteConfirmed(DefaultDialog infoDialog, View view) {
        infoDialog.dismiss();

        // Confirmed from the dialog, so the deletion runs with no further check.
        deleteSelectedFiles(true, false);
    }

    public void deleteSelectedFiles(boolean confirmed, boolean ignoreConfirm) {
        // Equivalent to !ignoreConfirm || confirmed: (true, false) and (false, false) delete,
        // (false, true) does nothing.
        if (!ignoreConfirm || (ignoreConfirm && confirmed)) {
            // Copied so later selection changes alter neither what the background job deletes nor
            // what is removed from fileList.
            final List<VBaseFile> selected = new ArrayList<>(selectedFiles.size());
            selected.addAll(selectedFiles);

            loadingDialog = WaitingDialog.showWaiting(context, getString(R.string.comm_loading_simple), true);
            loadingDialog.show();

            new AsyncJob<Void, Void>() {
                @Override
                public Void doInBackground(Void param) {
                    localResService.deleteAlbumFiles(selected);
                    // The job pauses 500 ms after deleting, so the waiting dialog stays up at
                    // least that long.
                    ThreadUtils.sleep(500L);
                    return null;
                }

                @Override
                public void onPostExecute(Void result) {
                    // Back on the main thread the deleted files leave the grid, and loadMore then
                    // ends select mode and clears the selection.
                    fileList.removeAll(selected);
                    adapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                    loadMore();
                }
            }.execute();
        }

    }


    public final void onEditClick() {
        // Takes whichever file the set yields first, so with several selected only one is edited.
        VBaseFile file = selectedFiles.iterator().next();
        // Media type 1 opens the image editor and type 2 the video editor, with the duration
        // multiplied by 1000L as a long; other types open nothing.
        if (file.getMediaType() == 1) {
            Intent intent = new Intent(context, ImageEditActivity.class);
            intent.putExtra("key_filter_image_path", file.getLocalUrl());
            context.startActivity(intent);
        } else if (file.getMediaType() == 2) {
            Intent intent = new Intent(context, VideoEditActivity.class);
            intent.putExtra("key_src_video_path", file.getLocalUrl());
            intent.putExtra("key_video_duration", ((VVideo) file).getDuration() * 1000L);
            context.startActivity(intent);
        }
    }


    /**
     * Synchronized because initData and appendOlderFiles both call it from background jobs and it
     * clears and refills the shared section maps.
     */
    public synchronized void groupFilesByDate(List<VBaseFile> files) {
        // Reverses the list in place before numbering, so sections follow the reversed order of
        // the incoming files.
        Collections.reverse(files);

        int section = 1;

        datetimeSections.clear();
        sectionTitles.clear();

        // Sections count from 1 in order of each date text's first appearance, e.g. dates A, A, B,
        // A get sections 1, 1, 2, 1.
        for (VBaseFile file : files) {
            file.setDatetime(getDateText(file));

            if (!datetimeSections.containsKey(file.getDatetime())) {
                file.setSection(section);
                datetimeSections.put(file.getDatetime(), section++);
            } else {
                int sectionNo = datetimeSections.get(file.getDatetime());
                file.setSection(sectionNo);
            }
        }

        // The hook sees numbered files before the final sort by VBaseFile's natural ordering.
        onFilesGrouped(files);
        Collections.sort(files);
    }

    /**
     * Empty hook for subclasses, called with files whose date text and section are set but which
     * are not yet sorted.
     */
    public void onFilesGrouped(List<VBaseFile> files){
    }

    public final String getDateText(VBaseFile file) {
        if (file == null) {
            return "";
        }
        // A file created after todayStartTime, or with no positive create time, is labeled today;
        // older files get their formatted date.
        if (file.getCreateTime() <= todayStartTime && file.getCreateTime() > 0L) {
        } else {
            return getString(R.string.date_comm_today);
        }
        return DateUtils.formatDate(file.getCreateTime(), true);
    }

    /**
     * Supplied by subclasses; openPreview passes this list to the image pager together with the
     * tapped position.
     */
    public abstract List<String> getAllImagesUrls();

    public abstract List<String> getAllVideoUrls();

    /**
     * Needs gridView and bottomMenuView, so updateView calls it last; all three menu buttons share
     * one listener that dispatches on view id.
     */
    public void bindListeners() {
        gridView.setOnHeaderClickListener((adapterView, view, l) -> LocalAlbumListLayout.this.onHeaderClick(adapterView, view, l));

        View.OnClickListener clickListener = v -> onBottomMenuClick(v);

        bottomMenuView.findViewById(R.id.file_share_btn_lay)
                .setOnClickListener(clickListener);
        bottomMenuView.findViewById(R.id.file_delete_btn_lay)
                .setOnClickListener(clickListener);
        bottomMenuView.findViewById(R.id.file_edit_btn_lay)
                .setOnClickListener(clickListener);
    }

    public void openPreview(VBaseFile file, int position) {
        if (file.getMediaType() == 1) {
            List<String> urls = getAllImagesUrls();
            // The pager receives the URL array under "imgs_extr" and the tapped position under
            // "img_pos".
            String[] imgUrls = urls.toArray(new String[urls.size()]);
            Intent intent = new Intent(context, LocalImagePagerActivity.class);
            intent.putExtra("imgs_extr", imgUrls);
            intent.putExtra("img_pos", position);
            context.startActivity(intent);
        } else if (file.getMediaType() == 2) {
            Intent intent = new Intent(getContext(), LocalVideoPlayerActivity.class);

            Bundle bb = new Bundle();
            // The whole fileList is cast to Serializable and passed, with the tapped position, to
            // the video player.
            bb.putSerializable("filelist", (Serializable) fileList);
            bb.putInt("img_pos", position);

            intent.putExtras(bb);
            context.startActivity(intent);
        }
    }

    /**
     * 滚动到最底部，加载更多纪录()
     */
    public void appendOlderFiles() {
        // Ignores calls while a page load is in flight; onPostExecute clears the flag.
        if (loadingMore) {
            return;
        }

        loadingMore = true;

        new AsyncJob<Void, List<VBaseFile>>() {
            @Override
            public List<VBaseFile> doInBackground(Void param) {

                List<VBaseFile> files = new ArrayList<>();
                // Paging is keyed on the create time of the last loaded row. With nothing loaded
                // yet, no query runs and nothing is appended. Tab 1 queries with 1, tab 0 with 2
                // and tab 2 with 3, the same as in initData.
                int position = fileList.size();
                if (tabIndex == 1) {
                    if(position > 0) {
                        files.addAll(albumService.localResService.queryResMoreSizeExist(PRE_LOAD_FILE_SIZE, 1, fileList.get(position - 1).getCreateTime()));
                    }
                } else if(tabIndex == 0){
                    if(position > 0) {
                        files.addAll(albumService.localResService.queryResMoreSizeExist(PRE_LOAD_FILE_SIZE, 2, fileList.get(position - 1).getCreateTime()));
                    }
                } else if(tabIndex == 2){
                    if(position > 0) {
                        files.addAll(albumService.localResService.queryResMoreSizeExist(PRE_LOAD_FILE_SIZE, 3, fileList.get(position - 1).getCreateTime()));
                    }
                }

                // New rows are appended after the loaded ones and the combined list regrouped, so
                // section numbers stay consistent across pages.
                if(files.size() > 0) {
                    files.addAll(0, fileList);
                    groupFilesByDate(files);
                }

                return files;
            }

            @Override
            public void onPostExecute(List<VBaseFile> result) {

                Logger.info(TAG, "init mList size=" + result.size());
                if (destroyed) {
                    return;
                }

                // An empty page leaves the current list in place, so reaching the end makes no
                // visible change.
                if (!result.isEmpty()) {
                    // The adapter is invalidated before fileList is replaced and then told of the
                    // change, as in initData.
                    adapter.notifyDataSetInvalidated();
                    fileList = result;
                    adapter.notifyDataSetChanged();
                }

                loadingMore = false;
            }
        }.execute();
    }

    public final void updateSelectionState() {
        int selectCount = selectedFiles.size();
        if (fileSelectListener != null) {
            // All-selected is false for an empty list even though 0 equals 0; e.g. 3 selected of 3
            // files reports true.
            boolean allSelect = (fileList.size() == 0 ? false : selectCount == fileList.size());
            fileSelectListener.onFileSelected(selectCount, selectMode, allSelect);
        }

        // Per-type counts are reported only while in select mode.
        if (selectMode) {
            if (fileSelectTypeListener != null) {
                fileSelectTypeListener.onFileTypeSelected(selectCount, imageCount, videoCount);
            }
        }
    }

    public ImageView shareIcon;
    public TextView shareText;
    public ImageView editIcon;
    public TextView editText;
    public ImageView deleteIcon;
    public TextView deleteText;
    public ImageView downIcon;
    public TextView downText;


    public final void updateBottomMenuState() {

        // With nothing counted, every button shows its off icon and dark text.
        if (videoCount < 1 && imageCount < 1) {
            downIcon.setImageDrawable(getDrawable(R.drawable.tab_btn_download_off));
            deleteIcon.setImageDrawable(getDrawable(R.drawable.tab_btn_del_off));
            shareIcon.setImageDrawable(getDrawable(R.drawable.tab_btn_share_off));
            editIcon.setImageDrawable(getDrawable(R.drawable.tab_btn_edit_off));

            downText.setTextColor(getResources().getColor(R.color.color_303030));
            deleteText.setTextColor(getResources().getColor(R.color.color_303030));
            editText.setTextColor(getResources().getColor(R.color.color_303030));
            shareText.setTextColor(getResources().getColor(R.color.color_303030));
        } else {
            // Download is enabled only when at least one selected file is not yet downloaded.
            boolean hasUnDownloaded = false;

            for (VBaseFile file : selectedFiles) {
                if (!file.isDownloaded()) {
                    hasUnDownloaded = true;
                    break;
                }
            }


            if (hasUnDownloaded) {
                downIcon.setImageDrawable(getDrawable(R.drawable.file_download_button_selector));
                downText.setTextColor(getResources().getColor(R.color.color_333333));
            } else {
                downIcon.setImageDrawable(getDrawable(R.drawable.tab_btn_download_off));
                downText.setTextColor(getResources().getColor(R.color.color_303030));
            }

            deleteIcon.setImageDrawable(getDrawable(R.drawable.file_delete_button_selector));
            deleteText.setTextColor(getResources().getColor(R.color.color_333333));

            editIcon.setImageDrawable(getDrawable(R.drawable.tab_btn_edit_on));
            editText.setTextColor(getResources().getColor(R.color.color_333333));

            // Share is shown off when images and videos are mixed, matching onShareClick, which
            // shares one type only.
            if (videoCount >= 1 && imageCount >= 1) {
                shareIcon.setImageDrawable(getDrawable(R.drawable.tab_btn_share_off));
                shareText.setTextColor(getResources().getColor(R.color.color_303030));
            } else {
                shareIcon.setImageDrawable(getDrawable(R.drawable.tab_btn_share_on));
                shareText.setTextColor(getResources().getColor(R.color.color_333333));
            }
        }
    }

    /**
     * Each constructor inflates the same content layout into this view; the child views are looked
     * up later in updateView.
     */
    public LocalAlbumListLayout(Context context) {
        super(context);
        this.context = context;

        View.inflate(context, R.layout.album_day_list_view_content_layout, this);

    }

    public LocalAlbumListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }

    public LocalAlbumListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        View.inflate(context, R.layout.album_day_list_view_content_layout, this);
    }


    /**
     * Set in onDestroy and checked by async callbacks before they touch views.
     */
    public boolean destroyed = false;
    public DayListAdapter adapter;
    /**
     * Replaced as a whole by initData and appendOlderFiles, and trimmed in place after deletion.
     */
    public List<VBaseFile> fileList;
    public HashSet<VBaseFile> selectedFiles;
    /**
     * Set by an EventBus message and consumed by onResume, which reloads through initData.
     */
    public boolean pendingRefresh = false;
    public boolean loadingMore = false;


    @Override
    public void selectAll() {
        // Returns early when the counts already match; otherwise add returns false for files
        // already selected, so counters grow only for newly added ones.
        if (selectedFiles.size() == fileList.size()) {
            return;
        }

        for (VBaseFile file : fileList) {
            if (!selectedFiles.add(file)) {
                continue;
            }

            if (file.getMediaType() == 2) {
                videoCount++;
            } else {
                imageCount++;
            }
        }

        updateSelectionState();

        adapter.notifyDataSetChanged();
    }


    @Override
    public void initData() {
        // Cleared up front, so an onResume during this load does not start a second one.
        pendingRefresh = false;

        new AsyncJob<Void, List<VBaseFile>>() {
            @Override
            public List<VBaseFile> doInBackground(Void param) {

                List<VBaseFile> files = new ArrayList<>();
                // Tab 1 queries with 1, tab 0 with 2 and tab 2 with 3; any other tab gets an empty
                // list.
                if (tabIndex == 1) {
                    files.addAll(albumService.localResService.queryResTopSizeExist(PRE_LOAD_FILE_SIZE, 1));
                } else  if(tabIndex == 0){
                    files.addAll(albumService.localResService.queryResTopSizeExist(PRE_LOAD_FILE_SIZE, 2));
                } else if(tabIndex == 2){
                    files.addAll(albumService.localResService.queryResTopSizeExist(PRE_LOAD_FILE_SIZE, 3));
                }

                groupFilesByDate(files);
                return files;
            }

            @Override
            public void onPostExecute(List<VBaseFile> result) {

                Logger.info(TAG, "init mList size=" + result.size());
                if (destroyed) {
                    return;
                }

                // An empty result hides the grid and shows the empty layout; a non-empty one does
                // the reverse.
                if (result.isEmpty()) {
                    emptyLayout.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetInvalidated();
                fileList = result;
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    @Override
    public void refreshList() {
        // Clears the selection without leaving select mode; does nothing when nothing is selected.
        if (selectedFiles.size() == 0) {
            return;
        }

        selectedFiles.clear();
        imageCount = 0;
        videoCount = 0;
        updateSelectionState();

        adapter.notifyDataSetChanged();

    }

    @Override
    public void loadMore() {
        // Ends select mode: the menu is dismissed, the placeholder hidden and selection and
        // counters reset. It does nothing outside select mode.
        if (!selectMode) {
            return;
        }

        selectMode = false;
        bottomMenu.dismiss();
        bottomMenuPlaceholder.setVisibility(View.GONE);

        selectedFiles.clear();
        imageCount = 0;
        videoCount = 0;
        updateSelectionState();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void handleIntent(Intent intent) {

        // Must run before updateView, which reads localResService from this module.
        albumService = (AlbumService) DalterexSDK.getModule("module_album");

        // Registered before the null-intent check, so onDestroy has a registration to release
        // either way.
        EventBus.getDefault().register(this);

        if (intent == null) {
            return;
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            hasDeleteModeId = bundle.containsKey(KEY_DELETE_MODE_ID);
            deleteModeType = bundle.getInt(KEY_DELETE_MODE_TYPE, 0);
            isFromAppStorage = bundle.getBoolean(IS_FROM_APP_STORAGE, false);
        }

        fileList = new ArrayList<>();
        selectedFiles = new HashSet<>();

        // Start of today, fixed once here; getDateText compares create times against it.
        todayStartTime = DateUtils.getDayStart(new Date(), 0).getTime();

        // Square cells a quarter of the screen width, e.g. 1081 px gives 270 after integer
        // division.
        itemWidth = itemHeight = getResources().getDisplayMetrics().widthPixels / NUM_COLUMN;
    }

    @Override
    public void updateView() {
        // Kept for deleteSelectedFiles.
        localResService = albumService.localResService;

        emptyLayout = findViewById(R.id.empty_layout);
        emptyIcon = (ImageView) findViewById(R.id.iv_album_list_display_empty);
        emptyText = (TextView) findViewById(R.id.tv_album_list_display_empty);

        emptyIcon.setImageResource(R.drawable.empty_data_album_no_file2);
        gridView = (StickyGridHeadersGridView) findViewById(R.id.gridview);
        adapter = new DayListAdapter();
        gridView.setAdapter(adapter);

        // Loads the next page when scrolling stops with the last item visible, compared as last
        // visible position against count minus one.
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    // 当不滚动时
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 判断滚动到底部
                        if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                            appendOlderFiles();
                        }

                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        bottomMenuPlaceholder = findViewById(R.id.bottom_menu_placehold);

        // The bottom menu lives in its own popup dialog, not in this layout, and needs the context
        // to be an Activity.
        bottomMenuView = View.inflate(context, R.layout.album_bottom_menu_layout, null);
        bottomMenu = new BottomPopupDialog((Activity) context, bottomMenuView);
        bottomMenu.setDimEnabled(false);

        shareIcon = bottomMenuView.findViewById(R.id.iv_file_share_icon);
        shareText = bottomMenuView.findViewById(R.id.tv_file_share_text);
        editIcon = bottomMenuView.findViewById(R.id.iv_file_edit_icon);
        editText = bottomMenuView.findViewById(R.id.tv_file_edit_text);
        deleteIcon = bottomMenuView.findViewById(R.id.iv_file_delete_icon);
        deleteText = bottomMenuView.findViewById(R.id.tv_file_delete_text);
        downIcon = bottomMenuView.findViewById(R.id.iv_file_down_icon);
        downText = bottomMenuView.findViewById(R.id.tv_file_down_txt);


        // Runs last because it needs both the grid and the menu views created above.
        bindListeners();

    }

    @Override
    public void onViewClicked(View v) {

        // long click
        if (!selectMode && !fileList.isEmpty()) {
            // Reached from a long press: select mode is switched on and the menu shown, then
            // performClick runs the item listener, which now sees select mode and selects the
            // pressed file.
            selectMode = true;

            updateBottomMenuState();
            bottomMenu.showDelayed();
            bottomMenuPlaceholder.setVisibility(View.INVISIBLE);

            // A null view enters select mode without selecting any file.
            if (v != null) {
                v.performClick();
            }

            // Redraws so every cell shows its selection mark.
            adapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Reloads only if an EventBus message asked for it while the view was away.
        if (pendingRefresh) {
            initData();
        }
    }

    /**
     * EventBus 模块消息
     */

   @Subscribe(threadMode = ThreadMode.MAIN)
   public void onReceiveMsg(final AlbumEBusMsg msg) {
       // Delivered on the main thread, as the subscription requests, so the handler may touch
       // views.
       Logger.info(TAG, "[[eventBus]], new msg received:" + msg.msgId);
       switch (msg.msgId) {

           case 198913:
               // Marks a reload for the next onResume instead of loading now.
               pendingRefresh = true ;
               break;

           case 197634:
               // Reloads at once, but only on tab 1.
               if(tabIndex == 1) {
                   initData();
               }
               break;
       }
   }
}
