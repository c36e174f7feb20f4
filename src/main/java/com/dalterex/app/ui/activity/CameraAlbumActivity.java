/*
 * Shows the album of files stored on the currently connected camera, on top of the shared album
 * screen, using remote list layouts. onCreate looks up the camera and remote-resource services
 * before the parent setup runs. refreshLayouts puts the device into playback and refreshes its
 * file list in the background, and exitPage undoes that before finishing. While deviceReady is
 * true, list pages are fetched one at a time: album message 197893, or a resume after a pause,
 * posts LOAD_PAGE_DATA. Its handler pauses the download keeper and loads the next layout that
 * still has data, then resumes the keeper once none do. The EventBus registration lasts from
 * onCreate to onDestroy.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumListLayout;

import app.bytes.Logger;
import app.bytes.NamedThread;

import app.ui.dialog.WaitingDialog;

import app.detect.SocUtils;

import async.AsyncJob;
import async.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraAlbumActivity extends AlbumActivity {

    public static final String LOG_TAG = CameraAlbumActivity.class.getSimpleName();

    /**
     * The handler message code that loads the next page. Pending copies are removed whenever
     * deviceReady is cleared, so no page load runs after a pause or during exit.
     */
    public static final int LOAD_PAGE_DATA = 0xc351;


    /**
     * Both services are assigned in onCreate before super.onCreate, so they are set by the time
     * the parent setup begins.
     */
    public CameraService cameraService;
    public RemoteResService remoteResService;

    public Device device;
    /**
     * Stays -1 when no device is connected at creation. Only the value 8 changes behaviour: it
     * raises the refresh timeout to 180 seconds.
     */
    public int devType = -1;

    // 首次 onPause 后置为 false，之后每次 onResume 都重新加载
    public boolean active = Boolean.TRUE;

    public View waitProgressView;

    /**
     * Computed with SocUtils.isSupportedCamera on create, and again on each resume after a pause.
     * While true, pages load in sequence through LOAD_PAGE_DATA and tab changes load nothing.
     * onPause and exitPage clear it.
     */
    public boolean deviceReady = false;

    public String[] positionNames;

    @Override
    public void exitPage() {
        loadingDialog = WaitingDialog.showWaiting(this, getString(R.string.comm_loading_simple), Boolean.TRUE);
        loadingDialog.showForSeconds(15);

        // Cleared before the job starts so that a late album message cannot start another page
        // load while the page is closing.
        deviceReady = false;
        handler.removeMessages(LOAD_PAGE_DATA);

        AsyncJob<Object, Boolean> act = new AsyncJob<Object, Boolean>("UI_Into_Playback_false") {
            @Override
            public Boolean doInBackground(Object o) {
                remoteResService.stopAllDownload();
                if (cameraService.isCurDevConnected()) {
                    cameraService.deviceRouter.intoPlaybackUi(cameraService.curConnectedDevice, Boolean.FALSE);
                    cameraService.backToPreviewUI();
                }
                return true;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                loadingDialog.dismiss();
                CameraAlbumActivity.this.finish();
            }
        };
        act.execute();
    }

    @Override
    public void refreshLayouts() {
        // Timeout rule: 60 seconds when connected, 180 when the devType captured at creation is 8,
        // and 3 when not connected. For example, a connected type-8 device keeps the dialog for up
        // to 180 seconds.
        int timeoutSeconds = 60;
        boolean hasExTfCard = false;
        boolean changeStorageType = false;
        if (cameraService.isCurDevConnected()) {
            if (cameraService.curConnectedDevice.params.hasMultiStorage()) {
                hasExTfCard = true;
            }
            if (cameraService.curConnectedDevice.devType == 7) {
                changeStorageType = true;
            }
            if (DalterexSDK.appMode == AppMode.papago) {
                changeStorageType = true;
            }
            if (devType == 8) {
                timeoutSeconds = 180;
            }
        } else {
            timeoutSeconds = 3;
        }
        if (!changeStorageType && !hasExTfCard && !remoteResService.getRecyclerVideoList().isEmpty()) {
            loadingDialog.showForSeconds(timeoutSeconds);
        } else {
            loadingDialog.showForSeconds(timeoutSeconds);
        }
        new AsyncJob<Void, Void>() {
            @Override
            public Void doInBackground(Void voids) {
                // Rechecked on the background thread because the page may have closed between
                // scheduling and running.
                if (cameraService.isCurDevConnected() && !CameraAlbumActivity.this.isDestroyed()
                        && !CameraAlbumActivity.this.isFinishing()) {
                    remoteResService.downloadKeeper.pauseAndWait();
                    cameraService.deviceRouter.intoPlaybackUi(cameraService.curConnectedDevice, Boolean.TRUE);
                    remoteResService.refreshCameraFileListAndChangModeToPlayback(Boolean.TRUE);
                    // The keeper was paused for the playback switch. It is resumed here only when
                    // sequential paging is off; otherwise onHandleMessage resumes it after the
                    // last page.
                    if (!deviceReady) {
                        remoteResService.downloadKeeper.resume();
                    }
                }
                return null;
            }
            @Override
            public void onPostExecute(Void aVoid) {
                // The views are touched only while the activity is still alive, since the job can
                // finish after the page has closed.
                if (!CameraAlbumActivity.this.isDestroyed() && !CameraAlbumActivity.this.isFinishing()) {
                    refreshSelectCount();
                    sdSwitchButton.setVisibility(View.GONE);
                }
            }
        }.execute();
        // Runs right after the job is scheduled, so the parent refresh does not wait for the
        // device to enter playback.
        super.refreshLayouts();
    }

    @Override
    public void initViews() {
        super.initViews();
        remindTitle.setVisibility(View.VISIBLE);
        waitProgressView = findViewById(R.id.wait_progress);
        // Created here so that loadingDialog is non-null before refreshLayouts and the album
        // message handler use it.
        loadingDialog = WaitingDialog.showWaiting(this, getString(R.string.comm_loading_simple), Boolean.TRUE);
    }

    @Override
    public boolean hasParkTab() {
        if (cameraService.isCurDevConnected()) {
            return SocUtils.isAllowedDevice(cameraService.curConnectedDevice) && super.hasParkTab();
        } else {
            return super.hasParkTab();
        }
    }

    @Override
    public boolean hasImageTab() {
        if (cameraService.isCurDevConnected()) {
            return SocUtils.isBlockedModel(cameraService.curConnectedDevice) && super.hasImageTab();
        } else {
            return super.hasImageTab();
        }
    }

    @Override
    public void onTabChanged(int tabIndex) {
        if (deviceReady) {
            return;
        }
        RemoteAlbumListLayout layout = (RemoteAlbumListLayout) layouts.get(tabIndex);
        if (!layout.hasLoaded && tabIndex > 0) {
            layout.tryLoadMore();
        }
        layout.hasLoaded = Boolean.TRUE;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        source = 1;
        AlbumService albumService = (AlbumService) DalterexSDK.getModule("module_album");
        remoteResService = albumService.remoteResService;

        cameraService = DalterexSDK.getModule(CameraService.class);
        device = cameraService.curConnectedDevice;
        deviceReady = SocUtils.isSupportedCamera(device);
        if (cameraService.isCurDevConnected()) {
            devType = cameraService.curConnectedDevice.devType;
        }

        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        positionNames = new String[] { getString(R.string.file_pos_front),
                getString(R.string.file_pos_rear), getString(R.string.file_pos_left),
                getString(R.string.file_pos_right), getString(R.string.file_pos_center),
                getString(R.string.file_pos_out) };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        active = Boolean.FALSE;
        if (deviceReady) {
            deviceReady = false;
            handler.removeMessages(LOAD_PAGE_DATA);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAlbumMsg(final AlbumEBusMsg msg) {
        // Message 197893 dismisses the dialog and shows the select button only when the current
        // tab has files. When deviceReady is true, it also shows the wait indicator on every
        // layout with more data and starts the next page load.
        if (msg.msgId == 197893) {
            loadingDialog.dismiss();
            int fileCnt = layouts.get(currentIndex).getFileCount();
            selectButton.setVisibility(fileCnt > 0 ? View.VISIBLE : View.GONE);

            if (deviceReady) {
                for (AlbumListLayout layout : layouts) {
                    RemoteAlbumListLayout layoutBase = (RemoteAlbumListLayout) layout;
                    if (layoutBase.hasMore) {
                        layoutBase.waitProgress.setVisibility(View.VISIBLE);
                    }
                }
                handler.sendEmptyMessage(LOAD_PAGE_DATA);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCameraMsg(final CameraEBusMsg msg) {
        Logger.w(LOG_TAG, "[[eventBus]], new msg received:" + msg.msgId);
        // Message 263426 shows the comm_msg_camera_disconnect toast and closes the page.
        if (msg.msgId == 263426) {
            showToast(R.string.comm_msg_camera_disconnect);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until the first pause. After that, deviceReady is recomputed: if true, the page
        // chain restarts; if false, the download keeper is resumed on a background executor
        // instead.
        if (active == false) {
            deviceReady = SocUtils.isSupportedCamera(device);
            if (deviceReady) {
                for (AlbumListLayout layout : layouts) {
                    RemoteAlbumListLayout layoutBase = (RemoteAlbumListLayout) layout;
                    if (layoutBase.hasMore) {
                        layoutBase.waitProgress.setVisibility(View.VISIBLE);
                    }
                }
                handler.sendEmptyMessage(LOAD_PAGE_DATA);
            } else {
                BackgroundExecutor.execute(() -> {
                    remoteResService.downloadKeeper.resume();
                });
            }
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case LOAD_PAGE_DATA: {
                // 每次只加载第一个还有更多数据的列表
                boolean loadPage = false;
                for (AlbumListLayout layout : layouts) {
                    RemoteAlbumListLayout layoutBase = (RemoteAlbumListLayout) layout;
                    if (layoutBase.hasMore) {
                        loadPage = true;
                        remoteResService.downloadKeeper.pauseAndWait();
                        layoutBase.tryLoadMore();
                        break;
                    }
                }
                if (!loadPage) {
                    // The keeper's re-sort and resume run on their own thread, not on the thread
                    // that handles this message.
                    new NamedThread("done_file_list") {
                        @Override
                        public void vrun() {
                            remoteResService.downloadKeeper.reSortTaskList();
                            remoteResService.downloadKeeper.resume();
                        }
                    }.start();
                }
                break;
            }
            default:
                break;
        }
    }


}
