/*
 * Plays back a recording stored on a connected camera as an RTSP stream drawn into a GL surface.
 * onResume reads the file index and duration, registers handlers with the camera and decoder
 * wrappers, and starts a background thread. That thread restarts camera streaming, asks the camera
 * to play the file and opens the stream. Decoder messages update the spinner, pause icon and video
 * size, while camera replies are logged and some connection errors close the player. Snapshot and
 * delete run as async jobs that report by toast, and leaving goes through finishPlayer, which
 * stops camera playback and the decoder and drops pending handler messages.
 */
package com.dalterex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tortenia.ffmpegLib.ffmpegWrapper;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import async.AsyncJob;
import app.bytes.Logger;
import app.bytes.ThreadUtils;
import app.ui.dialog.DefaultDialog;
import tortenia.com.GPCamLib.CamWrapper;
import app.device.jieli.GoPlusUtils;
import app.share.DialogFactory;
import app.share.PermissionUtils;
import app.share.ScreenUtils;
import setup.AppSetup;
import app.util.StringUtils;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GoplusPlayerActivity extends AbsActionbarActivity implements View.OnClickListener {

    public ViewGroup playerActionLayout;
    public GLSurfaceView playerSurfaceView;
    public ViewGroup titleBar;
    public ViewGroup landscapeCtrlMenu;
    public ViewGroup portraitCtrlMenu;
    public ImageView backButton;
    public TextView albumTitleView;
    public TextView currentTimeView;
    public TextView totalTimeView;
    public ProgressBar waitProgress;
    public ViewGroup deleteButtonLayout;
    public ViewGroup downloadButtonLayout;
    public ViewGroup snapshotButtonLayout;
    public ImageView landscapeDownloadButton;
    public ImageView landscapeSnapshotButton;

    public Context activityContext;
    public ImageView pauseButton;
    public ImageView screenSwitchButton;
    /**
     * Time in milliseconds of the last accepted exit request; it starts at 0, so the first request
     * is never treated as recent.
     */
    public long lastExitTime;
    /**
     * Set before the snapshot job starts and cleared in its onPostExecute whatever the outcome, so
     * snapshot taps in between are dropped.
     */
    public boolean snapshotInProgress = false;

    /**
     * Index from the intent extras (default 0), sent to the camera to choose which recording it
     * plays.
     */
    public int fileIndex;
    /**
     * Duration from the extras; -1 when the extra is absent, which hides both time labels.
     */
    public long fileTime;
    public RemoteFile remoteFile;
    /**
     * Mirrors the pause icon: message 0 on playerHandler sets it true, and each pause tap while
     * playing flips it.
     */
    public boolean paused = false;

    /**
     * Stay 0 until the decoder reports a positive resolution; while 0, updateSurfaceSize falls
     * back to a 16:9 height.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;

    /**
     * Registered with the ffmpeg wrapper in onCreate and also used to post positionUpdater; the
     * no-argument Handler binds to the looper of the thread building the activity, so these run on
     * the UI thread.
     */
    public final Handler playerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    waitProgress.setVisibility(View.GONE);
                    pauseButton.setImageDrawable(activityContext.getDrawable(R.drawable.video_btn_play));
                    paused = true;
                    // The resolution is asked for only while the width is still 0, so once a valid
                    // size is stored, later 0 messages skip the native call.
                    if (videoWidth == 0) {
                        int[] retList = ffmpegWrapper.naGetVideoRes();
                        // Needs exactly two positive values: {1280, 720} is stored and resizes the
                        // surface, while null or {0, 0} leaves the size at 0 so the next 0 message
                        // tries again.
                        if (null != retList && retList.length == 2 && retList[0] > 0 && retList[1] > 0) {
                            videoWidth = retList[0];
                            videoHeight = retList[1];
                            updateSurfaceSize();
                        }
                    }
                    break;
                case 4:
                    waitProgress.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered with CamWrapper in onResume; only what == 0 is unpacked, and its Bundle goes to
     * handleCameraCommand.
     */
    public final Handler cameraHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle retData = msg.getData();
                    handleCameraCommand(retData);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The hardware back key goes straight to finishPlayer, while the on-screen back
        // (onActionBack) first leaves landscape.
        finishPlayer();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarStyle(0, isPortrait());
        setContentView(R.layout.activity_goplus_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // action bar
        titleBar = findViewById(R.id.activity_title_bar);

        albumTitleView = findViewById(R.id.tv_album_title);
        backButton = findViewById(R.id.btn_album_page_back);

        currentTimeView = findViewById(R.id.tv_current_video_time);
        totalTimeView = findViewById(R.id.tv_total_video_time);

        // Video surface view
        playerSurfaceView = findViewById(R.id.player_gl_surface);
        playerActionLayout = findViewById(R.id.ll_player_action_layout);
        // The action overlay starts hidden and is shown or hidden by taps on the surface.
        playerActionLayout.setVisibility(View.GONE);
        waitProgress = findViewById(R.id.wait_progress);

        portraitCtrlMenu = findViewById(R.id.protrait_ctrl_menu);
        deleteButtonLayout = findViewById(R.id.file_delete_btn_lay);
        downloadButtonLayout = findViewById(R.id.file_download_btn_lay);
        snapshotButtonLayout = findViewById(R.id.file_snapshot_btn_lay);

        landscapeCtrlMenu = findViewById(R.id.landscape_ctrl_menu);
        landscapeDownloadButton = findViewById(R.id.landscape_file_download);
        landscapeSnapshotButton = findViewById(R.id.landscape_file_snapshot);

        pauseButton = findViewById(R.id.iv_pause_video);
        screenSwitchButton = findViewById(R.id.tv_play_screen_switch);

        playerSurfaceView.setOnClickListener(this);
        playerActionLayout.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        screenSwitchButton.setOnClickListener(this);
        deleteButtonLayout.setOnClickListener(this);
        snapshotButtonLayout.setOnClickListener(this);
        landscapeSnapshotButton.setOnClickListener(this);
        downloadButtonLayout.setOnClickListener(this);
        landscapeDownloadButton.setOnClickListener(this);

        // GLSurfaceView requires the client version before setRenderer; the wrapper singleton is
        // the renderer, so the object that decodes also draws the frames.
        playerSurfaceView.setEGLContextClientVersion(2);
        playerSurfaceView.setRenderer(ffmpegWrapper.getInstance());
        playerSurfaceView.setKeepScreenOn(true);
        activityContext = this;

        // Set before any playback starts so decoder messages reach playerHandler.
        ffmpegWrapper.getInstance().SetViewHandler(playerHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        // GLSurfaceView must receive the activity's onPause and onResume to pause and resume its
        // render thread.
        playerSurfaceView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The intent must carry extras; index and duration come from them, while the file itself
        // comes from the album service.
        Bundle bundle = getIntent().getExtras();
        fileIndex = bundle.getInt("FileIndex", 0);
        fileTime = bundle.getLong("FileTime", -1);
        // file name
        albumService = DalterexSDK.getModule(AlbumService.class);
        // The file shown and acted on is the album service's shared tmpFile, read again on every
        // resume.
        remoteFile = albumService.remoteResService.tmpFile;
        albumTitleView.setText(remoteFile.name);
        CamWrapper.getComWrapperInstance().SetViewHandler(cameraHandler, 0);
        ffmpegWrapper.naSetStreaming(true);
        // A buffering time of 2000 is set for playback and reset to 0 in finishPlayer.
        ffmpegWrapper.naSetBufferingTime(2000);
        if (-1L != fileTime) {
            totalTimeView.setText("/" + StringUtils.formatTime(fileTime * 1000));
            // Starts the position poll at once; positionUpdater then reschedules itself every 500
            // ms.
            playerHandler.postDelayed(positionUpdater, 0);
        } else {
            currentTimeView.setVisibility(View.INVISIBLE);
            totalTimeView.setVisibility(View.INVISIBLE);
        }
        // Playback is restarted on every resume, and the GL surface resumes after the thread is
        // launched.
        startPlaybackThread();
        playerSurfaceView.onResume();
    }

    public AlbumService albumService;

    public final void startPlaybackThread() {
        Logger.info("GoplusPlayerActivity", "start to playback:" + fileIndex);
        // Network and native calls run on this thread rather than the UI thread.
        Thread connectThread = new Thread(() -> {
            playRtspStream();
        }, "goplus_startplay");
        connectThread.start();
    }

    private void playRtspStream() {
        String ipAddress = GoPlusUtils.getIpAddress();
        // The URL uses the camera's current IP and the fixed port 8080.
        String filePath = String.format("rtsp://%s:8080/?action=stream", ipAddress);
        // stop first
        ffmpegWrapper.naStop();
        CamWrapper.getComWrapperInstance().GPCamSendRestartStreaming();
        // The camera must be told which file to play before the decoder opens the stream that
        // carries it.
        CamWrapper.getComWrapperInstance().GPCamSendStartPlayback(fileIndex);
        ffmpegWrapper.getInstance();
        ffmpegWrapper.naInitAndPlay(filePath, "timeout=-1;stimeout=-1;probesize=4096");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.player_gl_surface:
                toggleControls();
                break;
            case R.id.iv_pause_video:
                int naPlayState = ffmpegWrapper.naStatus();
                // The native status is an int and is compared with the ordinal of the Playing
                // constant.
                if (naPlayState == ffmpegWrapper.ePlayerStatus.E_PlayerStatus_Playing.ordinal()) {
                    // While playing, each tap sends the same pause command and flips the icon:
                    // play while paused, pause while playing.
                    paused = !paused;
                    CamWrapper.getComWrapperInstance().GPCamSendPausePlayback();
                    pauseButton.setImageDrawable(activityContext.getDrawable(paused ? R.drawable.video_btn_play : R.drawable.video_btn_pause));
                } else {
                    // start play
                    startPlaybackThread();
                    pauseButton.setImageDrawable(activityContext.getDrawable(R.drawable.video_btn_play));
                }
                // Every pause tap also toggles the control overlay.
                toggleControls();
                break;
            case R.id.tv_play_screen_switch:
                toggleControls();
                onActionOrientation(view);
                break;
            case R.id.file_snapshot_btn_lay:
            case R.id.landscape_file_snapshot:
                takeSnapshot();
                break;
            case R.id.btn_title_album_delete:
            case R.id.file_delete_btn_lay:
                showDeleteDialog();
                break;
            case R.id.landscape_file_download:
            case R.id.file_download_btn_lay:
                // A downloaded file only gets a toast, and no permission request is made.
                if (remoteFile.isDownloaded()) {
                    showToast(R.string.file_list_item_downloaded);
                } else {
                    // check storage permission
                    PermissionUtils.requestStoragePermission(this, () -> {
                                // download file,jump to download activity
                                GoplusPlayerActivity.this.openDownloadActivity();
                            },
                            () -> showPermissionTip());
                }
                break;
            default:
                break;
        }
    }

    public void showDeleteDialog() {
        final DefaultDialog dialog = DialogFactory.createTwoButtonDialog(this,
                getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
        dialog.setSecondButtonText(getString(R.string.comm_btn_delete));
        dialog.setSecondButtonColor(R.color.color_EB1E1E);
        // Deletion starts only from the dialog's second button, which dismisses the dialog first.
        dialog.setSecondButtonListener(view -> this.onDeleteConfirmed(dialog, view));
        dialog.show();
    }

    private void onDeleteConfirmed(DefaultDialog dialog, View view) {
        dialog.dismiss();
        new DeleteFileTask(GoplusPlayerActivity.this).execute();
    }

    public final void openDownloadActivity() {
        // open download page
        Intent intent = new Intent(GoplusPlayerActivity.this, FileDownloadActivity.class);
        Bundle bundle = new Bundle();
        // The file is passed through the shared tmpDownFileList, cleared first so it holds only
        // this file; the bundle stays empty.
        albumService.remoteResService.tmpDownFileList.clear();
        albumService.remoteResService.tmpDownFileList.add(remoteFile);
        intent.putExtras(bundle);
        startActivity(intent);
        // Leaves through onActionBack, so in landscape this only switches to portrait.
        onActionBack(null);
    }

    public static void showPermissionTip() {
        AppSetup.showToast(R.string.request_permissions_result_tip);
    }

    public void takeSnapshot() {
        // A snapshot still running makes this call a no-op.
        if (snapshotInProgress) {
            // now is taking snapshot,ignore current request
            return;
        }
        // The file name comes from the local time down to the second, plus the zone offset.
        Format df = new SimpleDateFormat("yyyy-MMdd-HHmmssZ", Locale.getDefault());
        final String today = df.format(System.currentTimeMillis());
        snapshotInProgress = true;
        // Saved under USER_IMG_PATH with the suffix _snap.jpg.
        final String snapshotPath = StorageMgr.USER_IMG_PATH + today + "_snap.jpg";
        new AsyncJob<Void, Boolean>() {
            @Override
            public void onPostExecute(Boolean result) {
                if (result) {
                    GoplusPlayerActivity.this.showToast(R.string.comm_btn_snapshot_success);
                    // Only a successful snapshot is registered with the local resource service.
                    GoplusPlayerActivity.this.albumService.localResService.newFileSave(snapshotPath);
                } else {
                    GoplusPlayerActivity.this.showToast(R.string.comm_btn_snapshot_failed);
                }
                snapshotInProgress = false;
            }

            @Override
            public Boolean doInBackground(Void obj) {
                ffmpegWrapper.getInstance();
                int retValue = ffmpegWrapper.naSaveSnapshot(snapshotPath);
                // A native return of 0 counts as success; any other value shows the failure toast.
                return retValue == 0;
            }
        }.execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a rotation the status bar, control menus and surface size are applied again for
        // the new orientation.
        setStatusBarStyle(0, isPortrait());
        updateActionBarStyle();
        // change the image drawable
        ImageView v = findViewById(R.id.tv_play_screen_switch);
        if (null != v) {
            // The switch icon changes with the orientation: recovery02 in landscape, recovery in
            // portrait.
            v.setImageResource(isLandscape() ? R.drawable.video_btn_recovery02 : R.drawable.video_btn_recovery);
        }
    }

    /**
     * Only CmdType, CmdMode, CmdID and Data affect the outcome: type 0x02 replies are logged by
     * mode (and by command for mode 0), and type 0x03 carries an error code in Data.
     */
    public final void handleCameraCommand(Bundle cmdData) {
        int cmdIndex = cmdData.getInt("CmdIndex");
        int cmdType = cmdData.getInt("CmdType");
        int cmdMode = cmdData.getInt("CmdMode");
        int cmdId = cmdData.getInt("CmdID");
        int dataSize = cmdData.getInt("DataSize");
        byte[] data = cmdData.getByteArray("Data");
        if (cmdType == 0x02) {
            switch (cmdMode) {
                case 0x00:
                    // Within mode 0x00 the command is told apart by CmdID; unlisted IDs are
                    // ignored.
                    switch (cmdId) {
                        case 0x0000:
                            Logger.info("GoplusPlayerActivity", "done: GPSOCK_General_CMD_SetMode ... ");
                            break;
                        case 0x0001:
                            Logger.info("GoplusPlayerActivity", "done: GPSOCK_General_CMD_GetDeviceStatus ... ");
                            break;
                        case 0x0002:
                            Logger.info("GoplusPlayerActivity", "done: GPSOCK_General_CMD_GetParameterFile ... ");
                            break;
                        case 0x0004:
                            Logger.info("GoplusPlayerActivity", "done: GPSOCK_General_CMD_RestartStreaming ... ");
                            break;
                        default:
                            break;
                    }
                    break;
                case 0x01:
                    Logger.info("GoplusPlayerActivity", "GPSOCK_MODE_Record ... ");
                    break;
                case 0x02:
                    Logger.info("GoplusPlayerActivity", "GPSOCK_MODE_CapturePicture ... ");
                    break;
                case 0x03:
                    Logger.info("GoplusPlayerActivity", "GPSOCK_MODE_Playback ... ");
                    break;
                case 0x04:
                    Logger.info("GoplusPlayerActivity", "GPSOCK_MODE_Menu ... ");
                    break;
                case 0xFF:
                    Logger.info("GoplusPlayerActivity", "GPSOCK_MODE_Vendor ... ");
                    break;
            }
        } else if (cmdType == 0x03) {
            // little-endian error code from the first two data bytes
            int errorCode = (data[0] & 0xFF) + ((data[1] & 0xFF) << 8);
            // Example: Data {0xC0, 0xFF} gives 0xC0 + 0xFF00 = 0xFFC0, which is logged as lost
            // connection and closes the player; only 0xFFC0 and 0xFFC1 close it, other codes are
            // just logged.
            switch (errorCode) {
                case 0xFFC0:
                    Logger.error("GoplusPlayerActivity", "Error_LostConnection ...");
                    finishPlayer();
                    break;
                case 0xFFC1:
                    Logger.error("GoplusPlayerActivity", "Error_SocketClosed ... ");
                    finishPlayer();
                    break;
                case 0xFFFF:
                    Logger.error("GoplusPlayerActivity", "Error_ServerIsBusy ... ");
                    break;
                case 0xFFFE:
                    Logger.error("GoplusPlayerActivity", "Error_InvalidCommand ... ");
                    break;
                case 0xFFFD:
                    Logger.error("GoplusPlayerActivity", "Error_RequestTimeOut ... ");
                    break;
                case 0xFFFC:
                    Logger.error("GoplusPlayerActivity", "Error_ModeError ... ");
                    break;
                case 0xFFFB:
                    Logger.error("GoplusPlayerActivity", "Error_NoStorage ... ");
                    break;
                case 0xFFFA:
                    Logger.error("GoplusPlayerActivity", "Error_WriteFail ... ");
                    break;
                case 0xFFF9:
                    Logger.error("GoplusPlayerActivity", "Error_GetFileListFail ... ");
                    break;
                case 0xFFF8:
                    Logger.error("GoplusPlayerActivity", "Error_GetThumbnailFail ... ");
                    break;
                case 0xFFF7:
                    Logger.error("GoplusPlayerActivity", "Error_FullStorage ... ");
                    break;
                default:
                    break;
            }
        }
    }

    // ignores further exit requests within 5 seconds of the first one
    public final boolean isExitRequestedRecently() {
        // The delta must be strictly positive, so a request in the same millisecond or after the
        // clock moved back counts as new. A rejected request leaves lastExitTime alone: with an
        // accepted request at T, T+2000 is rejected and T+6000 is accepted.
        long currentMillis = System.currentTimeMillis();
        long delta = currentMillis - lastExitTime;
        if (0L < delta && delta < 5000L) {
            return true;
        }
        lastExitTime = currentMillis;
        return false;
    }

    public final void finishPlayer() {
        Logger.info("GoplusPlayerActivity", "Finish ...");
        // set the buffer time to 0
        ffmpegWrapper.naSetBufferingTime(0L);
        if (isExitRequestedRecently()) {
            // second requested
            return;
        }
        super.onBackPressed();
        // Queued camera commands are dropped before the stop command is sent.
        CamWrapper.getComWrapperInstance().GPCamClearCommandQueue();
        Logger.info("GoplusPlayerActivity", "GPCamSendStopPlayback ...");
        CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
        // Blocks the calling thread for 300 ms between the camera stop and the decoder stop.
        ThreadUtils.sleep(300);
        ffmpegWrapper.naStop();
        if (null != playerHandler) {
            // Removing all callbacks also ends the positionUpdater loop, since it is posted on
            // this handler.
            playerHandler.removeCallbacksAndMessages(null);
        }
        if (null != cameraHandler) {
            cameraHandler.removeCallbacksAndMessages(null);
        }
        finish();
    }

    @Override
    public void onActionBack(View view) {
        // In landscape, back rotates to portrait instead of leaving.
        if (isLandscape()) {
            onActionOrientation(view);
        } else {
            finishPlayer();
        }
    }

    public void onActionOrientation(View view) {
        if (isLandscape()) {
            reapplyPortraitLock();
        } else {
            reapplyLandscapeLock();
        }
    }

    public final void toggleControls() {
        // The new state is the opposite of the overlay's current visibility.
        boolean show = playerActionLayout.getVisibility() != View.VISIBLE;
        playerActionLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // In portrait only the overlay toggles; in landscape the title bar, landscape menu and
        // full-screen state follow it.
        if (isLandscape()) {
            updateControlsVisibility(show, true);
        }
    }

    public void updateControlsVisibility(boolean show, boolean fullscreen) {
        // With fullscreen true, every part follows show. With false, show is ignored: full screen
        // on, title bar visible, landscape menu hidden.
        if (fullscreen) {
            setFullScreen(show);
            titleBar.setVisibility(show ? View.VISIBLE : View.GONE);
            landscapeCtrlMenu.setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            setFullScreen(true);
            titleBar.setVisibility(View.VISIBLE);
            landscapeCtrlMenu.setVisibility(View.GONE);
        }
    }

    public final void updateActionBarStyle() {
        if (isPortrait()) {
            portraitCtrlMenu.setVisibility(View.VISIBLE);
            updateControlsVisibility(true, false);
            //portrait mode
            findViewById(R.id.acitonbar_layout).setBackgroundResource(0);
            albumTitleView.setTextColor(getColor(R.color.color_2b2f33));
            backButton.setImageResource(R.drawable.common_nav_back_black);
        } else {
            portraitCtrlMenu.setVisibility(View.GONE);
            updateControlsVisibility(false, true);
            //landscape mode
            albumTitleView.setTextColor(getColor(R.color.white_full));
            backButton.setImageResource(R.drawable.common_nav_back_white);
            findViewById(R.id.acitonbar_layout).setBackgroundResource(R.drawable.round_gray_preview_action);
        }
        // The surface is resized last, after the menus, using the orientation just applied.
        updateSurfaceSize();
    }

    public final void updateSurfaceSize() {
        // The cast requires the surface's parent to give it MarginLayoutParams.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) playerSurfaceView.getLayoutParams();
        if (isPortrait()) {
            int screenWidth = ScreenUtils.getDisplayMetrics(this).widthPixels;
            lp.width = screenWidth;
            if (videoHeight != 0 && videoWidth != 0) {
                // Example: a 1080 px wide screen and a 1280x720 video give 720 * 1080 / 1280 = 607
                // after integer division.
                lp.height = videoHeight * screenWidth / videoWidth;
            } else {
                // Without a known size, the height is 16:9: 1080 * 9 / 16 = 607.
                lp.height = screenWidth * 9 / 16;
            }
            lp.topMargin = 0;
        } else {
            // In landscape the surface fills its parent and the video size is not used.
            lp.width = ViewGroup.MarginLayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.MarginLayoutParams.MATCH_PARENT;
            lp.topMargin = 0;
        }
        Logger.info("GoplusPlayerActivity", "update surfaceview size,width:" + lp.width + ",height:" + lp.height);
        playerSurfaceView.setLayoutParams(lp);
    }

    public Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            long naCurrentPosition = ffmpegWrapper.getInstance().naGetPosition();
            // The position is treated as milliseconds and cut to whole seconds: 65400 becomes 65.
            int seconds = (int) (naCurrentPosition / 1000L);
            currentTimeView.setText(StringUtils.formatTime(seconds));
            // Reschedules itself every 500 ms until playerHandler's callbacks are removed.
            playerHandler.postDelayed(positionUpdater, 500L);
        }
    };

    /**
     * A static nested class that reaches the activity only through this reference, to read
     * remoteFile and albumService and to show the result.
     */
    public static class DeleteFileTask extends AsyncJob<Object, Boolean> {
        private final GoplusPlayerActivity activity;

        public DeleteFileTask(GoplusPlayerActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPostExecute(Boolean result) {
            // No toast or navigation once the activity is destroyed.
            if (activity.isDestroyed()) {
                return;
            }
            if (result) {
                activity.showToast(R.string.comm_file_del_done);
                // On success, leaves through onActionBack, so in landscape it rotates to portrait
                // first.
                activity.onActionBack(null);
            } else {
                activity.showToast(R.string.comm_file_del_failed);
            }
        }

        @Override
        public Boolean doInBackground(Object obj) {
            List<RemoteFile> delList = new ArrayList<>();
            delList.add(activity.remoteFile);
            // Deletes a one-item list holding the current file, passing false and null as the
            // remaining arguments.
            return activity.albumService.remoteResService.deleteFile(delList, false, null);
        }
    }
}
