package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortenia.ffmpegLib.ffmpegWrapper;
import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.db.DatabaseInitializer;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;
import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;
import com.dalterex.app.ui.widget.dialogs.MyLoadingView;
import com.dalterex.app.ui.widget.imageview.RecycledImageView;
import com.dalterex.app.ui.widget.sport.views.VerticalPanelView;
import com.dalterex.libs.player.EventHandler;
import com.dalterex.libs.transport.model.ApiResponse;
import com.dalterex.app.core.modules.camera.model.DeviceStatus;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.api.ApiCaller;
import app.core.AppCore;
import app.device.jieli.CameraCommands;
import decoder.DecoderPlayer;
import app.detect.SocModels;
import app.detect.SocUtils;
import app.ui.dialog.WaitingDialog;
import app.util2.PlayerUtil;
import factory.PlayerFactory;
import app.camera.device.HisiUtils;
import app.mode.OemUtils;
import playback.BufferedPlayer;
import playback.VideoPlayer;
import app.player.LivePlayerPresenter;
import app.share.ScreenUtils;
import session.LiveSession;
import setup.AppSetup;
import async.AsyncJob;
import app.bytes.Logger;
import app.bytes.NamedThread;
import app.bytes.ThreadUtils;
import app.bytes.ImageLoader;

public class CameraPreviewActivity extends AbsPlayerUiActivity<LivePlayerPresenter> {

    public static final int MSG_MEIXIN_RESTAR_LIVE = 5;
    /**
     * Device being previewed, set in onCreate before initViews runs; nearly every handler reads
     * its params, status and recordInfo, so nothing here works before it is assigned.
     */
    public      Device               device;
    public      CameraService        cameraService;
    public RelativeLayout mediaLayout;
    public View headLogoLayout;
    public ViewGroup surfaceLayout;
    public RelativeLayout mediaLoadingLayout;
    public TextView       playErrInfo;
    public SurfaceView    surfaceView;
    public GLSurfaceView glSurfaceView;
    public TextureView textureSurfaceView;
    /**
     * Its tag carries state between takeSnapshot, showSnapshotThumb and gotoAlbum: a Boolean right
     * after a snapshot, then the RemoteFile (or null) while the thumbnail is animating, and null
     * again three seconds later.
     */
    public ImageView snapshotThumb;
    public ImageView headLogo;
    public TextView sdcardFormatPrompt;
    public ImageView micVer, micHor;
    public ImageView recordVer, recordHor, recordSport;
    public ImageView snapshotProgressHor;
    public ViewGroup snapshotLayoutHor;
    public ViewGroup snapshotLayoutVer;
    public ViewGroup snapshotLayoutSport;
    public ImageView snapshotProgressVer, snapshotProgressSport;
    public ImageView     recordNormalStatus;
    public ImageView     recordSensorStatus;
    public View          recStatusUnrecord;
    public View          recStatusRecord;
    public RelativeLayout actionBarHorLayout;
    /**
     * Still image laid over the video while the stream starts or reloads; hideLoadingViews hides
     * it once the player reports output.
     */
    public RecycledImageView    surfaceThumb;
    public LinearLayout           snapshotRecLayout;
    public TextView               resWarnText;
    public View                   recordStatusLayout, mirrorLayoutHor, mirrorLayoutVer;
    public ImageView switchCameraHor, switchCameraVer;
    public ImageView               recProgressHor, recProgressVer, recProgressSport;
    public VerticalPanelView sportPanel;
    public View noSportPanelLayout;

    public LivePlayerPresenter previewPresenter;
    public VideoPlayer         player;
    /**
     * Single gate for the device actions: handlers show the wait message or return when it is
     * false, clear it before starting work and set it again when their job finishes. onResume also
     * holds it false until the preview has been restarted, so a path that never restores it leaves
     * every gated control inert.
     */
    public boolean             actionReady           = true;
    public SoundPool           soundPool;
    /**
     * Stays -1 until initPreview loads the shutter sound; onDestroy unloads the same id.
     */
    public int                 snapshotSoundId       = -1;
    /**
     * Only the first onResume logs on and queries the microphone from its background job;
     * onPostExecute clears the flag, so later resumes only restart the preview.
     */
    public boolean             needsLogon            = true;
    /**
     * Both flags are raised at the start of a microphone switch and lowered in showMicResult.
     * While micSwitchingOn is set, onDeviceMsgReceive skips the record-status refresh, and while
     * micSwitchingOff is set it skips the microphone toast and icon update, so events arriving
     * mid-switch do not overwrite the icons the switch already set.
     */
    public boolean             micSwitchingOn      = false;
    public boolean             micSwitchingOff       = false;
    /**
     * Used only in landscape: each tap on the surface flips it, and updateLayout forces it to
     * false on every switch to landscape.
     */
    public boolean             actionBarVisible    = true;
    /**
     * Chooses between the sport panel and the no-panel layout; while true, portrait also shows the
     * horizontal camera-switch and microphone buttons.
     */
    public boolean             panelVisible        = true;
    /**
     * Overwritten in initViews from SocUtils.getNetworkType: 8 selects the GL surface, 10 and 12
     * the TextureView, any other value the SurfaceView. initPreview builds the player for that
     * same view, so both methods must agree on these values.
     */
    public int                 previewType         = 9;
    /**
     * Counts consecutive handled player errors; onPlayerOutput resets it to 0. With maxRetryCount
     * 5, errors one through five each schedule a retry and the sixth shows the error text instead.
     */
    public int                 retryCount          = 0;
    public static int maxRetryCount   = 5;
    /**
     * Cleared on every handled player error.
     */
    public boolean             isLiving            = false;

    /**
     * Click handler for the surface area; taps are ignored in portrait, and in landscape each tap
     * shows or hides the bar together with its overlaid buttons.
     */
    private void toggleActionBar(View v) {
        if (isLandscape()) {
            actionBarVisible = !actionBarVisible;
            showActionBar(actionBarVisible);
        }
    }

    /**
     * Callback of the storage picker opened by onActionGotoAlbum: the chosen position becomes the
     * SD card index, and gotoAlbum runs with both the album-tab flag and the multi-storage flag
     * true, so the storage selection command is sent.
     */
    private void onSelectStorage(BottomSelectDialog dialog, List list, int index) {
        dialog.dismiss();
        gotoAlbum(true, true, index);
    }

    /**
     * Plays the sample loaded in initPreview at full volume on both channels, priority 0, no loop,
     * normal rate; soundPool is null after onDestroy.
     */
    public final void playSnapshotSound() {
        soundPool.play(snapshotSoundId, 1f, 1f, 0, 0, 1f);
    }

    /**
     * In the shown code both preview calls run only inside AsyncJob background steps (resume,
     * retry, album, settings, back and camera switch), never directly from a click.
     */
    public final void startPreviewLive() {
        previewPresenter.startPreview(device);
    }

    public final void stopPreview() {
        previewPresenter.stopPreview();
    }

    /**
     * Hides the still thumbnail, the spinner and the error text together; onPlayerOutput runs this
     * 200 ms after the player reports output.
     */
    private void hideLoadingViews() {
        surfaceThumb.setVisibility(View.GONE);
        mediaLoadingLayout.setVisibility(View.GONE);
        playErrInfo.setVisibility(View.GONE);
    }

    /**
     * Sends the mirror mode string to the device. When camNumIndex is 0 or less the player is
     * stopped before the command and restarted afterwards, with the loading layout shown
     * meanwhile; for higher camera indices the stream keeps running.
     */
    public final void setMirror(final String mode) {
        if (!actionReady) {
            return;
        }
        actionReady = false;
        if (device.params.camNumIndex <= 0)
            mediaLoadingLayout.setVisibility(View.VISIBLE);

        new AsyncJob<Object, ApiResponse>() {
            // Records whether the background step actually stopped the player, so onPostExecute
            // restarts playback only in that case.
            boolean stopped = false;
            @Override
            public ApiResponse doInBackground(Object arg) {
                if (device.params.camNumIndex <= 0) {
                    previewPresenter.stopPlayerSync();
                    stopped = true;
                }
                return cameraService.cmdSender.setVideoAllMirrorMufu(device, mode);
            }

            @Override
            public void onPostExecute(ApiResponse apiResponse) {
                // Once the activity is finishing or destroyed, the player is not restarted and
                // actionReady is not set again.
                if(isDestroyed() || isFinishing() )
                    return;
                if (stopped)
                    previewPresenter.startPlayLive(device);
                actionReady = true;
            }
        }.execute();
    }

    /**
     * Stores false under the guide key, so showAlbumGuide never shows the hint again, and hides
     * it; also called by the 6-second timer and when the album is opened.
     */
    public void onActionGuideAlbum(View view) {
        DatabaseInitializer.putBoolean("need_guide_into_camera_album_tagboolean", Boolean.FALSE);
        findViewById(R.id.ll_album_guide).setVisibility(View.GONE);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview_mufu);
        headLogoLayout =findViewById(R.id.head_logo_layout);
        findViewById(R.id.sport_panel_layout).setVisibility(View.VISIBLE);
        sportPanel = findViewById(R.id.sport_panel);

        // device has to be set before initViews, which reads it to pick the preview view and the
        // button visibility.
        cameraService = DalterexSDK.getModule(CameraService.class);
        device = cameraService.getStickDevice();

        // initViews must come first: it sets previewType and finds the snapshot layouts and panel
        // views that initPreview reads.
        initViews();
        initPreview();

        // Logon runs on its own thread so onCreate does not wait for the device; the first
        // onResume logs on again in its background job while needsLogon is true.
        new NamedThread("logon") {
            @Override
            public void vrun() {
                cameraService.cmdSender.logon(device);
            }
        }.start();

