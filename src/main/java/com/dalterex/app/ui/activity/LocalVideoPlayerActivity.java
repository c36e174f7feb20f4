/*
 * Shows local video files in a swipeable pager, one player per page, with only the selected page
 * playing. filePaths and videoList are parallel lists indexed by currentIndex, so every insert or
 * removal touches both at the same position. Playback always goes through schedulePlay, which
 * posts a delayed task and cancels the earlier one, so only the latest request runs. Deletion on
 * Android 11+ first asks for system delete access, and the result returns through
 * onActivityResult. Snapshots, MP4 conversion, editing and sharing act on the current entry. Album
 * events from EventBus can insert new files at the front.
 */
package com.dalterex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.AbsFilePagerActivity;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlayViewLayout;
import com.dalterex.app.ui.widget.player.PlayerControllerGestureLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;
import com.dalterex.app.ui.widget.sport.views.VerticalMapView;
import com.dalterex.libs.video.VideoLib;

import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;

import app.util.UrlUtils;
import app.util.TimeUtils;

import java.io.File;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.bytes.Logger;
import app.bytes.ThreadUtils;
import app.bytes.ByteUtils;
import app.bytes.FileUtils;

import async.AsyncJob;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.mode.OemUtils;

import app.share.DialogFactory;
import app.share.ScreenUtils;
import app.share.ShareUtils;
import app.share.WeakHandler;

import app.detect.SocUtils;

import media.Mp4Converter;

import app.media.MediaPlayer;

import naming.TempPathBuilder;

/**
 * 本地视频播放页面
 */

public class LocalVideoPlayerActivity extends AbsFilePagerActivity {

    /**
     * Request code for opening the edit screen; onActivityResult here reacts only to 13666, so
     * results for this code are not handled in this class.
     */
    public static final int KEY_FILTER_VIDEO_REQUEST = 0x03ff;
    /**
     * Pattern for snapshot file names, at one-second precision; in this class it is only used
     * through createSnapshotPath from onClick.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MMdd-HHmmssZ", Locale.getDefault());
    /**
     * Kept index-aligned with filePaths, which initData builds from these entries' local URLs in
     * the same order.
     */
    public List<VVideo> videoList;
    public VerticalMapView mapView;
    /**
     * Makes takeSnapshot ignore a second tap while a capture runs; cleared in onPostExecute, or at
     * once when the page has no player.
     */
    public boolean snapshotBusy = false;
    /**
     * Last runnable posted by schedulePlay, kept so the next call can cancel it before posting.
     */
    public Runnable pendingPlayTask;
    /**
     * Set once in onCreate from SocUtils.isSpecialStickApp(); picks the player type for new pages
     * and is the reference value in updateHwDecodeMode.
     */
    public boolean hwDecodeEnabled = false;

    /**
     * Only in landscape does the controller's OSD show or hide the title bar, landscape menu,
     * delete button and full-screen mode together; portrait keeps its fixed controls.
     */
    public SimplePlayerControllerLayout.OsdShowListener osdShowListener = isShow -> {
        if (isLandscape()) {
            setControlsVisible(isShow, true);
        }
    };
    /**
     * 转码的handler
     */
    @SuppressLint("HandlerLeak")
    public final WeakHandler<LocalVideoPlayerActivity> convertHandler = new WeakHandler<LocalVideoPlayerActivity>(this) {

        // Receives percentages that the polling thread in convertToMp4 puts in arg1; once
        // loadingDialog is null the update is dropped.
        @Override
        public void handleMessage(@NonNull Message msg) {
            int progress = msg.arg1;
            if (loadingDialog != null)
                ((WaitingDialog) loadingDialog).setMessage(MessageFormat.format(getString(R.string.comm_convert_simple), progress));
        }
    };

