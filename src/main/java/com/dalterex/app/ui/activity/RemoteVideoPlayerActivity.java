/*
 * Plays a list of videos stored on the connected camera, reusing the local video player and
 * switching each entry to its local copy once downloaded. initData copies the album service's
 * tmpDownFileList into videoList2. rebuildPlayList then fills filePaths and videoMap from it, and
 * the three stay index-aligned. schedulePlay either asks the device to start playback and plays
 * its live stream URL, or plays the path from filePaths through the base class. Deletion runs from
 * a confirm dialog through DeleteFileTask back to removeCurrentFile. EventBus messages refresh a
 * GPS track or close the screen when the camera disconnects.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.widget.ShareViewLayout;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlayViewLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;
import com.dalterex.libs.transport.model.TransportInfo;

import org.greenrobot.eventbus.Subscribe;

import app.ui.dialog.DefaultDialog;

import app.detect.DeviceCapabilities;
import app.detect.SocUtils;

import app.bytes.FileUtils;
import app.bytes.Logger;
import app.bytes.NamedThread;

import app.share.DialogFactory;
import app.share.PermissionUtils;
import app.share.ShareUtils;

import app.device.jieli.CameraCommands;

import setup.AppSetup;

import async.AsyncJob;

import com.dalterex.libs.transport.model.TransportConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

public class RemoteVideoPlayerActivity extends LocalVideoPlayerActivity {
    public static final int FROM_RECYCLE_VIDEO = 1;
    private static final String DLG_TAG = "DO_VIDEO_DLG";
    /**
     * Maps each play path built by rebuildPlayList to its video; DeleteFileTask finds the file to
     * delete by looking up the current path here, and when two videos share a path the later one
     * wins.
     */
    public HashMap<String, RemoteVideo> videoMap;
    public Device device;
    /**
     * Videos on show, a copy of tmpDownFileList taken in initData, so clearing that shared list in
     * openDownloadPage leaves this one intact; position i here matches position i in filePaths.
     */
    public List<RemoteVideo> videoList2;
    /**
     * Set from currentIndex in initViews and updateTitle, and read later by the track-download
     * thread started in onPlayStart.
     */
    public RemoteVideo currentVideo;
    public AbsDeviceRouter deviceRouter;
    public int fromWhere = 0;

    /**
     * Formats createTime as 24-hour hours and minutes in the default locale, e.g. "14:05", for
     * getDurationText.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public static ShareViewLayout.ShareInfo buildShareInfo(VBaseFile fileInfo) {
        Uri shareUri = Uri.parse("file://" + fileInfo.getLocalUrl());
        int shareType = fileInfo.getMediaType() ==
                1 ? ShareUtils.SHARE_TYPE_IMG : ShareUtils.SHARE_TYPE_VIDEO;
        ShareViewLayout.ShareInfo shareInfo = new ShareViewLayout.ShareInfo(shareUri, shareType, "");
        return shareInfo;
    }

    @Override
    public boolean isOsdEnabled() {
        return true;
    }

    /**
     * Decided by SocUtils.isNonCamera on the device and the current remote URL; reads
     * currentVideo, so that field must be set before pages are built, and a false result hides the
     * progress views in createPageView.
     */
    @Override
    public boolean shouldShowController() {
        String fileName = currentVideo.remoteUrl;
        return SocUtils.isNonCamera(device, fileName);
    }

    @Override
    public void setControlsVisible(boolean isShow, boolean hasAnim) {
        super.setControlsVisible(isShow, hasAnim);
    }

    /**
     * Each page view's plain tag is the PlayViewLayout stored by createPageView, so this stops
     * every player attached to the pager; it runs before deleting, editing or downloading the
     * file.
     */
    private void stopAllPlayViews() {
        if (pager != null) {
            int count = pager.getChildCount();
            for (int i = 0; i < count; i++) {
                View childView = pager.getChildAt(i);
                Object tag = childView.getTag();
                // Children whose tag is not a play view are skipped.
                if (tag != null && tag instanceof AbsPlayView) {
                    ((AbsPlayView) tag).stop();
                    Logger.w(className, "stop PlayTextureView :" + i);
                }
            }
        }
    }

    /**
     * Inflates one pager page and configures its player: no pause, no looping, no play button, and
     * hardware decode mode on. The player is stored as the view's plain tag and the controller
     * under its id key.
     */
    @Override
    public View createPageView(ViewGroup container, PlayPagerAdapter adapter, int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.video_listitem_pager, container, false);
        PlayViewLayout playTextureView = view.findViewById(R.id.play_surface_view);
        // Player type 3 is chosen when hardware decoding is enabled; updateHwDecodeMode later
        // switches between types 3 and 4.
        if (hwDecodeEnabled) {
            playTextureView.switchPlayerType(3);
        }
        playTextureView.setCacheParentLayout(true);
        playTextureView.setHwDecodeMode(true);
        playTextureView.setSupportPause(false);
        playTextureView.setPlayLoop(false);
        playTextureView.setShowPlayBtn(false);
        view.setTag(playTextureView);

        SimplePlayerControllerLayout playControllerLayout = view.findViewById(R.id.play_controller_layout);
        playControllerLayout.setOnScaleListener(adapter);
        playTextureView.controllerLayout = playControllerLayout;
        playControllerLayout.setOsdOnShowListener(osdShowListener);
        playControllerLayout.setRemotePlay(true);
        playControllerLayout.setPlayerLib(playTextureView.mediaPlayer);
        playControllerLayout.setSpeedVisible(isOsdEnabled());
        if (!shouldShowController()) {
            playControllerLayout.hideProgressViews();
        }
        view.setTag(R.id.play_controller_layout, playControllerLayout);
        // The cover uses the same position in videoList2, which relies on the list and filePaths
        // being index-aligned.
        playTextureView.setPlaybackCover(videoList2.get(position).remoteUrl, getThumbnailPath(position), true);
        return view;
    }

    /**
     * Example: a video named "clip01" yields USER_IMG_PATH followed by the sanitized name and
     * "_snap.jpg".
     */
    @Override
    public String createSnapshotPath() {
        RemoteVideo remoteVideo = videoList2.get(currentIndex);
        String imgName = remoteVideo.name;
        return StorageMgr.USER_IMG_PATH + FileUtils.sanitizeFileName(imgName) + "_snap.jpg";
    }

    /**
     * Only GPS-capable devices fetch a track. The track spans startTime to startTime plus
     * duration, e.g. 1000 and 60 give 1000 to 1060. Nothing is downloaded when the track already
     * exists.
     */
    @Override
    public void onPlayStart(String filePath) {
        boolean isSupportGps = DeviceCapabilities.supportsGps(device);
        Logger.w(className, "isSupportGps:" + isSupportGps);
        if (!isSupportGps) {
            return;
        }
        VTrack newTrack = VTrack.newVTrack(device, currentVideo.remoteUrl, currentVideo.startTime, currentVideo.startTime + currentVideo.duration);
        if (newTrack.exist()) {
            return;
        }
        // Connection is checked again when the thread runs, since the device may have dropped
        // after playback started.
        new NamedThread("onPlayVideo_down_track_" + filePath) {
            @Override
            public void vrun() {
                if (getConnectedDevice() != null && getConnectedDevice().isConnected()) {
                    DalterexSDK.getModule(CameraService.class).deviceRouter.downloadTrack(getConnectedDevice(), getCurrentVideo(), newTrack);
                }
            }
        }.start();
    }

    /**
     * For devType 7 the device is told to start playback of the current video's index, not pos.
     * After the delay, the device's live stream URL, captured before the thread starts, plays at
     * seekPos in whatever currentView is by then.
     */
    @Override
    public void schedulePlay(final int pos, final long seekPos, final long delay) {
        if (device != null && device.devType == 7) {
            final String streamUrl = device.streamLiveUrl;
            new NamedThread("start_playback") {
                @Override
                public void vrun() {
                    CameraCommands.startPlayback(getCurrentVideo().index);
                    postDelayed2(() -> playAt(streamUrl, seekPos), delay);
                }

                private void playAt(String playUrl, long seekMs) {
                    ((AbsPlayView) currentView).playVideo(playUrl, seekMs, null);
                }
            }.start();
        } else {
            // Swaps in a downloaded local path first, so the base class plays the local file
            // instead of the HTTP URL.
            useLocalPathIfDownloaded(pos);
            super.schedulePlay(pos, seekPos, delay);
        }
    }

    public final void useLocalPathIfDownloaded(int position) {
        RemoteFile remoteFile = videoList2.get(position);
        if (remoteFile.isDownloaded() && filePaths.get(position).toLowerCase().startsWith("http")) {
            String filePath = remoteFile.localFile.getLocalUrl();
            filePaths.set(position, filePath);
        }
    }

    /**
     * Hardware decoding is chosen when the path looks like a video file name or the device is a
     * special one. Example: with hwDecodeEnabled true, a path that does not match on a non-special
     * device gives isHw false and a switch to type 4. A type-3 player in decodeMode 1 is also
     * switched even when the choice is unchanged.
     */
    @Override
    public void updateHwDecodeMode(String playPath) {
        boolean isHw = SocUtils.isVideoFileName(playPath);
        isHw = isHw || SocUtils.isSpecialDevice(device);
        PlayViewLayout playTextureView = (PlayViewLayout) currentView;
        if (isHw != hwDecodeEnabled ||
                (playTextureView.playerType == 3 &&
                        playTextureView.decodeMode == 1)) {
            playTextureView.switchPlayerType(isHw ? 3 : 4);
        }
    }

    /**
     * Runs after videoList2 and filePaths have been rebuilt without the deleted video. It finishes
     * the screen when none remain, otherwise clamps the index. Example: deleting index 2 of 3
     * leaves size 2, so currentIndex becomes 1. It then reselects, replays after 50 ms with seek
     * -1 and realigns thumbnails after 100 ms.
     */
    @Override
    public void removeCurrentFile() {
        showError(R.string.comm_file_del_done);
        thumbDecoration.setCount(videoList2.size());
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
            pager.setCurrentItem(currentIndex);
            updateTitle(currentIndex);
            schedulePlay(currentIndex, -1, 50);
            postDelayed2(() -> refreshAfterDelay(), 100);
        }
    }

    /**
     * Deletes only when the current index is still inside filePaths. Players are stopped first,
     * and the background task then removes the file.
     */
    private void onDeleteConfirmed2(DefaultDialog dialog, View v) {
        dialog.dismiss();
        if (currentIndex < filePaths.size()) {
            stopAllPlayViews();
            new DeleteFileTask(this).execute();
        } else {
            showError(R.string.album_con_deleted_file);
        }
    }

    /**
     * The second, red button carries the delete confirmation; dismissing otherwise does nothing.
     */
    @Override
    public void onDeleteClick() {
        DefaultDialog dialog2 = DialogFactory.createTwoButtonDialog(RemoteVideoPlayerActivity.this,
                getString(R.string.comm_confirm_delete), DLG_TAG);
        dialog2.setSecondButtonText(getString(R.string.comm_btn_delete));
        dialog2.setSecondButtonColor(R.color.color_EB1E1E);
        dialog2.setSecondButtonListener(v -> onDeleteConfirmed2(dialog2, v));
        dialog2.show();
    }

    /**
     * Casts the local copy to VVideo, which requires the video to be downloaded; updateBottomMenu
     * shows this button only in that case. The duration is multiplied by 1000 as a long, e.g. 12
     * becomes 12000.
     */
    @Override
    public void onFilterClick() {
        stopAllPlayViews();
        VBaseFile fileInfo = videoList2.get(currentIndex).localFile;
        VVideo videoFile = (VVideo) fileInfo;
        Intent videoEditIntent = new Intent(this, VideoEditActivity.class);
        videoEditIntent.putExtra("key_src_video_path", videoFile.getLocalUrl());
        videoEditIntent.putExtra("key_video_duration", videoFile.getDuration() * 1000L);
        startActivity(videoEditIntent);
    }

    /**
     * The share type is fixed now, while the share info is built only when the dialog asks for it
     * through the supplier.
     */
    @Override
    public void onShareClick() {
        VBaseFile fileInfo = videoList2.get(currentIndex).localFile;
        int shareType = fileInfo.getMediaType() == 1 ?
                ShareUtils.SHARE_TYPE_IMG : ShareUtils.SHARE_TYPE_VIDEO;
        DialogFactory.createBottomShareDialog(this, shareType,
                () -> buildShareInfo(fileInfo)
        ).showForActivity();
    }

    /**
     * Returns the creation time formatted by timeFormat, not a length of play.
     */
    @Override
    public String getDurationText(int pos) {
        RemoteVideo remoteVideo = videoList2.get(pos);
        return timeFormat.format(remoteVideo.createTime);
    }

    /**
     * The base class handles the click first. A download button for a video not yet downloaded
     * asks for storage permission: granting opens the download page, denying shows a tip.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        int viewId = view.getId();
        if (viewId == R.id.file_download_btn_lay || viewId == R.id.landscape_file_download) {
            RemoteVideo video = videoList2.get(currentIndex);
            if (!video.isDownloaded()) {
                PermissionUtils.requestStoragePermission(this, () -> downloadVideo(video), () -> showPermissionTip());
            } else {
                showToast(R.string.file_list_item_downloaded);
            }
        }
    }

    public static void showPermissionTip() {
        AppSetup.showTip(R.string.request_permissions_result_tip);
    }

    private void downloadVideo(RemoteVideo video) {
        openDownloadPage(video);
    }

    /**
     * Leaves the shared tmpDownFileList holding only this video and starts FileDownloadActivity
     * with an empty bundle.
     */
    public final void openDownloadPage(RemoteVideo video) {
        stopAllPlayViews();
        Intent intent = new Intent(this, FileDownloadActivity.class);
        Bundle bundle = new Bundle();
        albumService.remoteResService.tmpDownFileList.clear();
        albumService.remoteResService.tmpDownFileList.add(video);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Refills both collections from scratch. Downloaded videos get their local path; the others
     * get a playback URL built from the device IP and the transport HTTP port, keeping filePaths
     * aligned with videoList2.
     */
    public final void rebuildPlayList() {
        filePaths.clear();
        videoMap.clear();
        TransportInfo transportInfo = new TransportInfo();
        transportInfo.host = device.ipAddrStr;
        transportInfo.port = TransportConfig.HTTP_PORT;
        for (RemoteVideo remoteVideo : videoList2) {
            String path = remoteVideo.isDownloaded() ?
                    remoteVideo.localFile.getLocalUrl() : deviceRouter.getPlayBackFileUrl(transportInfo, remoteVideo);
            videoMap.put(path, remoteVideo);
            filePaths.add(path);
        }
    }

    /**
     * The start position comes from "img_pos" clamped to the last index, e.g. 5 with 3 videos
     * gives 2. An empty list gives -1, but finish() is then called, as it is when no device or
     * router is available.
     */
    @Override
    public void initData() {
        Bundle bundle = getIntent().getExtras();
        List<RemoteFile> tmpList = albumService.remoteResService.tmpDownFileList;
        videoList2 = new ArrayList<>(tmpList.size());
        for (RemoteFile fileInfo : tmpList) {
            videoList2.add((RemoteVideo) fileInfo);
        }
        videoMap = new HashMap<>();
        filePaths = new ArrayList<>(videoList2.size());
        currentIndex = Math.min(bundle.getInt("img_pos", 0), videoList2.size() - 1);
        lastIndex = currentIndex;
        fromWhere = bundle.getInt("from_where", 0);
        device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
        deviceRouter = DalterexSDK.getModule(CameraService.class).deviceRouter;
        if (device == null || deviceRouter == null || videoList2.size() <= 0) {
            finish();
        } else {
            rebuildPlayList();
            Logger.w(className, "prepare data:" + videoList2.size());
        }
    }

    /**
     * Falls back to the video at currentIndex when none is set, then shows the menu for it and
     * routes both download buttons to onClick.
     */
    @Override
    public void initViews() {
        super.initViews();
        if (currentVideo == null) {
            currentVideo = videoList2.get(currentIndex);
        }
        updateBottomMenu(currentVideo);
        downloadBtnLayout.setOnClickListener(this);
        landscapeDownload.setOnClickListener(this);
    }

    /**
     * Downloaded videos show filter and share and hide download; others show only download. A null
     * file changes nothing.
     */
    public void updateBottomMenu(RemoteFile remoteFile) {
        if (remoteFile == null) {
            return;
        }
        Logger.w(className, "updateBottomMenu img:" + remoteFile.remoteUrl);
        boolean isDownloaded = remoteFile.isDownloaded();
        landscapeFilter.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        filterBtnLayout.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        landscapeShare.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        shareBtnLayout.setVisibility(isDownloaded ? View.VISIBLE : View.GONE);
        landscapeDownload.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);
        downloadBtnLayout.setVisibility(isDownloaded ? View.GONE : View.VISIBLE);

        thumbAdapter.notifyDataSetChanged();
    }

    private void refreshAfterDelay() {
        alignThumbs();
    }

    /**
     * Reads currentIndex rather than pos, so the title and menu follow the index the base class
     * keeps.
     */
    @Override
    public void updateTitle(int pos) {
        super.updateTitle(pos);
        currentVideo = videoList2.get(currentIndex);
        updateBottomMenu(currentVideo);
    }

    /**
     * sourceMode is set before super.onCreate so that the base setup already sees it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        sourceMode = 1;
        super.onCreate(savedInstanceState);
    }

    /**
     * For devApiType 7 the stop-playback command is sent on a background thread after the base
     * teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (device != null && device.devApiType == 7) {
            new NamedThread(" GoPlusCmd.stopPlayback") {
                @Override
                public void vrun() {
                    CameraCommands.stopPlayback();
                }
            }.start();
        }
    }

    /**
     * Ignored while finishing or destroyed. A message with the track id, whose param equals a
     * track built from the current remote URL, redraws the GPS track on the current view.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlbumMsg(AlbumEBusMsg msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        Logger.w(className, "[[eventBus]], new msg received:" + msg.msgId);
        if (msg.msgId == 197636 && currentVideo != null) {
            VTrack newTrack = new VTrack(currentVideo.remoteUrl);
            if (newTrack.equals(msg.param)) {
                ((AbsPlayView) currentView).updateGpsTrack();
            }
        }
    }

    /**
     * The camera disconnect message shows a toast and closes the player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(CameraEBusMsg msg) {
        Logger.w(className, "[[eventBus]], new msg received:" + msg.msgId);
        if (msg.msgId == 263426) {
            showToast(R.string.comm_msg_camera_disconnect);
            finish();
        }
    }

    /**
     * Deletes the current video off the main thread and applies the result to the activity's lists
     * back on the main thread.
     */
    private static class DeleteFileTask extends AsyncJob<Object, Boolean> {
        private final RemoteVideoPlayerActivity activity;
        private List<RemoteFile> deletedFiles;

        public DeleteFileTask(RemoteVideoPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public Boolean doInBackground(Object param) {
            // The current play path is looked up in videoMap to find the RemoteFile to delete.
            String url = (String) activity.getPlayList().get(activity.getCurrentIndex());
            List<RemoteFile> fileList = new ArrayList<>();
            fileList.add((RemoteFile) activity.getVideoMap().get(url));
            activity.getAlbumService().remoteResService.dealDoubleCamDelFile(activity.videoList2, fileList);
            boolean deleteSuccess = activity.getAlbumServiceForDelete().remoteResService.deleteFile(fileList, false, null);
            // On success the video leaves videoList2 and the paths are rebuilt on the main thread,
            // keeping index alignment for removeCurrentFile.
            if (deleteSuccess) {
                // Kept only on success; onPostExecute reads it only when the result is true.
                deletedFiles = fileList;
            }
            return deleteSuccess;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // A destroyed activity's views and lists are no longer touched.
            if (activity.isDestroyed()) {
                return;
            }
            if (success) {
                // Removal and rebuild happen before removeCurrentFile, so its size checks and
                // index clamp see the shortened list.
                activity.videoList2.removeAll(deletedFiles);
                activity.refreshPlayList();
                activity.removeCurrentFile();
            } else {
                activity.showError(R.string.comm_file_del_failed);
            }
        }
    }

    @Override
    public String getThumbnailPath(int index) {
        return videoList2.get(index).getThumbnailLocalPath();
    }

    /**
     * Returns true when the video is already downloaded.
     */
    @Override
    public boolean isItemDownloading(int pos) {
        return videoList2.get(pos).isDownloaded();
    }

    private RemoteVideo getCurrentVideo() {
        return currentVideo;
    }

    ;

    private Device getConnectedDevice() {
        return device;
    }

    ;

    private int getCurrentIndex() {
        return currentIndex;
    }

    ;

    private List getPlayList() {
        return filePaths;
    }

    ;

    private HashMap getVideoMap() {
        return videoMap;
    }

    ;

    private AlbumService getAlbumService() {
        return albumService;
    }

    ;

    /**
     * Returns the same albumService field as getAlbumService.
     */
    private AlbumService getAlbumServiceForDelete() {
        return albumService;
    }

    ;

    /**
     * Rebuilds filePaths and videoMap from the current videoList2.
     */
    private void refreshPlayList() {
        rebuildPlayList();
    }

    ;

}
