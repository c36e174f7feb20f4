/*
 * Drives live preview of a connected camera on top of PlayerPresenter. Each start, restart, stop
 * and release runs as a named TaskExecutor task that pairs player calls with preview and record
 * commands sent through cameraService.cmdSender. startPreview and the Sync methods clear the
 * shared volatile playerReady flag, queue a task, then poll the flag every 300 ms until it turns
 * true or a timeout runs out. The restart and stop tasks set the flag themselves, while a plain
 * start waits for the player-prepared message handled in PlayerPresenter.dispatchMessage.
 * cameraService.isPreviewRunning records whether preview is active.
 */
package app.player;

import org.greenrobot.eventbus.EventBus;
import android.graphics.Bitmap;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.RecordInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.libs.utils.decoder.FrameDecoder;

import app.bytes.Logger;
import app.bytes.NamedThread;
import app.util.StringUtils;
import app.bytes.TaskExecutor;
import app.bytes.ThreadUtils;
import app.device.DeviceUtils;
import app.media.MediaPlayer;
import app.media.PlayerListener;
import app.rtsp.BitmapMediaPlayer;
import app.rtsp.CaptureMediaPlayer;
import app.rtsp.RtspDirectMediaPlayer;
import app.rtsp.SnapshotMediaPlayer;

public class LivePlayerPresenter extends PlayerPresenter {
    public CameraService cameraService;

    public LivePlayerPresenter(BaseActivity activity, MediaPlayer player, PlayerView view) {
        super(activity, player, view);
        cameraService = DalterexSDK.getModule(CameraService.class);
    }

    public void restartPlayLive(final Device dev) {
        TaskExecutor.init();
        TaskExecutor.execute(new NamedThread("toRestart") {
            @Override
            public void vrun() {
                try {
                    if (player != null) {
                        player.stop();
                    }
                    // Preview is switched off and back on, 400 ms apart, with the player already
                    // stopped before it plays again.
                    cameraService.cmdSender.setMediaPreviewStatus(dev, false);
                    ThreadUtils.sleep(400);

                    cameraService.cmdSender.setMediaPreviewStatus(dev, true);
                    if (player != null) {
                        ((PlayerListener) player).setDataPort(dev.avDataPort);
                        if (activity != null) {
                            // Display mode 5 is used in landscape and 2 otherwise, the same pair
                            // setPlayParams picks by its reverse flag.
                            player.setDisplayMode(activity.isLandscape() ? 5 : 2);
                        } else {
                            player.setDisplayMode(2);
                        }
                        player.applyParams();
                        String liveUrl = dev.getLiveUrl();
                        if (!StringUtils.isEmpty(liveUrl)) {
                            player.play(dev.getLiveUrl(), 0);
                        } else {
                            Logger.error(tag, "fet url failed:" + liveUrl);
                        }
                    }
                } catch (Exception e) {
                    Logger.exception(tag, e);
                } finally {
                    // Set even when a step throws, so restartPlayLiveSync stops waiting once the
                    // task ends, whatever the outcome.
                    playerReady = true;
                }
            }
        });
    }

    /**
     * stop player.
     */
    public void stopPreview() {
        // Set true at once and cleared by the task after the player has stopped, or when there is none.
        cameraService.isPreviewRunning = true;
        TaskExecutor.init();
        TaskExecutor.execute(new NamedThread("toStop") {
            @Override
            public void vrun() {
                // playerReady is set only in this branch, and that is what stopPlayerSync waits
                // for.
                if (player != null) {
                    player.stop();
                    cameraService.cmdSender.setMediaPreviewStatus(DalterexSDK.getModule(CameraService.class)
                            .curConnectedDevice, false);
                    DalterexSDK.getModule(CameraService.class).isPreviewRunning = false;
                    playerReady = true;
                } else {
                    cameraService.isPreviewRunning = false;
                }
            }
        });
    }

    @Override
    public void release() {
        // The handler is unregistered and its queue cleared before the player release is queued.
        super.release();
        TaskExecutor.init();
        TaskExecutor.execute(new NamedThread("toDestroy") {
            @Override
            public void vrun() {
                if (player != null) {
                    player.release();
                    // Later tasks here check for null before touching the player.
                    player = null;
                    cameraService.cmdSender.setMediaPreviewStatus(DalterexSDK.getModule(CameraService.class)
                            .curConnectedDevice, false);
                    DalterexSDK.getModule(CameraService.class).isPreviewRunning = false;
                }
            }
        });
    }

    public Bitmap getCurrentFrame() {
        // Any state declared after PLAYER_PLAYING gives null. Each player type listed below has
        // its own way to read a frame, and any other type also gives null.
        if (player.getState().ordinal() > MediaPlayer.PlayerState.PLAYER_PLAYING.ordinal()) return null;
        try {
            FrameDecoder d = null;
            if (player instanceof RtspDirectMediaPlayer) {
                d = ((RtspDirectMediaPlayer) player).decoder;
            } else if (player instanceof BitmapMediaPlayer) {
                return ((BitmapMediaPlayer) player).getBitmap();
            } else if (player instanceof SnapshotMediaPlayer) {
                return ((SnapshotMediaPlayer) player).getSnapshot();
            } else if (player instanceof CaptureMediaPlayer) {
                return ((CaptureMediaPlayer) player).captureFrame();
            }
            if (d != null) {
                return d.getFrame();
            }
        } catch (Exception e) {
            Logger.exception(tag, e);
        }
        return null;
    }