    /**
     * On Android 11+ the system delete-access prompt is tried first with request code 13666. The
     * in-app confirmation dialog appears on older versions, or when requestDeleteAccess returns
     * false.
     */
    @Override
    public void onDeleteClick() {
        // With 3 paths, an index of 3 or -1 shows the deleted-file error and returns before any
        // list access.
        if (currentIndex >= filePaths.size() || currentIndex < 0) {
            showError(R.string.album_con_deleted_file);
            return;
        }
        boolean showDialog = false;
        // target Android 11+
        if (ByteUtils.isAndroidROrLater()) {
            // showDialog becomes true only when requestDeleteAccess returns false, falling back to
            // the in-app dialog.
            showDialog = !UrlUtils.requestDeleteAccess(this, 13666, filePaths.get(currentIndex), 2);
        }
        if (showDialog || !ByteUtils.isAndroidROrLater()) {
            DefaultDialog dlg = DialogFactory.createTwoButtonDialog(this, getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
            dlg.setSecondButtonText(getString(R.string.comm_btn_delete));
            dlg.setSecondButtonColor(R.color.color_EB1E1E);
            dlg.setSecondButtonListener(v -> {
                onDeleteConfirmed(dlg, v);
            });
            dlg.show();
        }
    }

    /**
     * All pager players are stopped before the dialog closes and the file is deleted.
     */
    private void onDeleteConfirmed(DefaultDialog dialog, View view) {
        stopAllPlayers();
        dialog.dismiss();
        deleteCurrentFile(true, false);
    }

    /**
     * Direct calls (fromAccessRequest false) always delete; calls coming back from the system
     * prompt delete only when confirmed. The type value 2 matches the one passed to
     * requestDeleteAccess and getFileThumbnail.
     */
    public final void deleteCurrentFile(boolean confirmed, boolean fromAccessRequest) {
        if (!fromAccessRequest || fromAccessRequest && confirmed) {
            if (localResService.deleteFile(filePaths.get(currentIndex), 2)) {
                removeCurrentFile();
            } else {
                showError(R.string.comm_file_del_failed);
            }
        }
    }

    /**
     * Drops the entry at currentIndex from both lists and refreshes pager and thumbnails. With no
     * entries left the activity finishes; otherwise the index is clamped, e.g. removing the last
     * of 4 entries at index 3 moves to index 2, and that entry's playback is scheduled 50 ms
     * later.
     */
    public void removeCurrentFile() {
        showError(R.string.comm_file_del_done);
        filePaths.remove(currentIndex);
        videoList.remove(currentIndex);
        // The thumbnail decoration keeps its own count, so it is updated on each size change of
        // the lists.
        thumbDecoration.setCount(videoList.size());
        pagerAdapter.notifyDataSetChanged();
        thumbAdapter.notifyDataSetChanged();
        if (filePaths.size() <= 0) {
            finish();
        } else {
            if (currentIndex >= filePaths.size()) {
                currentIndex = filePaths.size() - 1;
            }
            pagerAdapter.notifyDataSetChanged();
            thumbAdapter.notifyDataSetChanged();
            // Pager and thumbnail strip move to the clamped index before playback is scheduled for
            // it.
            pager.setCurrentItem(currentIndex);
            scrollThumbsTo(currentIndex);
            schedulePlay(currentIndex, -1L, 50L);
        }
    }

    /**
     * Stops playback and opens VideoEditActivity for the current video, passing the duration
     * multiplied by 1000, the same scaling getDurationText uses.
     */
    @Override
    public void onFilterClick() {
        stopAllPlayers();
        VVideo video = videoList.get(currentIndex);
        Intent intent = new Intent(this, VideoEditActivity.class);
        intent.putExtra("key_src_video_path", video.getLocalUrl());
        intent.putExtra("key_video_duration", video.getDuration() * 1000L);
        startActivityForResult(intent, KEY_FILTER_VIDEO_REQUEST);
    }

    @Override
    public void onShareClick() {
        // Shares the current file's local path through the system chooser as a video.
        VBaseFile video = videoList.get(currentIndex);
        ShareUtils.getInstance().shareFileWithChooser(this, video.getLocalUrl(), ShareUtils.SHARE_TYPE_VIDEO);
    }

    /**
     * The view argument is not read, which lets onBackPressed pass null.
     */
    public void onActionOrientation(View view) {
        if (isLandscape()) {
            reapplyPortraitLock();
        } else {
            reapplyLandscapeLock();
        }
    }

    /**
     * On success the converted file is saved under an .mp4 name, registered with the album, and
     * the player closes. On failure the partial file is deleted and an error is shown. The waiting
     * dialog is shown for up to 300 seconds.
     */
    public void convertToMp4() {
        VVideo video = videoList.get(currentIndex);
        String url = video.getLocalUrl();
        // Case-insensitive suffix check, so a path ending in .MP4 is also rejected as already
        // converted.
        if (url.toLowerCase().endsWith("mp4")) {
            showError(R.string.msg_to_mp4_already);
            return;
        }
        loadingDialog = WaitingDialog.showWaiting(this, getString(R.string.comm_wait_simple), true);
        loadingDialog.showForSeconds(300);
        // The converted file is expected to be about 3/4 of the source size.
        final long finalTotal = (long) (new File(video.getLocalUrl()).length() * 0.75);
        // One-element array so the background job and the polling thread can share a flag from
        // inside anonymous classes.
        boolean[] finished = new boolean[]{false};

        new AsyncJob<Void, Integer>() {

            private String targetName;

            @Override
            public Integer doInBackground(Void v) {
                // The target and the temporary path share the base from removeExtension and differ
                // only in suffix, so the final rename stays in one directory.
                String basePath = TempPathBuilder.buildTempPath(video.getLocalUrl(), video.getDuration());
                targetName = FileUtils.removeExtension(basePath) + ".mp4";
                String tempFilePath = FileUtils.removeExtension(basePath) + ".mp4_tmp.mp4";
                File tempFile = new File(tempFilePath);
                // Running progress bar.
                new Thread(new Runnable() {
                    @Override
                    public void run() { // Every second to obtain the size of temporary files.
                        // Progress is size*100/estimate; with an estimate of 30,000,000 and
                        // 15,000,000 bytes written it reports 50. The loop ends when conversion
                        // finishes or when the file is within 1000 bytes of the estimate.
                        while (!finished[0] && tempFile.length() < finalTotal - 1000L) {
                            int progress = (int) (tempFile.length() * 100L / finalTotal);
                            Message message = Message.obtain();
                            message.arg1 = progress;
                            convertHandler.sendMessage(message);
                            ThreadUtils.sleep(1000L);
                        }
                        // Report completion once.
                        if (!finished[0]) {
                            Message message = Message.obtain();
                            message.arg1 = 100;
                            convertHandler.sendMessage(message);
                        }
                    }
                }, "conver_tomp4_video").start();
                // Blocking conversion on the job's background thread; a return of 0 means success,
                // and only then is the temporary file renamed.
                int ret = Mp4Converter.convert(video.getLocalUrl(), tempFilePath); // Convert file.
                // Setting the flag ends the polling loop within about one sleep interval.
                finished[0] = true;
                if (ret == 0) {
                    // The file gets its final .mp4 name before the album service is told about
                    // that path.
                    tempFile.renameTo(new File(targetName));
                    // Register the converted video with the album.
                    ((AlbumService) DalterexSDK.getModule("module_album")).localResService.newFileSave(targetName);
                } else {
                    // On failure any partial temporary file is removed.
                    if (tempFile.exists()) tempFile.delete();
                }
                return ret;
            }

            @Override
            public void onPostExecute(Integer ret) {
                // The job can complete after the activity is gone; UI work is skipped then.
                if (isDestroyed() || isFinishing()) return;
                loadingDialog.dismiss();
                loadingDialog = null;
                if (ret == 0) {
                    showError(R.string.msg_to_mp4_success);
                    finish();
                } else {
                    showError(R.string.msg_to_mp4_failed);
                }
            }
        }.execute();
    }

    /**
     * Builds the snapshot path in StorageMgr.USER_IMG_PATH from the current time plus _snap.jpg.
     */
    public String createSnapshotPath() {
        return StorageMgr.USER_IMG_PATH + dateFormat.format(System.currentTimeMillis()) + "_snap.jpg";
    }

    /**
     * The current page's tag holds its player view, as set in createPageView, and that player
     * writes the frame to path on a background thread. On success the album service registers the
     * file. snapshotBusy is cleared on every branch.
     */
    public void takeSnapshot(String path) {
        if (snapshotBusy) return;
        snapshotBusy = true;
        Object tag = currentView.getTag();
        if (tag != null && tag instanceof AbsPlayView) {
            MediaPlayer player = ((AbsPlayView) tag).mediaPlayer;
            new AsyncJob<Void, Boolean>() {
                @Override
                public Boolean doInBackground(Void v) {
                    return player.snapshot(path);
                }

                @Override
                public void onPostExecute(Boolean ret) {
                    if (ret) {
                        showError(R.string.comm_btn_snapshot_success);
                        // Register the snapshot file with the album.
                        albumService.localResService.newFileSave(path);
                    } else {
                        showError(R.string.comm_btn_snapshot_failed);
                    }
                    snapshotBusy = false;
                }
            }.execute();
        } else {
            snapshotBusy = false;
        }
    }

    @Override
    public PagerAdapter createPagerAdapter() {
        // One page on each side of the current one is kept alive, so at most three player pages
        // exist at once.
        pager.setOffscreenPageLimit(1);
        return new PlayPagerAdapter();
    }

    /**
     * Portrait: the pager spans the screen width at 16:9, e.g. width 1080 gives height 607, below
     * the status bar, and the map sits below it at 280 dp. Landscape: with a track file and the
     * OEM option on, the pager takes half the longer screen side, e.g. 2400x1080 gives 1200, and
     * the map fills the right side. Finally the current player resizes its surface.
     */
    public void updatePlayerLayout(boolean isPortrait) {
        Logger.w(className, "_updatePlayerLayout , isProtrait:" + isPortrait);
        pager.setScrollEenable(true);
        // The map is shown only when a track file exists for the current video path.
        boolean hasTrackFile = new VTrack(filePaths.get(currentIndex)).exist();
        mapView.setVisibility(hasTrackFile ? View.VISIBLE : View.GONE);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) pager.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (isPortrait) {
            layoutParams.width = displayMetrics.widthPixels;
            layoutParams.height = layoutParams.width * 9 / 16;
            layoutParams.topMargin = getResources().getDimensionPixelSize(R.dimen.action_status_bar_height);
            pager.setLayoutParams(layoutParams);
            if (hasTrackFile) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                params.removeRule(RelativeLayout.RIGHT_OF);
                params.removeRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.BELOW, R.id.pager);
                params.height = ScreenUtils.dp2px(this, 280.0F);
                params.bottomMargin = ScreenUtils.dp2px(this, 10.0F);
                params.topMargin = ScreenUtils.dp2px(this, 10.0F);
                params.leftMargin = ScreenUtils.dp2px(this, 10.0F);
                params.rightMargin = ScreenUtils.dp2px(this, 10.0F);
                mapView.setLayoutParams(params);
            }
        } else {
            if (hasTrackFile && OemUtils.isLandscapeMapEnabled()) {
                // Using the longer side gives the same width whichever dimension displayMetrics
                // reports as width.
                layoutParams.width = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels) / 2;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapView.getLayoutParams();
                params.removeRule(RelativeLayout.BELOW);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.RIGHT_OF, R.id.pager);
                params.bottomMargin = 0;
                params.topMargin = 0;
                params.leftMargin = 0;
                params.rightMargin = 0;
                params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                mapView.setLayoutParams(params);
            } else {
                // Without a map, the landscape pager keeps the full width set above.
                mapView.setVisibility(View.GONE);
            }
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.topMargin = 0;
            pager.setLayoutParams(layoutParams);
        }
        AbsPlayView playView = (AbsPlayView) currentView;
        playView.adjustSurfaceSize(isPortrait, displayMetrics.widthPixels, displayMetrics.heightPixels);
    }

    /**
     * Empty hook called before each playback; startPlayback calls it first.
     */
    public void onPlayStart(String url) {

    }

    /**
     * The delayed task can fire after destruction, hence the check. Layout and decoder mode are
     * refreshed before play, so the surface matches the current orientation.
     */
    private void startPlayback(String url, long startTs) {
        if (isDestroyed()) return;
        onPlayStart(url);
        updatePlayerLayout(isPortrait());
        updateHwDecodeMode(url);
        ((AbsPlayView) currentView).play(url, startTs, null);
    }

    /**
     * Hook used by createPageView to set speed-control visibility.
     */
    public boolean isOsdEnabled() {
        return true;
    }

    /**
     * Hook: returning false makes createPageView hide the controller's progress views.
     */
    public boolean shouldShowController() {
        return true;
    }

    /**
     * Only applies when sourceMode is 0. Picks player type 3 when isH265 is true, 4 otherwise, and
     * switches only if that choice differs from hwDecodeEnabled or the layout is type 3 with
     * decodeMode 1. hwDecodeEnabled is not changed here.
     */
    public void updateHwDecodeMode(String url) {
        if (sourceMode != 0) return;
        // The codec probe runs only when both SocUtils checks are false, because ||
        // short-circuits.
        boolean isH265 = SocUtils.isVideoFileName(url) ||
                SocUtils.isSpecialStickApp() || VideoLib.getInstance().getVideoCodecId(url) == VideoLib.AV_CODEC_ID_MJPEG;
        PlayViewLayout layout = (PlayViewLayout) currentView;
        if (isH265 != hwDecodeEnabled || (layout.playerType == 3 && layout.decodeMode == 1)) {
            layout.switchPlayerType(isH265 ? 3 : 4);
        }
    }

    /**
     * Inflates one page. The player gets no pause, loop or play button, and its controller is
     * wired to the player and to the adapter's pinch-scale callback. The player goes in the
     * default tag and the controller under the controller's id. That lets destroyItem,
     * stopAllPlayers, onDestroy and takeSnapshot find them.
     */
    public View createPageView(ViewGroup container, PlayPagerAdapter adapter, int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.video_listitem_pager, container, false);
        PlayViewLayout playView = view.findViewById(R.id.play_surface_view);
        playView.switchPlayerType(hwDecodeEnabled ? 3 : 4);
        playView.setCacheParentLayout(false);
        playView.setHwDecodeMode(true);
        playView.setSupportPause(false);
        playView.setPlayLoop(false);
        playView.setShowPlayBtn(false);
        view.setTag(playView);
        SimplePlayerControllerLayout controlLayout = view.findViewById(R.id.play_controller_layout);
        controlLayout.setOnScaleListener(adapter);
        playView.controllerLayout = controlLayout;
        controlLayout.setOsdOnShowListener(osdShowListener);
        controlLayout.setRemotePlay(false);
        controlLayout.setPlayerLib(playView.mediaPlayer);
        controlLayout.setSpeedVisible(isOsdEnabled());
        if (!shouldShowController()) {
            controlLayout.hideProgressViews();
        }
        String coverPath = videoList.get(position).getLocalUrl();
        playView.setPlaybackCover(coverPath, getThumbnailPath(position), false);
        view.setTag(R.id.play_controller_layout, controlLayout);
        return view;
    }

    @Override
    public String getDurationText(int position) {
        // The stored duration is scaled by 1000 before formatting.
        return TimeUtils.formatDuration(videoList.get(position).getDuration() * 1000L);
    }

    /**
     * Download and landscape menu are hidden; filter, share and snapshot are shown. The MP4 button
     * appears only with a stick device and sourceMode 0. Both snapshot buttons route to onClick.
     */
    @Override
    public void initViews() {
        super.initViews();
        mapView = findViewById(R.id.sport_vermap);
        landscapeDownload.setVisibility(View.GONE);
        landscapeFilter.setVisibility(View.VISIBLE);
        landscapeShare.setVisibility(View.VISIBLE);
        landscapeSnapshot.setVisibility(View.VISIBLE);
        mp4BtnLayout.setVisibility(SocUtils.hasStickDevice() && sourceMode == 0 ? View.VISIBLE : View.GONE);
        landscapeMenu.setVisibility(View.GONE);
        findViewById(R.id.file_snapshot_btn_lay).setVisibility(View.VISIBLE);
        findViewById(R.id.file_snapshot_btn_lay).setOnClickListener(this);
        landscapeSnapshot.setOnClickListener(this);
    }

    @Override
    public void onPageChanged(int position) {
        Logger.w(className, "page selected:" + position);
        // No page is primary yet, so nothing to stop or play.
        if (currentView == null) return;
        int count = pager.getChildCount();
        Logger.w(className, "fileViewPager count:" + count);
        for (int i = 0; i < count; i++) {
            View view = pager.getChildAt(i);
            if (view instanceof AbsPlayView) {
                Logger.w(className, "stop player:" + i);
                ((AbsPlayView) view).stop();
            }
        }
        // After stopping the pager's children, playback of currentIndex is scheduled 50 ms later.
        schedulePlay(currentIndex, -1L, 50L);
    }

    /**
     * from 1 loads all videos from the database, from 2 all warning files; otherwise a serialized
     * list comes from the intent. img_pos gives the start index, defaulting to 0.
     */
    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        int from = bundle.getInt("from", 0);
        if (from == 1) { // 所有视频列表
            videoList = DalterexSDK.getModule(AlbumService.class).localResService.getDbAllVideos();
        } else if (from == 2) { // 所有报警文件
            videoList = DalterexSDK.getModule(AlbumService.class).localResService.getDbAllWarn();
        } else {
            videoList = (List<VVideo>) bundle.getSerializable("filelist");
        }
        currentIndex = bundle.getInt("img_pos", 0);
        lastIndex = currentIndex;
        filePaths = new ArrayList<>(videoList.size());
        for (VBaseFile vFile : videoList) filePaths.add(vFile.getLocalUrl());
        Logger.w(className, "prepare data:" + videoList.size());
    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait instead of leaving the screen.
        if (isLandscape()) {
            onActionOrientation(null);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own buttons first; only snapshot and MP4 ids are handled
        // here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.landscape_file_snapshot:
            case R.id.file_snapshot_btn_lay:
                takeSnapshot(createSnapshotPath());
                break;
            case R.id.file_tomp4_lay:
                convertToMp4();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Status bar style and the orientation layout follow the new configuration.
        this.setStatusBarStyle(0, isPortrait());
        updateOrientationLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenUtils.init(this);
        // Initial pager size is 16:9 of the screen width. AppMode.papago centers it; other modes
        // place it below the status bar.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
        params.width = displayMetrics.widthPixels;
        params.height = params.width * 9 / 16;
        if (DalterexSDK.appMode == AppMode.papago) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            params.topMargin = (int) getResources().getDimension(R.dimen.action_status_bar_height);
        }
        pager.setLayoutParams(params);
        hwDecodeEnabled = SocUtils.isSpecialStickApp();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * The EventBus unregister runs before teardown. Every child's player is released, and pager
     * becomes null, which stopAllPlayers checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (pager != null) {
            pager.destroyDrawingCache();
            int count = pager.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = pager.getChildAt(i);
                Object tag = view.getTag();
                if (tag != null && tag instanceof AbsPlayView) {
                    ((AbsPlayView) tag).release();
                    Logger.w(className, "destory PlayTextureView :" + i);
                }
            }
            pager.removeAllViews();
            pager = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlbumMsg(@NonNull AlbumEBusMsg msg) {
        Logger.w(className, "[[eventBus]], new msg received:" + msg.msgId);
        // Main-thread delivery still checks state, since a message can arrive while the activity
        // is closing.
        if (isFinishing() || isDestroyed()) return;
        switch (msg.msgId) {
            // This id carries a VBaseFile in msg.param; it is cast to VVideo and inserted at index
            // 0 of both lists, and the pager jumps to it. Other ids are ignored.
            case 197637:
                VBaseFile file = (VBaseFile) msg.param;
                filePaths.add(0, file.getLocalUrl());
                videoList.add(0, (VVideo) file);
                thumbDecoration.setCount(videoList.size());
                pagerAdapter.notifyDataSetChanged();
                thumbAdapter.notifyDataSetChanged();
                currentIndex = 0; // 跳到第一个，便于先处理最新的文件
                pager.setCurrentItem(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For sourceMode 0 the file is checked on disk: a missing file is removed, which can
        // finish the activity; otherwise playback starts after 200 ms.
        if (sourceMode == 0) {
            if (!new File(filePaths.get(currentIndex)).exists()) { // 文件已不存在就移除
                removeCurrentFile();
            } else {
                schedulePlay(currentIndex, -1L, 200L);
            }
        } else {
            schedulePlay(currentIndex, -1L, 200L);
        }
    }

    /**
     * The url is read now, so index must be valid when called. Three calls within 50 ms leave only
     * the last runnable pending, because each call removes the previous one from handler first.
     */
    public void schedulePlay(int index, long startTs, long time) {
        final String url = filePaths.get(index);
        if (pendingPlayTask != null) handler.removeCallbacks(pendingPlayTask);
        postDelayed2(pendingPlayTask = () -> { // 仅执行最后一次
            startPlayback(url, startTs);
        }, time);
    }

    /**
     * Stops each player found in a child's tag; does nothing once onDestroy has cleared pager.
     */
    public final void stopAllPlayers() {
        if (pager != null) {
            int count = pager.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = pager.getChildAt(i);
                Object tag = view.getTag();
                if (tag != null && tag instanceof AbsPlayView) {
                    ((AbsPlayView) tag).stop();
                    Logger.w(className, "stop PlayTextureView :" + i);
                }
            }
        }
    }

    /**
     * Portrait shows the portrait menu and a dark back icon on a plain bar. Landscape hides the
     * controls until the OSD shows them, with a white icon on a gray bar. Both end by relaying out
     * the pager and map.
     */
    public void updateOrientationLayout() {
        Logger.w(className, "updateOrientation, isPortrait:" + isPortrait());
        if (isPortrait()) {
            portraitMenu.setVisibility(View.VISIBLE);
            setControlsVisible(true, false);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(0);
            titleText.setTextColor(getColor(R.color.color_font_normal));
            backButton.setImageResource(R.drawable.common_nav_back_black);
        } else {
            portraitMenu.setVisibility(View.GONE);
            setControlsVisible(false, true);
            titleText.setTextColor(getColor(R.color.white_full));
            backButton.setImageResource(R.drawable.common_nav_back_white);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(R.drawable.round_gray_preview_action);
        }
        updatePlayerLayout(isPortrait());
    }

    /**
     * With isRevert true, full screen, title bar, landscape menu and delete button all follow
     * isShow. With false, isShow is ignored: full screen on, title bar shown, delete button and
     * landscape menu hidden.
     */
    public void setControlsVisible(boolean isShow, boolean isRevert) {
        if (isRevert) {
            setFullScreen(isShow);
            titleBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
            landscapeMenu.setVisibility(isShow ? View.VISIBLE : View.GONE);
            deleteButton.setVisibility(isShow ? View.VISIBLE : View.GONE); // 需要和 landscapemenu 同步显示隐藏
        } else {
            setFullScreen(true);
            titleBar.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
            landscapeMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public String getThumbnailPath(int index) {
        // Uses the same type value 2 as deletion.
        return localResService.getFileThumbnail(filePaths.get(index), 2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the delete-access result is handled; any result other than RESULT_CANCELED counts
        // as confirmation.
        if (requestCode == 13666) {
            deleteCurrentFile(resultCode != RESULT_CANCELED, true);
        }
    }

    /**
     * Pages follow filePaths; the adapter also receives pinch-scale changes from each page's
     * controller.
     */
    public class PlayPagerAdapter extends PagerAdapter implements PlayerControllerGestureLayout.ScaleListener {

        @Override
        public int getItemPosition(Object object) {
            return -2; // POSITION_NONE：notifyDataSetChanged 时重建所有页面
        }

        @Override
        public int getCount() {
            // Zero pages until initData has filled filePaths.
            return filePaths == null ? 0 :
                    filePaths.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as the key.
            return view.equals(object);
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Releases the player and detaches this adapter from the controller's scale callbacks
            // before removing the view.
            View view = (View) object;
            Object tag = view.getTag();
            if (tag != null && tag instanceof AbsPlayView) {
                ((AbsPlayView) tag).release();
                SimplePlayerControllerLayout controlLayout = (SimplePlayerControllerLayout)
                        view.getTag(R.id.play_controller_layout);
                controlLayout.setOnScaleListener(null);
            }
            container.removeView(view);
            Logger.w(className, "destory item :" + position);
        }

        @Override
        public void finishUpdate(@NonNull View container) {

        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Logger.w(className, "instantiate item :" + position);
            View itemView = createPageView(container, this, position);
            // Added at index 0, so the pager's child order is not page order.
            container.addView(itemView, 0);
            return itemView;
        }

        /**
         * No state is kept; pages are rebuilt from filePaths.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void setPrimaryItem(@NonNull View container, int position, @NonNull Object object) {
            // Moving to a different page re-enables swiping, which a zoom may have disabled.
            if (currentView != object) {
                pager.setScrollEenable(true);
            }
            currentView = (View) object;
        }

        @Override
        public void onScaleStateChanged(ScaleGestureDetector detector, int state, float scale) {
            // Swiping is allowed only at scale exactly 1.0; any zoom turns it off.
            pager.setScrollEenable(scale == 1.0F);
        }
    }
}