        // Registered after the views and the presenter exist, because the event handlers touch
        // both.
        EventBus.getDefault().register(this);
    }

    @Override  public void onStart() {      super.onStart();  }
    @Override public void onStop() {      super.onStop();  }
    @Override
    public void onDestroy() {
        // Logout is started on its own thread and not awaited; the rest of onDestroy continues at
        // once.
        new NamedThread("logout") {
            @Override
            public void vrun() {
                cameraService.cmdSender.logout(device);
            }
        }.start();

        EventBus.getDefault().unregister(this);
        super.onDestroy();

        // The pool is paused, its sample unloaded and then released; setting the field to null
        // makes the null check skip this block on any later call.
        if (null != soundPool) {
            soundPool.autoPause();
            soundPool.unload(snapshotSoundId);
            soundPool.release();
            soundPool = null;
        }

        // The presenter is released last and the field nulled, so no callback may use
        // previewPresenter after onDestroy.
        previewPresenter.release();
        previewPresenter = null;
    }

    public final void initPreview() {
        ((TextView) findViewById(R.id.tv_title_hor)).setText(device.deviceName);
        ((TextView) findViewById(R.id.tv_title_ver)).setText(device.deviceName);

        // Shutter sound plays as media; up to three plays can overlap.
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        soundPool = new SoundPool.Builder().setMaxStreams(3).setAudioAttributes(attributes).build();
        snapshotSoundId = soundPool.load(this, R.raw.snapshot, 1);

        // One device check controls the snapshot buttons in all three layouts.
        boolean hasSnapshot = SocUtils.isNotLingjingModel(device);
        snapshotLayoutHor.setVisibility(hasSnapshot ? View.VISIBLE : View.GONE);
        snapshotLayoutVer.setVisibility(hasSnapshot ? View.VISIBLE : View.GONE);
        snapshotLayoutSport.setVisibility(hasSnapshot ? View.VISIBLE : View.GONE);
        sportPanel.setVisibility(panelVisible ? View.VISIBLE : View.GONE);
        noSportPanelLayout.setVisibility(panelVisible ? View.GONE : View.VISIBLE);
        if (SocModels.isOtherModel(device)) {
            sportPanel.showBatteryMode();
        }

        // Type 8 renders through the GL surface prepared in initViews; none of the player tuning
        // in the else branch applies to it.
        if (8 == previewType) {
            player = PlayerFactory.create(glSurfaceView, this, 8);
            glSurfaceView.setZOrderMediaOverlay(true);
        } else {
            // Types 10 and 12 draw into the TextureView; the plain SurfaceView is raised to the
            // media overlay layer instead.
            boolean isTexture = 12 == previewType || 10 == previewType;
            if (!isTexture) {
                surfaceView.setZOrderMediaOverlay(true);
            }
            player = PlayerFactory.create(isTexture ? textureSurfaceView : surfaceView, this, previewType);
            player.startPosition = 0;
            // Each of these options follows one SocUtils check on the device: UDP unless the
            // device is in compatibility mode, low latency, hardware decoding by phone model,
            // audio, live mode and stream type.
            player.udpMode = !SocUtils.isCompatibilityMode(device);
            player.lowLatency = SocUtils.isOtherDevice(device);
            player.keepAlive = true;
            player.hardwareDecode = SocUtils.isSpecialPhone();
            player.audioEnabled = SocUtils.hasAudio(device);
            player.setLiveMode(SocUtils.isLiveMode(device));
            // The cache-range and bitrate setup that follows casts to BufferedPlayer, so every
            // player the factory builds for a non-GL type must be one. The first matching device
            // check wins; a device matching none gets a cache range of 6 and 3 and keeps the
            // player's existing bitrate.
            player.streamType = SocUtils.getStreamType(device);
            // cache frames and bitrate depend on the stream the device delivers
            if (SocUtils.supports60fps(device)) {
                ((BufferedPlayer) player).setCacheRange(8, 4);
                ((BufferedPlayer) player).setBitrate(1500000);
            } else if (SocUtils.isLargeBufferPreview(device)) {
                ((BufferedPlayer) player).setCacheRange(24, 6);
                ((BufferedPlayer) player).setBitrate(2000000);
                player.keepAlive = true;
            } else if (device.devType == 8) {
                ((BufferedPlayer) player).setCacheRange(8, 4);
                ((BufferedPlayer) player).setBitrate(1500000);
                player.keepAlive = true;
            } else {
                ((BufferedPlayer) player).setCacheRange(6, 3);
            }
            // The decoder is shared through the LiveSession singleton only for devType 4, and only
            // when the factory returned a DecoderPlayer.
            if (player instanceof DecoderPlayer && device.devType == 4) {
                LiveSession.getInstance().decoder = ((DecoderPlayer) player).getDecoder();
            }
            // fastStart is only ever switched on here, for devices with the special model flag.
            if (SocUtils.isSpecialModelFlag(device)) {
                player.fastStart = true;
            }
        }
        // The presenter is created last so it receives the fully configured player; updateLayout
        // then hands it the media size through setPlayParams, which it skips while the presenter
        // is null.
        previewPresenter = new LivePlayerPresenter(this, player, this);
        updateLayout();
        // Taps anywhere on the surface layout go to toggleActionBar.
        surfaceLayout.setOnClickListener(view -> toggleActionBar(view));
    }

    public final void initViews() {
        mediaLayout = findViewById(R.id.rl_media_layout);
        surfaceLayout = findViewById(R.id.ll_surface_layout);
        mediaLoadingLayout = findViewById(R.id.rl_media_loading_layout);
        playErrInfo = findViewById(R.id.play_err_info);
        // The spinner shows without its text.
        MyLoadingView loadingView = findViewById(R.id.wait_progress);
        loadingView.setTextVisibility(View.GONE);

        surfaceView =   findViewById(R.id.surface_view);
        glSurfaceView = findViewById(R.id.gl_surface_view);
        textureSurfaceView = findViewById(R.id.texture_surface_view);
        // previewType is decided here rather than in initPreview; only the matching surface is
        // made visible and the other two keep their layout visibility.
        previewType = SocUtils.getNetworkType(device);
        if (8 == previewType) {
            glSurfaceView.setVisibility(View.VISIBLE);
            // GL path: an OpenGL ES 2 context with the ffmpegWrapper singleton as renderer;
            // GLSurfaceView needs the client version set before setRenderer.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(ffmpegWrapper.getInstance());
        } else if (12 == previewType || 10 == previewType) {
            textureSurfaceView.setVisibility(View.VISIBLE);
        } else {
            surfaceView.setVisibility(View.VISIBLE);
        }

        surfaceThumb =  findViewById(R.id.iv_surface_thumb);
        snapshotRecLayout = findViewById(R.id.iv_snapshot_rec_hor);

        resWarnText = findViewById(R.id.preview_res_warn_txt);
        // The resolution warning is visible in one app mode only.
        resWarnText.setVisibility((DalterexSDK.appMode == AppMode.fitcamx) ? View.VISIBLE :View.GONE);

        noSportPanelLayout = findViewById(R.id.no_sport_panel_layout);
        headLogo =       findViewById(R.id.iv_head_logo);
        sdcardFormatPrompt =       findViewById(R.id.tv_head_sdcard_format_promp);
        micVer =    findViewById(R.id.iv_mic_ver);
        micHor =    findViewById(R.id.iv_mic_hor);
        recordVer = findViewById(R.id.iv_record_ver);
        recordHor = findViewById(R.id.iv_record_hor);
        recordSport = findViewById(R.id.iv_record_sport);
        snapshotThumb = findViewById(R.id.iv_snapshot_thumb);
        switchCameraHor = findViewById(R.id.switch_camera_btn_hor);
        switchCameraVer = findViewById(R.id.switch_camera_btn_ver);

        device.params.getCamCount(device);
        mirrorLayoutVer = findViewById(R.id.preview_mirror_layout_ver);
        mirrorLayoutHor = findViewById(R.id.preview_mirror_layout_hor);
        // Mirror and microphone buttons get the same orientation rules as in updateLayout, applied
        // here once before the first layout pass.
        mirrorLayoutHor.setVisibility(SocUtils.supportsMirror(device) && isLandscape() ? View.VISIBLE : View.GONE);
        mirrorLayoutVer.setVisibility(SocUtils.supportsMirror(device) && !isLandscape() ?
                View.VISIBLE : View.GONE);

        micVer.setVisibility(isMicSupported() && !isLandscape() ? View.VISIBLE : View.GONE);
        micHor.setVisibility(isMicSupported() && isLandscape() ? View.VISIBLE : View.GONE);


        snapshotLayoutHor = findViewById(R.id.layout_snapshot_hor);
        snapshotProgressHor = findViewById(R.id.iv_snapshot_progress_hor);

        snapshotLayoutVer = findViewById(R.id.layout_snapshot_ver);
        snapshotProgressVer = findViewById(R.id.iv_snapshot_progress_ver);

        snapshotLayoutSport = findViewById(R.id.iv_snapshot_sport);
        snapshotProgressSport = findViewById(R.id.iv_snapshot_progress_sport);

        recProgressHor = findViewById(R.id.iv_rec_progress_hor);
        recProgressVer = findViewById(R.id.iv_rec_progress_ver);
        recProgressSport = findViewById(R.id.iv_rec_progress_sport);

        recordStatusLayout = findViewById(R.id.record_status_layout);
        recordNormalStatus = findViewById(R.id.iv_record_normal_status);
        recordSensorStatus = findViewById(R.id.iv_record_sensor_status);
        // The sensor-recording icon starts from recordInfo and is later switched by device event
        // 264450.
        recordSensorStatus.setVisibility(device.recordInfo.isSensorRecOn ? View.VISIBLE : View.GONE);

        recStatusUnrecord = findViewById(R.id.rec_status_unrecord);
        recStatusRecord = findViewById(R.id.rec_status_record);

        // Record controls depend on the per-device config from AppCore's configHelper; they are
        // only hidden here and never shown again by this class.
        if (!AppCore.getInstance().configHelper.getConfig(device).hasRecordFunction()) {
            findViewById(R.id.layout_rec_hor).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver_line).setVisibility(View.GONE);
        }

        actionBarHorLayout = findViewById(R.id.acitonbar_layout_hor);
        // Lock controls are set both ways from the config flag, together with their divider line.
        if (AppCore.getInstance().configHelper.getConfig(device).hasLockFunction) {
            findViewById(R.id.layout_video_lock_ver).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_rec_ver_line2).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_video_lock_hor).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_video_lock_ver).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver_line2).setVisibility(View.GONE);
            findViewById(R.id.layout_video_lock_hor).setVisibility(View.GONE);
        }
    }

    /**
     * Record icons plus the SD card warning; updateRecStatus refreshes only the icons.
     */
    public final void refreshRecUi() {
        refreshRecordIcons();
        refreshSdcardWarn();
    }

    public final void updateRecStatus() {
        Logger.warn(className, "--updateRecStatus--");
        refreshRecordIcons();
    }

    /**
     * Message 1 is not logged; message 2 is the delayed retry that onPlayerError posts 300 ms
     * after a failure.
     */
    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        if (msg.what != 1) {
            Logger.warn(className, "handleMsg:" + msg.what);
        }

        if (msg.what == 2) {
            // When isRetryAllowed permits, actionReady is cleared, a waiting dialog is shown for
            // up to 10 seconds, and the background step waits 1 second before restarting the live
            // preview.
            if (isRetryAllowed()) {
                Logger.warn(className, "retry toPlayLive");
                actionReady = false;
                loadingDialog = WaitingDialog.showWaiting(this,
                        getString(R.string.comm_wait_simple), true);
                loadingDialog.showForSeconds(10);
                new AsyncJob<Object, Boolean>("retry_toPlayLive") {
                    @Override
                    public Boolean doInBackground(Object arg) {
                        // The 1-second pause comes on top of the 300 ms message delay, so about
                        // 1.3 seconds pass between the error and the restart.
                        ThreadUtils.sleep(1000);
                        startPreviewLive();
                        return true;
                    }

                    @Override
                    public void onPostExecute(Boolean ret) {
                        if(isDestroyed() || isFinishing() )
                            return;
                        loadingDialog.dismiss();
                        actionReady = true;
                    }
                }.execute();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every orientation change re-runs the full layout pass, including the player size.
        updateLayout();
    }

    public final void updateLayout() {
        // dm supplies the screen size from which the media area is computed below.
        DisplayMetrics dm = PlayerUtil.getRealDisplayMetrics(this);

        findViewById(R.id.acitonbar_layout_hor).setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
        findViewById(R.id.acitonbar_layout_ver).setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
        snapshotRecLayout.setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
        mirrorLayoutHor.setVisibility(SocUtils.supportsMirror(device) && isLandscape() ? View.VISIBLE : View.GONE);
        mirrorLayoutVer.setVisibility(SocUtils.supportsMirror(device) && isPortrait() ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_orientation_ver).setVisibility( isLandscape() ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_orientation_hor).setVisibility( isLandscape() ?  View.VISIBLE : View.GONE);

        // The switch-camera buttons are only touched when the device reports more than one camera;
        // otherwise they keep their previous visibility.
        int count = device.params.getCamCount(device);
        if (count > 1) {
            switchCameraHor.setVisibility(isLandscape() || panelVisible? View.VISIBLE : View.GONE);
            switchCameraVer.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
        }

        findViewById(R.id.rl_ctrl_ver).setVisibility(isLandscape() ? View.GONE : View.VISIBLE);

        // The status bar is transparent in both orientations; the second argument is true only in
        // portrait.
        setStatusBarStyle(Color.TRANSPARENT, isPortrait());

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) recordStatusLayout.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) snapshotThumb.getLayoutParams();
        // Portrait media area is 16:9 on the shorter screen side: on a 1080x2340 screen, width is
        // 1080 and height is 1080*9/16 = 607 after integer division.
        if (isPortrait()) {
            if(headLogoLayout != null )headLogoLayout.setVisibility(View.VISIBLE);
            int maxValue = Math.min(dm.widthPixels, dm.heightPixels);
            lp.width = maxValue;
            lp.height = maxValue * 9 / 16;

            layoutParams1.topMargin = layoutParams1.leftMargin =
                    getResources().getDimensionPixelSize(R.dimen.dp_8);

            layoutParams2.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_80);
            micVer.setVisibility(isMicSupported() ? View.VISIBLE : View.GONE);
            micHor.setVisibility(panelVisible && isMicSupported() ? View.VISIBLE : View.GONE);
            sportPanel.setVisibility(panelVisible ? View.VISIBLE : View.GONE);
        } else {
            if(headLogoLayout != null )headLogoLayout.setVisibility(View.GONE);

            lp.width = Math.max(dm.widthPixels, dm.heightPixels);
            lp.height = Math.min(dm.widthPixels, dm.heightPixels);

            layoutParams1.leftMargin =
                    getResources().getDimensionPixelSize(R.dimen.dp_48);
            layoutParams1.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_38);

            layoutParams2.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_20);
            micVer.setVisibility(View.GONE);
            sportPanel.setVisibility(View.GONE);

            // Every switch to landscape starts with the bar hidden, which goes through
            // showActionBar(false) and so also calls setFullScreen(false).
            actionBarVisible = false;
            showActionBar(actionBarVisible);
        }
        // The layout params are changed in place and then set again, so the views are laid out
        // with the new sizes and margins.
        mediaLayout.setLayoutParams(lp);
        recordStatusLayout.setLayoutParams(layoutParams1);
        snapshotThumb.setLayoutParams(layoutParams2);
        // When a presenter exists it gets the new media size and orientation so playback matches
        // the resized area.
        if (previewPresenter != null) {
            previewPresenter.setPlayParams(lp.width, lp.height, isPortrait());
        }
        // Record icons, the SD warning, battery rows and the album hint all depend on orientation,
        // so they are refreshed at the end of every layout pass.
        refreshRecUi();

        refreshBattery();
        showAlbumGuide();
    }

    public final void refreshRecordIcons() {
        // Starts from the idle indicator and switches to the recording indicator only while
        // recordInfo.isStarted is true.
        recStatusRecord.setVisibility(View.GONE);
        recStatusUnrecord.setVisibility(View.VISIBLE);
        if (device.recordInfo.isStarted) {
            recStatusRecord.setVisibility(View.VISIBLE);
            recStatusUnrecord.setVisibility(View.GONE);
            // Stopping before starting restarts the frame animation from its first frame; the
            // record status drawable must be an AnimationDrawable or this cast throws.
            AnimationDrawable mask = (AnimationDrawable) recordNormalStatus.getDrawable();
            mask.stop();
            mask.start();
        }
        // The header shows either the logo or the periodic-format prompt, never both.
        headLogo.setVisibility(isSdcardAutoFormat()  ?  View.GONE : View.VISIBLE);
        sdcardFormatPrompt.setVisibility(isSdcardAutoFormat()  ? View.VISIBLE : View.GONE);

        recordVer.setImageDrawable(
                getDrawable(device.recordInfo.isStarted ?
                        R.drawable.camer_ic_video_02:
                        R.drawable.camer_ic_novideo_02));

        recordHor.setImageDrawable(
                getDrawable( device.recordInfo.isStarted ?
                        R.drawable.camer_ic_novideo_03:
                        R.drawable.camer_ic_novideo_04));
            // The horizontal record icon is fully opaque (255) while recording and about half
            // transparent (127) otherwise.
            recordHor.setImageAlpha(device.recordInfo.isStarted ? 255 : 127);

        recordSport.setImageDrawable(getDrawable( device.recordInfo.isStarted?
                R.drawable.camer_icon_video_01 : R.drawable.camer_ic_novideo_01));
    }

    /**
     * True only when periodic formatting is enabled and sdcardState is 0; the header then shows
     * the format prompt instead of the logo.
     */
    public final boolean isSdcardAutoFormat(){
        return device.status.formatRegularly && device.status.sdcardState ==0;
    }

    public final void showAlbumGuide() {
        // Shown only in portrait while the stored flag is still true, which is also its default.
        // The hint bobs between -5 and +5 px: CycleInterpolator(6) repeats the translation six
        // times over 6000 ms, one cycle per second, and the same 6000 ms later the hint is
        // dismissed and the flag cleared.
        if (isPortrait() && DatabaseInitializer.getBoolean("need_guide_into_camera_album_tagboolean", true)) {
            Animation zoomOut = new TranslateAnimation(0, 0, -5, 5);
            zoomOut.setInterpolator(new CycleInterpolator(6));
            zoomOut.setDuration(6000);
            findViewById(R.id.ll_album_guide).setAnimation(zoomOut);
            findViewById(R.id.ll_album_guide).setVisibility(View.VISIBLE);
            // Each portrait layout pass while the flag is true schedules another dismissal;
            // repeating it is harmless because it only stores false and hides the view.
            postDelayed2(new Runnable() {
                @Override
                public void run() {
                    onActionGuideAlbum(findViewById(R.id.ll_album_guide));
                }
            }, 6000);
        } else {
            findViewById(R.id.ll_album_guide).setVisibility(View.GONE);
        }

    }

    public final void refreshBattery() {
        // Battery rows need a non-negative battery status and are hidden in three of the app modes
        // regardless of status.
        if (device.status.getBatteryStatus() >= 0 && !OemUtils.isAppMode(AppMode.mufuvideo, AppMode.gomotoplus, AppMode.gomoto)) {
            findViewById(R.id.ll_battery_layout_ver).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_battery_layout_hor).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_battery_layout_ver).setVisibility(View.GONE);
            findViewById(R.id.ll_battery_layout_hor).setVisibility(View.GONE);
        }
        TextView batteryTipsV = findViewById(R.id.tv_camera_battery_ver);
        TextView batteryTipsH = findViewById(R.id.tv_camera_battery_hor);
        TextView batteryLevelV = findViewById(R.id.tv_camera_battery_value_ver);
        TextView batteryLevelH = findViewById(R.id.tv_camera_battery_value_hor);
        ImageView iv_camera_battery_ver = findViewById(R.id.iv_camera_battery_ver);
        ImageView iv_camera_battery_hor = findViewById(R.id.iv_camera_battery_hor);

        batteryTipsV.setText(R.string.setting_table_name_battery);
        batteryTipsH.setText(R.string.setting_table_name_battery);
        // The percentage text is only rewritten when capacity is above 0; otherwise it keeps
        // whatever text it showed before.
        if (device.status.batteryCapactiy > 0 ) {
            batteryLevelV.setText(device.status.batteryCapactiy + "%");
            batteryLevelH.setText(device.status.batteryCapactiy + "%");
        }

        batteryLevelV.setVisibility(View.VISIBLE);
        batteryLevelH.setVisibility(View.VISIBLE);
        // Status values 0 to 4 and 8 change only the icons, 5 also changes the texts, and any
        // other value leaves the previous icon in place.
        switch (device.status.getBatteryStatus()) {
            case 0:
                iv_camera_battery_ver.setImageResource(R.drawable.battery_full_gray);
                iv_camera_battery_hor.setImageResource(R.drawable.battery_full_white);
                break;
            case 1:
                iv_camera_battery_ver.setImageResource(R.drawable.battery_med_gray);
                iv_camera_battery_hor.setImageResource(R.drawable.battery_med_white);
                break;
            case 2:
                iv_camera_battery_ver.setImageResource(R.drawable.battery_low_gray);
                iv_camera_battery_hor.setImageResource(R.drawable.battery_low_white);
                break;
            case 3:
                iv_camera_battery_ver.setImageResource(R.drawable.battery_empty_gray);
                iv_camera_battery_hor.setImageResource(R.drawable.battery_empty_white);
                break;
            case 4:
                iv_camera_battery_ver.setImageResource(R.drawable.battery_exhausted_red);
                iv_camera_battery_hor.setImageResource(R.drawable.battery_exhausted_red);
                break;
            // Charging hides the percentage text. Every other status shows it again, since it is
            // made visible before the switch.
            case 5: // charging
                iv_camera_battery_ver.setImageResource(R.drawable.battery_charge_green);
                iv_camera_battery_hor.setImageResource(R.drawable.battery_charge_green);
                batteryTipsV.setText(R.string.setting_table_name_battery_charging);
                batteryTipsH.setText(R.string.setting_table_name_battery_charging);
                batteryLevelV.setVisibility(View.GONE);
                batteryLevelH.setVisibility(View.GONE);
                break;
            case 8:
                iv_camera_battery_ver.setImageResource(R.drawable.battery_high_gray);
                iv_camera_battery_hor.setImageResource(R.drawable.battery_high_white);
                break;
            default:
                break;
        }

        // The sport panel receives the raw batteryStatus and isCharging fields rather than
        // getBatteryStatus(), plus the second battery and the emergency cycle-recording warning.
        sportPanel.setBatteryLevel(device.status.batteryStatus,device.status.isCharging);
        sportPanel.setBattery2Level(device.status.battery2Status);
        sportPanel.setRecCycleWarning(device.status.emerCycleRec);
    }

    @Override
    public VideoPlayer getPlayer() {
        return null;
    }

    /**
     * Stops the preview and any running recording before the album opens. uiHistoryStatus keeps
     * whether recording was on (1) or off (0), which also blocks the album, settings, microphone
     * and record handlers until it is -1 again. index true means an album button was used, false
     * the snapshot thumbnail.
     */
    public final void gotoAlbum(final boolean index, final boolean hasMultiStorage, final int sdIndex) {
        actionReady = false;
        cameraService.isPreviewRunning = true;
        device.recordInfo.uiHistoryStatus = device.recordInfo.isStarted ? 1 : 0;
        new AsyncJob<Object, Object>() {
            boolean            recordStopped = false, previewStopped = false;

            @Override
            public Object doInBackground(Object arg) {
                Logger.warn(className, "into album stop preview first.");
                stopPreview();
                previewStopped = true;
                // ret starts at 0, so a run that sends no command counts as success.
                int ret = 0;
                if (device.recordInfo.isStarted) {
                    // The stop-record code only decides recordStopped; the storage selection below
                    // overwrites ret when it runs.
                    ret = cameraService.cmdSender.setMediaRecordStatus(device, false).code;
                    if (ret == 0)
                        recordStopped = true;
                }
                // Storage is selected only for an album button on a device with several storages,
                // and the command targets cameraService.curConnectedDevice rather than device.
                if (index && hasMultiStorage) {
                    ret = cameraService.cmdSender.setSelectSdCard(
                            cameraService.curConnectedDevice, sdIndex).code;
                    // A -13 reply undoes the earlier steps: recording is turned back on if it was
                    // stopped here, and the preview is restarted.
                    if (ret == -13) {
                        if (recordStopped) {
                            cameraService.cmdSender.setMediaRecordStatus(device, true);
                            device.recordInfo.uiHistoryStatus = -1;
                        }
                        if (previewStopped) {
                            startPreviewLive();
                        }
                    }
                }
                // The int code travels as an Object result and is unboxed in onPostExecute.
                return ret;
            }

            @Override
            public void onPostExecute(Object apiResponse) {
                if(isDestroyed() || isFinishing() )
                    return;
                int ret = (Integer) apiResponse;

                // -13 shows the storage error and stays on this screen with the gate reopened; any
                // other code, including a failed stop-record command, goes on to the album.
                if (ret == -13) {
                    showError(getString(R.string.storage_con_dev_sdcard_format_unplugin));
                    device.recordInfo.uiHistoryStatus = -1;
                } else {
                    // From the snapshot thumbnail: when it carries a file tag, the download screen
                    // opens for that one file labelled with the just-now text; with no tag the
                    // album opens on tab 1.
                    if (!index) {
                        AlbumService albumService = (AlbumService) DalterexSDK.getModule(AlbumService.class);
                        if (snapshotThumb.getTag() != null) {
                            RemoteFile file = (RemoteFile) snapshotThumb.getTag();
                            file.datetime = CameraPreviewActivity.this.getString(R.string.just_now);

                            // The shared temporary list is replaced by a one-element list holding
                            // this file; the Intent itself carries only an empty bundle.
                            albumService.remoteResService.tmpDownFileList.clear();
                            albumService.remoteResService.tmpDownFileList.add(file);

                            Intent intent = new Intent(CameraPreviewActivity.this, FileDownloadActivity.class);
                            Bundle bundle = new Bundle();
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(CameraPreviewActivity.this, CameraAlbumActivity.class);
                            intent.putExtra("index_tab", 1);
                            startActivity(intent);
                        }
                    } else {
                        // An album button always opens tab 0.
                        Intent intent = new Intent(CameraPreviewActivity.this, CameraAlbumActivity.class);
                        intent.putExtra("index_tab", 0);
                        startActivity(intent);
                    }
                    if (recordStopped) {
                        showError(R.string.comm_msg_rec_off_success);
                    }
                }
                // The dialog is the one created in onPreExecute; it and actionReady are left
                // untouched if the activity is gone by now.
                loadingDialog.dismiss();
                actionReady = true;
            }

            @Override
            public void onPreExecute() {
                // Waiting dialog shown for up to 10 seconds while the preview and recording are
                // being stopped.
                loadingDialog = WaitingDialog.showWaiting(CameraPreviewActivity.this, getString(R.string.comm_wait_simple), true);
                loadingDialog.showForSeconds(10);
            }
        }.execute();
    }

    /**
     * Passing snapshotThumb makes index false in onActionGotoAlbum, so the thumbnail path is
     * taken; the thumbnail is hidden right away.
     */
    public void onActionSnapshotThumb(View view) {
        onActionGotoAlbum(snapshotThumb);
        snapshotThumb.setVisibility(View.GONE);
    }

    public void onActionGotoAlbum(View view) {
        // Runs only when no action is in progress and no album or settings visit is pending;
        // otherwise the wait message is shown.
        if (actionReady && device.recordInfo.uiHistoryStatus == -1) {
            // A bad SD card only shows a warning, except in one app mode where it also stops the
            // navigation.
            if (device.status.sdcardState != DeviceStatus.SDCARD_INIT_OK) {
                showError(R.string.comm_lable_sdcard_error);
                if (DalterexSDK.appMode == AppMode.papago)
                    return;
            }
            if (findViewById(R.id.ll_album_guide).getVisibility() == View.VISIBLE) {
                onActionGuideAlbum(null);
            }
            boolean isMulti = device.params.hasMultiStorage();
            // Any view except the snapshot thumbnail counts as an album button.
            final boolean index = view != snapshotThumb;
            // Album buttons on multi-storage devices first ask which storage to use; the choice
            // continues in onSelectStorage.
            if (index && isMulti) {
                BottomSelectDialog dialog = new BottomSelectDialog(
                    this,
                    (d,data,position) -> onSelectStorage(d,data,position)
                , -1, device.params.sdcardLabels);
                dialog.showForActivity();
            } else {
                // In this branch index and storage are never both true, so gotoAlbum skips the
                // storage selection and the -1 index is never sent.
                final boolean storage = isMulti;
                gotoAlbum(index, storage, -1);
            }
        } else {
            showError(R.string.comm_wait_simple);
        }
    }

    public void onActionGotoSetting(View view) {
        // Same gates as the album path; uiHistoryStatus records the recording state before the
        // screen is left.
        if (actionReady && device.recordInfo.uiHistoryStatus == -1) {
            actionReady = false;
            device.recordInfo.uiHistoryStatus = device.recordInfo.isStarted ? 1 : 0;
            loadingDialog = WaitingDialog.showWaiting(CameraPreviewActivity.this,
                    getString(R.string.comm_wait_simple), true);
            loadingDialog.showForSeconds(10);

            new AsyncJob<Object, Boolean>("stop_preview_setting") {
                boolean recordStopped = false;

                @Override
                public Boolean doInBackground(Object arg) {
                    Logger.warn(className, "into setting stop preview first.");
                    stopPreview();
                    if (device.recordInfo.isStarted) {
                        ApiResponse res = cameraService.cmdSender.setMediaRecordStatus(device, false);
                        if (res.code == 0)
                            recordStopped = true;
                    }
                    // Devices on the HTTP API are put into work mode 1, the mode onActionRecord
                    // requires, unless they are already in it.
                    if (HisiUtils.isHttpApi(device)) {
                        if (cameraService.curWorkMode != 1) {
                            cameraService.swithchWorkMode(device, 1);
                        }
                    }
                    // The result is always true, so opening settings does not depend on how the
                    // commands went.
                    return true;
                }

                @Override
                public void onPostExecute(Boolean ret) {
                    if(isDestroyed() || isFinishing() )
                        return;
                    loadingDialog.dismiss();
                    // The recording-stopped toast appears only when the stop command returned 0.
                    if (recordStopped) {
                        AppSetup.showToast(R.string.comm_msg_rec_off_success);
                    }
                    if(ret )
                        startActivity(new Intent(CameraPreviewActivity.this, CameraSettingActivity.class));
                    else
                        showError(R.string.comm_msg_set_failed);
                    actionReady = true;
                }
            }.execute();
        } else {
            showError(R.string.comm_wait_simple);
        }
    }

    /**
     * The button id picks the mode string: the iv_v_mirror buttons send "10", the iv_h_mirror
     * buttons "01", and any other view "11"; setMirror forwards it unchanged.
     */
    public void onActionMirror(View view) {
        if (device != null) {
            String mode = "";
            if(view.getId() == R.id.iv_v_mirror_ver|| view.getId() == R.id.iv_v_mirror_hor){
                mode = "10";
            }else if(view.getId() == R.id.iv_h_mirror_ver|| view.getId() == R.id.iv_h_mirror_hor){
                mode = "01";
            }else {
                mode = "11";
            }
            setMirror(mode);
        } else {
            player.release();
        }
    }

    public void onActionOrientation(View view) {
        // Toggles the orientation lock: landscape goes back to portrait and portrait switches to
        // landscape.
        if (isLandscape()) {
            reapplyPortraitLock();
        } else {
            reapplyLandscapeLock();
        }
    }

    public void onActionLockVideo(View view) {
        // Locking needs a working SD card, with a separate message when it needs formatting, and a
        // running recording; without a recording the method returns silently and leaves
        // actionReady as it was.
        if (!device.status.isSDCanWork()) {
            if (device.status.isSDExpNeedFormat()) {
                showError(R.string.comm_lable_sdcard_exp);
            } else {
                showError(R.string.comm_lable_sdcard_error);
            }
            return;
        }
        if (!device.recordInfo.isStarted)
            return;
        if (actionReady) {
            actionReady = false;
            new AsyncJob<Object, ApiResponse>() {
                @Override
                public ApiResponse doInBackground(Object arg) {
                    return cameraService.cmdSender.setLockVideo(device);
                }

                @Override
                public void onPostExecute(ApiResponse apiResponse) {
                    // actionReady is restored before the alive check, unlike most jobs here, so it
                    // is set again even when the activity is finishing.
                    actionReady = true;
                    if(isDestroyed() || isFinishing() )
                        return;
                    // Code 0 means the lock succeeded; every other code shows the failure message.
                    if (apiResponse.code == 0) {
                        showError(R.string.comm_msg_video_lock_success);
                    } else {
                        showError(R.string.comm_msg_video_lock_failed);
                    }
                }
            }.execute();
        } else {
            showError(R.string.comm_wait_simple);
        }
    }

    public synchronized void onActionMicSwitch(View view) {
        // Runs only when no action is in progress and no album or settings visit is pending.
        if (actionReady && device.recordInfo.uiHistoryStatus == -1) {
            final boolean reloadPreview;
            // devType decides whether the stream is torn down: 7 needs CameraCommands.curMode 0
            // and keeps the stream, 1 and 4 stop and restart it, and all other types keep it.
            if (device.devType == 7) {
                if (CameraCommands.curMode != 0) {
                    showError(R.string.mic_need_switch_to_rec);
                    return;
                }
                reloadPreview = false;
            } else if (device.devType == 1 || device.devType == 4) {
                reloadPreview = true;
            } else {
                reloadPreview = false;
            }
            actionReady = false;
            // The current frame, or the cached one when none is available, becomes the still shown
            // while the stream reloads; a fresh frame also refreshes the cache.
            Bitmap bitmap = previewPresenter.getCurrentFrame();
            if (bitmap == null) {
                bitmap = cameraService.cachePriviewBitmap;
            } else {
                cameraService.updatePreviewCachedBitmap(bitmap);
            }
            if (reloadPreview) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    surfaceThumb.setVisibility(View.VISIBLE);
                    surfaceThumb.setImageBitmap(bitmap);
                }
                mediaLoadingLayout.setVisibility(View.VISIBLE);
            }
            // Captured on the UI thread before the job, so the background step can put recording
            // back into the state it had at the tap.
            final boolean wasRecording = device.recordInfo.isStarted;
            // show the target state right away, restored on failure
            micVer.setImageDrawable(
                    getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_off : R.drawable.mic_on));
            micHor.setImageDrawable(
                    getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_off_w : R.drawable.mic_on_w));

            // Runs 1 second after onPostExecute. Both branches read voiceMicrophone again: the
            // success message names the state it now holds, and the failure branch sets the icons
            // that match it, undoing the icons set before the job.
            new AsyncJob<Object, ApiResponse>("switchMic") {
                private void showMicResult(ApiResponse response) {
                    // Lowering both flags lets device microphone and record events update the
                    // screen again.
                    actionReady = true;
                    micSwitchingOn = false;
                    micSwitchingOff = false;
                    if (response.isSuccess()) {
                        showError(device.params.voiceMicrophone == 1 ?
                                R.string.comm_msg_mic_on_success : R.string.comm_msg_mic_off_success);
                    } else {
                        micVer.setImageDrawable(
                                getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on : R.drawable.mic_off));
                        micHor.setImageDrawable(
                                getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on_w : R.drawable.mic_off_w));
                        showError(R.string.comm_msg_set_failed);
                    }
                }

                @Override
                public ApiResponse doInBackground(Object arg) {
                    // Raised here rather than at the tap, so events arriving before the background
                    // step starts are still handled.
                    micSwitchingOn = true;
                    micSwitchingOff = true;
                    // A running recording is stopped before the microphone change, except for
                    // devType 9, four of the app modes, and devType 3 in one more app mode.
                    if (wasRecording && device.devType != 9
                            && DalterexSDK.appMode != AppMode.hpmizhi
                            && DalterexSDK.appMode != AppMode.mufuvideo
                            && DalterexSDK.appMode != AppMode.gomotoplus
                            && DalterexSDK.appMode != AppMode.gomoto
                            && (DalterexSDK.appMode != AppMode.papago || device.devType != 3)) {
                        cameraService.cmdSender.setMediaRecordStatus(device, false);
                    }
                    // Devices that reload the preview stop the player and wait 500 ms before the
                    // microphone command.
                    if (reloadPreview) {
                        previewPresenter.stopPlayerSync();
                        ThreadUtils.sleep(500);
                    }
                    // One app mode adds a 200 ms pause before the command.
                    if (DalterexSDK.appMode == AppMode.papago) {
                        Logger.warn(className, "papago before set mic, sleep 100ms.");
                        ThreadUtils.sleep(200);
                    }
                    // The request asks for the opposite of the current value: on when
                    // voiceMicrophone is not 1, off when it is 1.
                    ApiResponse response = cameraService.cmdSender.setVoiceMicrophone(device,
                            device.params.voiceMicrophone != 1);
                    // If the recording state no longer matches the one captured at the tap, it is
                    // set back, whether it was stopped above or changed some other way.
                    if (wasRecording != device.recordInfo.isStarted) {
                        cameraService.cmdSender.setMediaRecordStatus(device, wasRecording);
                    }
                    return response;
                }

                @Override
                public void onPostExecute(ApiResponse response) {
                    if(isDestroyed() || isFinishing() )
                        return;
                    // The stream is restarted right away; the result toast and icon correction
                    // wait another second.
                    if (reloadPreview) {
                        previewPresenter.startPlayLive(device);
                    }
                    postDelayed2(() -> showMicResult(response), 1000);
                }
            }.execute();
        } else {
            showError(R.string.comm_wait_simple);
        }
    }

    public final boolean isMicSupported() {
        // False while voiceMicrophone is -1, which onResume treats as unknown and asks the device
        // about; five app modes hide the microphone regardless.
        return device.params.voiceMicrophone != -1
                && DalterexSDK.appMode != AppMode.honourrobot
                && DalterexSDK.appMode != AppMode.hpmizhi
                && DalterexSDK.appMode != AppMode.mufuvideo
                && DalterexSDK.appMode != AppMode.gomotoplus
                && DalterexSDK.appMode != AppMode.gomoto;
    }

    public final void takeSnapshot(final View view) {
        // Thumbnail source: the current frame, or the cached preview bitmap when none is
        // available; the cache is refreshed only while no thumbnail is on screen.
        Bitmap bitmap = previewPresenter.getCurrentFrame();
        if (bitmap == null) {
            bitmap = cameraService.cachePriviewBitmap;
        } else if (snapshotThumb.getVisibility() == View.GONE) {
            cameraService.updatePreviewCachedBitmap(bitmap);
        }
        // On SD card trouble the error is shown and actionReady restored here, because
        // onActionSnapshot cleared it before calling in.
        if (!device.status.isSDCanWork()) {
            if (!device.status.isSDCanWork()) {
                if (device.status.isSDExpNeedFormat()) {
                    showError(R.string.comm_lable_sdcard_exp);
                } else {
                    showError(R.string.comm_lable_sdcard_error);
                }
            }
            actionReady = true;
            return;
        }
        // Only the spinner belonging to the tapped button, horizontal, vertical or sport, starts
        // turning.
        if (view.getId() == R.id.iv_snapshot_hor) {
            Animation rotate = AnimationUtils.loadAnimation(CameraPreviewActivity.this, R.anim.rotate_forever);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotate.setInterpolator(interpolator);
            snapshotProgressHor.setAnimation(rotate);
            snapshotProgressHor.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_snapshot_ver) {
            Animation rotate = AnimationUtils.loadAnimation(CameraPreviewActivity.this, R.anim.rotate_forever);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotate.setInterpolator(interpolator);
            snapshotProgressVer.setAnimation(rotate);
            snapshotProgressVer.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_snapshot_sport) {
            Animation rotate = AnimationUtils.loadAnimation(CameraPreviewActivity.this, R.anim.rotate_forever);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotate.setInterpolator(interpolator);
            snapshotProgressSport.setAnimation(rotate);
            snapshotProgressSport.setVisibility(View.VISIBLE);
        }
        // devApiType 1 devices that are not recording get a notice with the snapshot, but the
        // snapshot still goes ahead.
        if (!device.recordInfo.isStarted && device.devApiType == 1) {
            showError(R.string.comm_msg_rec_when_snapshot);
        }
        // The shutter sound plays before the device command is sent.
        playSnapshotSound();
        final Bitmap snapshot = bitmap;
        new AsyncJob<Object, ApiResponse>() {
            @Override
            public ApiResponse doInBackground(Object arg) {
                // The takePhoto result is held back by a fixed 1.5-second wait before the spinner
                // stops.
                ApiResponse ret = cameraService.takePhoto(device);
                ThreadUtils.sleep(1500);
                return ret;
            }

            @Override
            public void onPostExecute(ApiResponse apiResponse) {
                if(isDestroyed() || isFinishing() )
                    return;
                // Any view other than the horizontal and vertical buttons stops the sport spinner.
                if (view.getId() == R.id.iv_snapshot_hor) {
                    snapshotProgressHor.clearAnimation();
                    snapshotProgressHor.setVisibility(View.GONE);
                } else if (view.getId() == R.id.iv_snapshot_ver) {
                    snapshotProgressVer.clearAnimation();
                    snapshotProgressVer.setVisibility(View.GONE);
                } else {
                    snapshotProgressSport.clearAnimation();
                    snapshotProgressSport.setVisibility(View.GONE);
                }

                if (apiResponse.code == 0) {
                    showError(R.string.comm_msg_snapshot_success);
                    // A usable frame is loaded INVISIBLE and tagged true so showSnapshotThumb
                    // animates it; a missing or recycled frame is tagged false and the animation
                    // is skipped.
                    if (snapshot != null && !snapshot.isRecycled()) {
                        snapshotThumb.setVisibility(View.INVISIBLE);
                        snapshotThumb.setImageBitmap(snapshot);
                        snapshotThumb.setTag(true);
                    } else {
                        snapshotThumb.setTag(false);
                    }
                    // A RemoteFile result becomes the thumbnail's tag, which later lets a tap open
                    // that file.
                    if (apiResponse.result instanceof RemoteFile)
                        showSnapshotThumb((RemoteFile) apiResponse.result);
                    else
                        showSnapshotThumb(null);
                    // HTTP-API and devApiType 5 devices refresh the record controls after a
                    // snapshot.
                    if (HisiUtils.isHttpApi(device) || device.devApiType == 5) {
                        refreshRecUi();
                    }
                } else {
                    snapshotThumb.setVisibility(View.GONE);
                    // Failures are announced only for devApiType 2; other devices just hide the
                    // thumbnail.
                    if (device.devApiType == 2) {
                        showError(R.string.comm_msg_snapshot_failed);
                    }
                }
                actionReady = true;
            }
        }.execute();
    }

    public final void showSnapshotThumb(final RemoteFile remoteFile) {
        // takeSnapshot sets the tag to a Boolean right before calling here; only true starts the
        // animation.
        if (snapshotThumb.getTag() != null && (Boolean) snapshotThumb.getTag()) {
            AnimationSet ams = new AnimationSet(false);
            // Portrait animations last 350 ms and landscape ones 200 ms.
            ams.setDuration(isPortrait() ? 350 : 200);

            int animationW = snapshotThumb.getWidth();
            int animationH = snapshotThumb.getHeight();
            // If the thumbnail has not been measured yet, 88 by 49 dp are used as its size.
            if (animationW == 0 || animationH == 0) {
                animationW = ScreenUtils.dp2px(this, 88);
                animationH = ScreenUtils.dp2px(this, 49);
            }
            if (isPortrait()) {
                View titleBar = findViewById(R.id.acitonbar_layout_ver);
                // deltaY is the root height minus the surface and title bar heights, taken as a
                // fraction of the surface height; the thumbnail starts that many of its own
                // heights higher and slides down into place. Example: root 2000, surface 600 and
                // title 150 give deltaY 1250 and fromY of about 2.08.
                int deltaY = findViewById(R.id.root_view).getHeight() - surfaceLayout.getHeight() - titleBar.getHeight();
                float fromY = 1f * deltaY / surfaceLayout.getHeight();
                TranslateAnimation animation = new TranslateAnimation(
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, -fromY,
                        Animation.RELATIVE_TO_SELF, 0);

                ams.addAnimation(animation);
            }

            // The thumbnail starts scaled to cover the surface and shrinks to its own size around
            // its bottom-left corner; a 1080x607 surface and a 264x147 thumbnail give start
            // factors of about 4.09 and 4.13.
            float fromX = 1f * surfaceLayout.getWidth() / animationW;
            float fromY = 1f * surfaceLayout.getHeight() / animationH;
            ScaleAnimation animation = new ScaleAnimation(fromX, 1f, fromY, 1f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
            animation.setDuration(isPortrait() ? 350 : 200);
            ams.addAnimation(animation);

            ams.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            snapshotThumb.setVisibility(View.VISIBLE);
            // The file tag replaces the Boolean, so a tap on the thumbnail during the animation
            // window reaches the download path in gotoAlbum.
            snapshotThumb.setTag(remoteFile);
            snapshotThumb.setAnimation(ams);

            // After 3 seconds the thumbnail is hidden and its tag cleared, which ends the window
            // in which tapping it opens the file.
            new AsyncJob() {
                @Override
                public void onPostExecute(Object o) {
                    if(isDestroyed() || isFinishing() )
                        return;
                    snapshotThumb.setVisibility(View.GONE);
                    snapshotThumb.setTag(null);
                }

                @Override
                public Object doInBackground(Object arg) {
                    ThreadUtils.sleep(3000);
                    return null;
                }
            }.execute();
        }
    }

    public final void refreshCamSwitchButtons() {
        // Reloads every config value from the device in the background, then shows the switch
        // buttons if more than one camera is reported; the response itself is not checked.
        new AsyncJob<Object, ApiResponse>() {
            @Override
            public ApiResponse doInBackground(Object arg) {
                return ApiCaller.callApi(device, AbsApi.Config_All_Items_Value);
            }

            @Override
            public void onPostExecute(ApiResponse ret) {
                if(isDestroyed() || isFinishing() )
                    return;
                if (device.params.getCamCount(device) > 1) {
                    switchCameraHor.setVisibility(
                            isLandscape() || panelVisible? View.VISIBLE : View.GONE);
                    switchCameraVer.setVisibility(
                            isLandscape() ? View.GONE : View.VISIBLE);
                }
            }
        }.execute();
    }

    @Override
    public void onPlayerError(int what) {
        // Only error codes 1 and 2 are handled; any other code returns at once.
        if (what != 1 && what != 2) {
            return;
        }
        isLiving = false;
        // Errors one through five are retried; once retryCount has reached maxRetryCount the
        // loading view gives way to the error text and no further retry is scheduled.
        if (retryCount < maxRetryCount) {
            retryCount += 1;
        } else {
            mediaLoadingLayout.setVisibility(View.GONE);
            playErrInfo.setVisibility(View.VISIBLE);
            return;
        }

        boolean isUdp = false;
        if (device.devType == 7) {
            // alternate the preview transport on every retry
            if (CameraCommands.previewMode == 0) {
                CameraCommands.previewMode = 1;
            } else {
                CameraCommands.previewMode = 0;
            }
            // For devType 7 the preview mode flips on each retry, and the player's udpMode follows
            // it: true when previewMode is 1.
            isUdp = CameraCommands.previewMode == 1;
            player.udpMode = isUdp;
            Logger.debug(className, "onPlayerError.isUnsupport, change to udp:" + (CameraCommands.previewMode == 0));
        }
        // Message 2 is handled by onHandleMessage as the retry request.
        int msg = 2;

        Logger.debug(className, "onPlayerError: " + what
                + ", try count :" + retryCount + ", set isLiving :" + isLiving);
        switch (what) {
            case 1:
                cameraService.isPreviewRunning = false;
                handler.sendEmptyMessageDelayed(msg, 300);
                break;
            case 2:
                cameraService.isPreviewRunning = false;
                // Code 2 also turns live mode off before retrying; code 1 keeps it.
                player.setLiveMode(false);
                handler.sendEmptyMessageDelayed(msg, 300);
                break;
            default:
                mediaLoadingLayout.setVisibility(View.GONE);
                playErrInfo.setVisibility(View.VISIBLE);
                break;
        }
    }

    public final void refreshSdcardWarn() {
        boolean value = false;
        final TextView tvHor = findViewById(R.id.tv_sdcard_hor);
        final TextView tvVer = findViewById(R.id.tv_sdcard_ver);
        // The warning appears in the current orientation's text view whenever sdcardState is not
        // SDCARD_INIT_OK; the other orientation's view is passed false.
        value = device.status.sdcardState == DeviceStatus.SDCARD_INIT_OK;

        ImageLoader.apply(!value && isLandscape(), tvHor);
        ImageLoader.apply(!value && !isLandscape(), tvVer);
    }

    @Override
    public void onPlayerBuffering(int cache) {
        // Any buffering brings the loading layout back until the next output.
        mediaLoadingLayout.setVisibility(View.VISIBLE);
        Logger.debug(className, "onPlayerBuffering.cache: " + cache);
    }

    @Override
    public void onPlayerOutput() {
        // Decoded output ends the retry run and hides the loading views 200 ms later.
        retryCount = 0;
        Logger.debug(className, "onPlayerOutput...");
        postDelayed2(() -> hideLoadingViews(), 200);
    }

    @Override
    public void onPlayerEnd(String mediaURI) {
        Logger.debug(className, "onPlayerEnd.fileName: " + mediaURI);
    }

    public final void recordClick(final View view){
        // onActionRecord clears actionReady before calling here. It is set again right away on SD
        // card trouble, otherwise from a helper thread 1 second after the job's result is handled,
        // unless the activity is gone by then.
        if (!device.status.isSDCanWork()) {
            if (device.status.isSDExpNeedFormat()) {
                showError(R.string.comm_lable_sdcard_exp);
            } else {
                showError(R.string.comm_lable_sdcard_error);
            }
            actionReady = true;
            return;
        }
        if (view.getId() == R.id.iv_record_hor) {
            Animation rotate = AnimationUtils.loadAnimation(CameraPreviewActivity.this, R.anim.rotate_forever);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotate.setInterpolator(interpolator);
            recProgressHor.setAnimation(rotate);
            recProgressHor.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_record_ver) {
            Animation rotate = AnimationUtils.loadAnimation(CameraPreviewActivity.this, R.anim.rotate_forever);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotate.setInterpolator(interpolator);
            recProgressVer.setAnimation(rotate);
            recProgressVer.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_record_sport) {
            Animation rotate = AnimationUtils.loadAnimation(CameraPreviewActivity.this, R.anim.rotate_forever);
            LinearInterpolator interpolator = new LinearInterpolator();
            rotate.setInterpolator(interpolator);
            recProgressSport.setAnimation(rotate);
            recProgressSport.setVisibility(View.VISIBLE);
        }

        // devType 1 and 4 show the loading layout because the player may be stopped during the
        // command.
        if (device.devType == 1 || device.devType == 4) {
            mediaLoadingLayout.setVisibility(View.VISIBLE);
        }
        new AsyncJob() {
            boolean previewStopped = false;
            @Override
            public void onPostExecute(Object s) {
                if(isDestroyed() || isFinishing() )
                    return;
                // The player is restarted before the result is looked at, so it restarts even when
                // the command failed.
                if (previewStopped) {
                    previewPresenter.startPlayLive(device);
                }
                int code = ((ApiResponse) s).code;
                // On success the toast names the state recordInfo.isStarted holds now; three app
                // modes skip the toast, but every mode refreshes the record controls.
                if (code == 0) {
                    if (!OemUtils.isAppMode(AppMode.gomotoplus, AppMode.mufuvideo, AppMode.gomoto))
                       showError(
                        device.recordInfo.isStarted ? R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
                    refreshRecUi();
                } else if(code == 8199){
                    showError(R.string.comm_msg_rec_on_emr_failed);
                    if (device.devType == 1 || device.devType == 4)
                        mediaLoadingLayout.setVisibility(View.GONE);
                } else {
                    // For devType 7 a missing SD card reported by CameraCommands replaces the
                    // generic failure message.
                    if(device.devType == 7 && CameraCommands.isNoSdCard){
                        showError(R.string.comm_lable_sdcard_error);
                    }else {
                        showError(R.string.comm_msg_rec_on_failed);
                    }
                }
                if (view.getId() == R.id.iv_record_hor) {
                    recProgressHor.clearAnimation();
                    recProgressHor.setVisibility(View.GONE);
                } else if (view.getId() == R.id.iv_record_ver) {
                    recProgressVer.clearAnimation();
                    recProgressVer.setVisibility(View.GONE);
                } else {
                    recProgressSport.clearAnimation();
                    recProgressSport.setVisibility(View.GONE);
                }
                // actionReady comes back 1 second later from a separate thread, which spaces out
                // repeated record taps.
                new NamedThread("clean_isAllowedOptionMenu") {
                    @Override
                    public void vrun() {
                        ThreadUtils.sleep(1000);
                        actionReady = true;
                    }
                }.start();
            }

            @Override
            public Object doInBackground(Object arg) {
                ApiResponse apiResponse = null;
                // While sensor recording is on, no command is sent and 8199 is returned, except in
                // one app mode where the toggle goes ahead anyway.
                if (device.recordInfo.isSensorRecOn && DalterexSDK.appMode != AppMode.wuling) {
                    // normal recording is refused while sensor recording runs
                    apiResponse = new ApiResponse();
                    apiResponse.code = 8199;
                } else {
                    // devType 1, 4 and legacy recorders stop the player before the command;
                    // onPostExecute restarts it.
                    if (device.devType == 1 || device.devType == 4 || SocUtils.isLegacyRecorder(device)) {
                        previewPresenter.stopPlayerSync();
                        previewStopped = true;
                    }
                    // Requests the opposite of the current recording state.
                    apiResponse = cameraService.cmdSender.setMediaRecordStatus(device, !device.recordInfo.isStarted);
                    // devApiType 3 devices get an extra second before the result is handled.
                    if (device.devApiType == 3){
                        ThreadUtils.sleep(1000);
                    }
                }
                return apiResponse;
            }
        }.execute();
    }
    public synchronized void onActionRecord(final View view) {
        // Also refused while an album or settings visit is pending, shown by uiHistoryStatus other
        // than -1.
        if (!actionReady || (device.recordInfo.uiHistoryStatus != -1) ) {
            showError(R.string.comm_wait_simple);
            return;
        }

        actionReady = false;
        // HTTP-API and devType 7 devices must be in work mode 1 to record; otherwise the mode is
        // switched first and recordClick runs only if the switch succeeds.
        if ((HisiUtils.isHttpApi(device) || device.devType == 7)
                && cameraService.curWorkMode != 1) {
            switchWorkModeThen(() -> recordClick(view));
        } else {
            recordClick(view);
        }
    }

    public synchronized void onActionSnapshot(final View view) {
        // Unlike recording, snapshots do not check uiHistoryStatus.
        if (!actionReady) {
            showError(R.string.comm_wait_simple);
            return;
        }

        actionReady = false;
        // The same flow with work mode 0 before takeSnapshot.
        if ((HisiUtils.isHttpApi(device) || device.devType == 7)
                && cameraService.curWorkMode != 0) {
            switchWorkModeThen(() -> takeSnapshot(view));
        } else {
            takeSnapshot(view);
        }
    }

    public final void switchWorkModeThen(final Runnable runnable) {
        // When curWorkMode is 0 the dialog shows comm_msg_mode_rec_success, otherwise
        // comm_msg_mode_photo_success; after the switch the same two messages are picked again
        // from the new mode.
        loadingDialog = WaitingDialog.showWaiting(CameraPreviewActivity.this,
                getString(cameraService.curWorkMode == 0 ?
                        R.string.comm_msg_mode_rec_success
                        : R.string.comm_msg_mode_photo_success), true);
        loadingDialog.showForSeconds(10);

        // The SD card is checked after the dialog appears; on failure the dialog closes and
        // actionReady is restored, because the pending action will never run.
        if (!device.status.isSDCanWork()) {
            if (device.status.isSDExpNeedFormat()) {
                showError(R.string.comm_lable_sdcard_exp);
            } else {
                showError(R.string.comm_lable_sdcard_error);
            }
            loadingDialog.dismiss();
            actionReady = true;
            return;
        }

        new AsyncJob() {
            @Override
            public void onPostExecute(Object ret) {
                if(isDestroyed() || isFinishing() )
                    return;
                // devType 7 keeps its stream through the switch; other types stop it in the
                // background and restart it here whether or not the switch worked.
                if (device.devType != 7)
                    previewPresenter.startPlayLive(device);
                loadingDialog.dismiss();
                // On success the pending action runs and becomes responsible for restoring
                // actionReady; on failure it is restored here.
                if ((Boolean) ret) {
                    if (cameraService.curWorkMode == 0) {
                        showError(R.string.comm_msg_mode_photo_success);
                    } else {
                        showError(R.string.comm_msg_mode_rec_success);
                    }
                    runnable.run();
                } else {
                    actionReady = true;
                    showError(R.string.comm_msg_mode_switch_failed);
                }
            }

            @Override
            public Boolean doInBackground(Object arg) {
                if (device.devType != 7)
                    previewPresenter.stopPlayerSync();
                // Toggles between modes 0 and 1; the Boolean result decides which branch
                // onPostExecute takes.
                return cameraService.swithchWorkMode(device,
                        cameraService.curWorkMode == 0 ? 1 : 0);
            }
        }.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Player events stop reaching the presenter and the player is stopped with stopPlayerSync
        // on the UI thread; the loading layout is left visible for the next resume.
        EventHandler.getInstance().removeHandler(previewPresenter.handler);
        mediaLoadingLayout.setVisibility(View.VISIBLE);
        previewPresenter.stopPlayerSync();
        // Heartbeats pause only for devType 7, while GPS heartbeats pause for every device;
        // onResume undoes both.
        if (device.devType == 7) HeartbeatMgr.isPaused = true;
        HeartbeatMgr.isGpsPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Actions stay blocked until the background job below has restarted the preview.
        actionReady = false;

        HeartbeatMgr.isGpsPaused = false;

        // Re-attached before the preview restarts so player events reach the presenter again.
        EventHandler.getInstance().addHandler(previewPresenter.handler);

        ScreenUtils.keepScreenOn(this);
        // The last cached frame, if still usable, covers the surface until the stream delivers
        // output.
        Bitmap lastImage = cameraService.cachePriviewBitmap;
        if (lastImage != null && !lastImage.isRecycled()) {
            surfaceThumb.setVisibility(View.VISIBLE);
            surfaceThumb.setImageBitmap(lastImage);
        }

        loadingDialog = WaitingDialog.showWaiting(CameraPreviewActivity.this, getString(R.string.comm_wait_simple), true);
        loadingDialog.showForSeconds(10);

        new AsyncJob<Object, Boolean>("start_preview_iCatch") {
            // Captured when the job is created: a voiceMicrophone of -1 means the microphone state
            // is still unknown and should be asked for.
            private boolean micAutoDetect=(device.params.voiceMicrophone==-1);

            @Override
            public Boolean doInBackground(Object arg) {
                Logger.warn(className, "start preview first.");

                // The first resume logs on and, when needed, queries the microphone state before
                // the preview starts.
                if (needsLogon) {
                    cameraService.cmdSender.logon(device);
                    if (micAutoDetect) {
                        cameraService.deviceRouter.queryMicStatus(device);
                    }
                }
                startPreviewLive();

                return true;
            }

            @Override
            public void onPostExecute(Boolean ret) {
                if(isDestroyed() || isFinishing() )
                    return;
                needsLogon = false;
                loadingDialog.dismiss();
                actionReady = true;
                // Once the state is known the microphone icons and the vertical button are updated
                // again.
                if (micAutoDetect) {
                    micVer.setImageDrawable(
                            getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on : R.drawable.mic_off));
                    micHor.setImageDrawable(
                            getDrawable(device.params.voiceMicrophone == 1 ? R.drawable.mic_on_w : R.drawable.mic_off_w));
                    micVer.setVisibility(!isMicSupported() || isLandscape() ? View.GONE : View.VISIBLE);
                }
            }
        }.execute();

        // Until then the screen is refreshed with the current values; the microphone icons are set
        // now and again after detection.
        refreshRecUi();

        micVer.setImageDrawable(
                getDrawable(device.params.voiceMicrophone ==1 ? R.drawable.mic_on : R.drawable.mic_off));
        micHor.setImageDrawable(
                getDrawable(device.params.voiceMicrophone ==1 ? R.drawable.mic_on_w : R.drawable.mic_off_w));

        if (device.devType == 7) HeartbeatMgr.isPaused = false;

        refreshCamSwitchButtons();
        sportPanel.setVisibility(panelVisible ? View.VISIBLE : View.GONE);
        noSportPanelLayout.setVisibility(panelVisible ? View.GONE : View.VISIBLE);
        // With the panel visible in portrait, the horizontal camera-switch and microphone buttons
        // are also shown.
        if (panelVisible && !isLandscape()) {
            switchCameraHor.setVisibility(device.params.getCamCount(device) > 1 ?
                    View.VISIBLE : View.GONE);
            micHor.setVisibility(isMicSupported() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape Back only returns to portrait. In portrait the preview is stopped and the
        // device logged out in the background, with a dialog lasting up to 10 seconds, before the
        // default Back handling runs.
        if (isLandscape()) {
            reapplyPortraitLock();
        } else {
            final WaitingDialog dialog = WaitingDialog.showWaiting(this,
                    getString(R.string.comm_wait_simple), true);
            dialog.showForSeconds(10);
            new AsyncJob<Object, Boolean>("stop_preview_icath") {
                @Override
                public Boolean doInBackground(Object arg) {
                    Logger.warn(className, "leave page stop preview first.");
                    stopPreview();
                    cameraService.cmdSender.logout(device);

                    return true;
                }

                @Override
                public void onPostExecute(Boolean ret) {
                    if(isDestroyed() || isFinishing() )
                        return;
                    dialog.dismiss();
                    CameraPreviewActivity.super.onBackPressed();
                    actionReady = true;
                }
            }.execute();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg<?> event) {
        // Runs on the main thread for every CameraEBusMsg; message ids are matched as plain
        // numbers.
        if(isDestroyed() || isFinishing() )
            return;
        switch (event.msgId) {
            case 263426: {
                finish();
            }
            break;
            case 264449: {
                // Record status is refreshed only while resumed and no microphone switch is in
                // progress.
                if (isActivityResumed() && !micSwitchingOn){
                    updateRecStatus();
                }
            }
            break;
            case 264450: {
                // param must be a non-null Boolean here, or the cast or the unboxing throws.
                Boolean isVisibility = (Boolean) event.param;
                recordSensorStatus.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
            }
            break;
            // Any of these three ids refreshes the battery rows.
            case 264452:
            case 264453:
            case 264454: {
                refreshBattery();
            }
            break;
            case 589830: {
                // Microphone status changes are shown only while resumed and not during this
                // screen's own switch.
                if (isActivityResumed()) {
                    if (! micSwitchingOff){
                        showError(device.params.voiceMicrophone ==1 ? R.string.comm_msg_mic_on_success : R.string.comm_msg_mic_off_success);
                        micVer.setImageDrawable(
                                getDrawable(device.params.voiceMicrophone ==1 ? R.drawable.mic_on : R.drawable.mic_off));
                        micHor.setImageDrawable(
                                getDrawable(device.params.voiceMicrophone ==1 ? R.drawable.mic_on_w : R.drawable.mic_off_w));
                    }
                }
            }
          break;
            case 589831:
                sportPanel.setVisibility(panelVisible ? View.VISIBLE : View.GONE);
                noSportPanelLayout.setVisibility(panelVisible ? View.GONE : View.VISIBLE);
                break;
            case 589832: {
                // SD warnings appear in the current orientation's view only, with the expired text
                // when formatting is needed and the general error text otherwise.
                if(device.status.isSDCanWork()){
                    findViewById(R.id.tv_sdcard_hor).setVisibility(View.GONE);
                    findViewById(R.id.tv_sdcard_ver).setVisibility(View.GONE);
                }else {
                    findViewById(R.id.tv_sdcard_hor).setVisibility(
                            isLandscape()? View.VISIBLE : View.GONE);
                    findViewById(R.id.tv_sdcard_ver).setVisibility(
                            isLandscape()? View.GONE : View.VISIBLE);
                    if (device.status.isSDExpNeedFormat()) {
                        ((TextView) findViewById(R.id.tv_sdcard_hor)).setText(
                                getString(R.string.comm_lable_sdcard_exp));
                        ((TextView) findViewById(R.id.tv_sdcard_ver)).setText(
                                getString(R.string.comm_lable_sdcard_exp));
                    } else {
                        ((TextView) findViewById(R.id.tv_sdcard_hor)).setText(
                                getString(R.string.comm_lable_sdcard_error));
                        ((TextView) findViewById(R.id.tv_sdcard_ver)).setText(
                                getString(R.string.comm_lable_sdcard_error));
                    }
                }
                headLogo.setVisibility(isSdcardAutoFormat()  ?  View.GONE : View.VISIBLE);
                sdcardFormatPrompt.setVisibility(isSdcardAutoFormat()  ? View.VISIBLE : View.GONE);
            }
            break;
            case 589833: {
                // Runs only while resumed with camNeedSwitchByPlugin set: devType 10 goes through
                // switchCamera2 as a panel switch, other types reload the stream and clear the
                // flag, even when reloadCameraPreview refused because an action was running.
                if (isActivityResumed() && device.params.camNeedSwitchByPlugin) {
                    if (device.devType == 10) {
                        switchCamera2(true);
                    } else {
                        reloadCameraPreview();
                        device.params.camNeedSwitchByPlugin = false;
                    }
                }

                // Unlike updateLayout, a count of one or less hides both switch buttons.
                int count = device.params.getCamCount(device);
                if (count > 1){
                    switchCameraHor.setVisibility(
                            isLandscape() || panelVisible? View.VISIBLE : View.GONE);
                    switchCameraVer.setVisibility(
                            isLandscape() ? View.GONE : View.VISIBLE);
                } else {
                    switchCameraHor.setVisibility(View.GONE);
                    switchCameraVer.setVisibility(View.GONE);
                }
            }
            break;
            default:
                break;
        }
    }

    public final synchronized void reloadCameraPreview(){
        // Restarts the stream through restartPlayLiveSync in the background with the loading
        // layout shown, under the usual actionReady gate.
        if (!actionReady ) {
            showError(R.string.comm_wait_simple);
            return;
        }

        actionReady = false;
        mediaLoadingLayout.setVisibility(View.VISIBLE);
        new AsyncJob<Object, Boolean>() {

            @Override
            public Boolean doInBackground(Object arg) {
                previewPresenter.restartPlayLiveSync(device);
                return true;
            }

            @Override
            public void onPostExecute(Boolean ret) {
                mediaLoadingLayout.setVisibility(View.GONE);
                actionReady = true;
            }
        }.execute();
    }

    public final void switchCamera2(boolean fromSportMode) {
        if (!actionReady ) {
            showError(R.string.comm_wait_simple);
            return;
        }

        actionReady = false;

        // Devices matched by OemUtils.isGomotoFamily, and calls from the plugin event, get the
        // stream stopped, the camera switched and the stream restarted; otherwise the switch is
        // followed by a 500 ms wait and the stream keeps running.
        boolean _needReloadPreview = OemUtils.isGomotoFamily(device) || fromSportMode;
        if ( _needReloadPreview )
            mediaLoadingLayout.setVisibility(View.VISIBLE);

        new AsyncJob<Object, Integer>("switchCamera") {

            @Override
            public Integer doInBackground(Object arg) {
                if (_needReloadPreview)
                    stopPreview();

                int camCountChanged = cameraService.switchCamera(device);

                if (_needReloadPreview)
                    startPreviewLive();
                else
                    ThreadUtils.sleep(500);
                return camCountChanged;
            }
            @Override
            public void onPostExecute(Integer camCountChanged) {
                if(isDestroyed() || isFinishing() )
                    return;
                // A 0 result re-checks the mirror buttons against the device after the switch; any
                // other result leaves them as they were.
                if (camCountChanged == 0) {
                    mirrorLayoutHor.setVisibility(
                            SocUtils.supportsMirror(device) && isLandscape() ? View.VISIBLE : View.GONE);
                    mirrorLayoutVer.setVisibility(
                            SocUtils.supportsMirror(device) && isPortrait() ? View.VISIBLE : View.GONE);
                }
                actionReady = true;
            }
        }.execute();
    }

    public void onActionSwitchCamera(View view) {
        // Button taps never use the full stop-and-restart path unless the device family requires
        // it.
        switchCamera2(false);
    }


    public final void showActionBar(boolean visible) {
        // Landscape overlay set: setFullScreen, the action bar, the snapshot and record column,
        // the microphone and mirror buttons and, on multi-camera devices, the switch button all
        // follow the same flag.
        setFullScreen(visible);
        actionBarHorLayout.setVisibility( visible ?  View.VISIBLE : View.GONE);
        snapshotRecLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        micHor.setVisibility(isMicSupported() && visible ?
                View.VISIBLE : View.GONE);
        mirrorLayoutHor.setVisibility(SocUtils.supportsMirror(device) && visible ?
                View.VISIBLE : View.GONE);

        int count = device.params.getCamCount(device);
        if (count > 1){
            switchCameraHor.setVisibility(
                    visible ? View.VISIBLE : View.GONE);
        }
    }

}