    /**
     * stop player and wait for it.
     */
    public void stopPlayerSync() {
        // Cleared before queuing, so a true value left by an earlier task can't end the wait
        // early.
        playerReady = false;
        stopPreview();

        // With 5000 ms taken in 300 ms steps, the loop sleeps at most 17 times, about 5.1 s,
        // before logging a timeout.
        int timeout = 5000;
        int delay = 300;
        while (timeout > 0) {
            if (playerReady) {
                break;
            }
            timeout = timeout - delay;
            ThreadUtils.sleep(delay);
        }
        if (timeout <= 0) {
            Logger.error(tag, "wait player stop task pool timeout !");
        }
    }


    @Deprecated
    public void setPlayParams(int pw, int ph, boolean reverse) {
        // Sets size and display mode together (5 when reverse, else 2) and applies them; does
        // nothing without a player.
        if (player != null) {
            player.setWidth(pw);
            player.setHeight(ph);
            int mode = reverse ? 5 : 2;
            player.setDisplayMode(mode);
            player.applyParams();
        }
    }

    public void startPreview(Device dev) {
        // The start task never sets playerReady itself; the wait ends when the prepared message
        // (274) reaches dispatchMessage, or after about 5.1 s.
        playerReady = false;
        // Cleared here and set true by the task only when play returns 0.
        cameraService.isPreviewRunning = false;
        startPlayLive(dev);

        int timeout = 5000;
        int delay = 300;
        while (timeout > 0) {
            if (playerReady) {
                break;
            }
            timeout = timeout - delay;
            ThreadUtils.sleep(delay);
        }
        if (timeout <= 0) {
            Logger.error(tag, "wait player start task pool timeout !");
        }
    }

    /**
     * synchronized, so only one restart waits at a time on this presenter. 8000 ms in 300 ms steps
     * allows up to 27 sleeps, about 8.1 s.
     */
    public synchronized void restartPlayLiveSync(Device dev) {
        Logger.warn(tag, "toRestartPlayLiveSync...");
        playerReady = false;
        cameraService.isPreviewRunning = false;
        restartPlayLive(dev);

        int timeout = 8000;
        int delay = 300;
        while (timeout > 0) {
            if (playerReady) {
                break;
            }
            timeout = timeout - delay;
            ThreadUtils.sleep(delay);
        }
        if (timeout <= 0) {
            Logger.error(tag, "wait player start task pool timeout !");
        }
        Logger.warn(tag, "end toPlayLiveSync...");
    }

    public void startPlayLive(final Device dev) {
        TaskExecutor.init();
        TaskExecutor.execute(new NamedThread("toPlayLive") {
            @Override
            public void vrun() {
                try {
                    // For devices that stop recording during preview, a running recording is
                    // stopped and remembered. Devices of API type 9 instead get recording turned
                    // on, and nothing is remembered.
                    if (DeviceUtils.stopsRecordOnPreview(dev)) {
                        if (dev.recordInfo.isStarted) {
                            // Kept for resumeRecording.
                            dev.recordInfo.uiHistoryStatus = RecordInfo.REC_ON;
                            cameraService.cmdSender.setMediaRecordStatus(dev, false);
                        }
                    } else if(dev.devApiType == 9){
                        cameraService.cmdSender.setMediaRecordStatus(dev, true);
                        dev.recordInfo.uiHistoryStatus = -1;
                    }
                    cameraService.cmdSender.setMediaPreviewStatus(dev, true);

                    ((PlayerListener) player).setDataPort(dev.avDataPort);
                    player.applyParams();

                    final String liveUrl = dev.getLiveUrl();
                    if (!StringUtils.isEmpty(liveUrl)) {
                        // Only a return of 0 marks the preview as running.
                        int ret = player.play(liveUrl, 0);
                        if (ret == 0) {
                            cameraService.isPreviewRunning = true;
                        }
                    } else {
                        Logger.error(tag, "get url failed:" + liveUrl);
                    }

                    // After 2 s the remembered recording state is restored, and it is cleared even
                    // when nothing was kept.
                    if (DeviceUtils.stopsRecordOnPreview(dev)) {
                        ThreadUtils.sleep(2000);
                        resumeRecording(dev);
                    }

                } catch (Exception e) {
                    Logger.exception(tag, e);
                }
            }
        });
    }

    /**
     * Restores the recording state kept in uiHistoryStatus, then clears it.
     */
    public final void resumeRecording(Device dev) {
        RecordInfo recordInfo = dev.recordInfo;
        // For example, kept 1 while isStarted is false sends a start; kept 1 while already started
        // sends nothing.
        if (recordInfo.uiHistoryStatus != -1 && recordInfo.uiHistoryStatus != (recordInfo.isStarted ? 1 : 0)) {
            Logger.info(tag, "player resume rec status 1");
            ApiResponse resp = cameraService.cmdSender.setMediaRecordStatus(dev, dev.recordInfo.uiHistoryStatus == 1);
            // One retry after 300 ms before giving up.
            if (!resp.isSuccess()) {
                ThreadUtils.sleep(300);
                resp = cameraService.cmdSender.setMediaRecordStatus(dev, dev.recordInfo.uiHistoryStatus == 1);
            }
            if (resp.isSuccess()) {
                // Posts the record-state event carrying isStarted as it stands after the command.
                EventBus.getDefault().post(new CameraEBusMsg<>(264449, dev.recordInfo.isStarted));
            }
        }
        // Cleared in every case, so a later call restores nothing a second time.
        dev.recordInfo.uiHistoryStatus = -1;
        Logger.info(tag, "player resume rec status 2");
    }
}
