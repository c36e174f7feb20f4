/*
 * Shows a video inside a layout it inflates, creating the player surface and the MediaPlayer and
 * routing play, stop, seek and resize requests to that player. Remote URLs are played from a
 * cached copy when one exists, otherwise through a LocalProxyServer on the loopback address, while
 * local files are played directly. Player and cache events arrive as Messages on messageHandler,
 * which is added to the shared EventHandler; handleMessage2 filters them by data URL and by the
 * pager's current view, then updates the play button, wait spinner, cover and surface size. About
 * a second after each play request, a CHECK_TRACK message shows or hides the sport panel and map,
 * depending on whether the video has a GPS track.
 */
package com.dalterex.app.ui.widget.player;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.android.filecache.widget.VNetworkImageView;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsFilePagerActivity;
import com.dalterex.app.ui.widget.sport.views.HorizontalPanelView;
import com.dalterex.app.ui.widget.sport.views.VerticalMapView;
import com.dalterex.libs.player.EventHandler;

import tortenia.com.GPCamLib.CamWrapper;

import app.util.SnapshotPaths;

import app.bytes.FileUtils;
import app.bytes.ImageLoader;
import app.bytes.Logger;
import app.util.StringUtils;

import proxy.LocalProxyServer;

import app.media.MediaPlayer;
import app.media.MediaPlayer.PlayerState;

import callbacks.PlayerCallbacks;

import softplayer.SoftDecodePlayer;

import factory.PlayerFactory;

import app.mode.OemUtils;

import app.share.ImageLoadUtils;
import app.share.WeakHandler;

import java.io.File;

public class PlayViewLayout extends AbsPlayView implements View.OnClickListener{
    /**
     * Message code this class posts to itself to run updateGpsTrack after a play request.
     */
    public static final int CHECK_TRACK = 999;

    public HorizontalPanelView sportPanel;
    public VerticalMapView sportMap;

    public PlayViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public PlayViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayViewLayout(Context context) {
        super(context);
        init(context);
    }

    public View surfaceView;
    public ImageView playBtn;
    public View cacheBtnLayout;
    public LinearLayout parentLayout;
    public ProgressBar waitProgress;
    public VNetworkImageView coverImage;

    public boolean isPortrait = true;
    public int videoWidth = 0;
    public int videoHeight = 0;

    public boolean supportSportOsd = false;

    /**
     * Cleared by the first message 259, so the surface is fitted to the view only once per
     * instance.
     */
    public boolean isFirstBuffer = true;

    public boolean supportPause = true;
    public boolean showPlayBtn = false;
    public boolean playLoop = true;
    /**
     * Set by init, so the second and later calls from the constructors return early.
     */
    public boolean initialized = false;

    @Override
    public void setPlayLoop(boolean loop){
        playLoop = loop;
    }

    @Override
    public void setSupportSportWatermark(boolean support) {
    }

    public void setSupportSportOsd(boolean support) {
        this.supportSportOsd = support;
    }

    @Override
    public void setSupportPause(boolean support){
        supportPause = support;
    }

    @Override
    public void setShowPlayBtn(boolean visible){
        showPlayBtn = visible;
    }

    public void setPlayCacheBtnBackground(int resId){
        playBtn.setBackgroundResource(resId);
    }

    public String videoUrl;
    public String getVideoUrl(){return videoUrl;}
    public long startPosition;

    public EventHandler eventHandler;
    @SuppressLint("HandlerLeak")
    public WeakHandler<PlayViewLayout> messageHandler = new WeakHandler<PlayViewLayout>(this){
        @Override
        public void handleMessage(@NonNull Message msg) {
            PlayViewLayout.dispatchMessage(PlayViewLayout.this, msg);
        }
    };

    public static void dispatchMessage(PlayViewLayout playView, Message msg){
        playView.handleMessage2(msg);
    }

    /**
     * All three constructors call this, and the initialized flag makes repeat calls do nothing.
     * The player is created last because createMediaPlayer hands surfaceView to the factory.
     */
    public void init(Context context){
        if(initialized){
            return;
        }
        initialized = true;
        this.context = context;

        View view = View.inflate(context, R.layout.widget_play_textureview_layout, this);
        parentLayout = view.findViewById(R.id.surface_parent_layout);

        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // surfaceType picks the surface class: 0 for SurfaceView, 1 for TextureView, 2 for
        // GLSurfaceView.
        if(surfaceType == 0){//surfaceView
            surfaceView = new SurfaceView(context);
        }else if(surfaceType == 2){//GLSurfaceView
            surfaceView = new GLSurfaceView(context);
        } else if(surfaceType == 1){//textureView
            surfaceView = new TextureView(context);
        }

        parentLayout.addView(surfaceView, lParams);

        sportPanel = view.findViewById(R.id.sport_panel);
        // The sport map is looked up in the hosting Activity's view tree, not in this layout, so
        // the context must be an Activity.
        sportMap = ((Activity)getContext()).findViewById(R.id.sport_vermap);
        playBtn = view.findViewById(R.id.play_btn);

        cacheBtnLayout = findViewById(R.id.play_cache_btn_layout);
        waitProgress = view.findViewById(R.id.wait_progress);
        coverImage = view.findViewById(R.id.iv_playback_cover);

        parentLayout.setOnClickListener(this);
        playBtn.setOnClickListener(this);

        registerEventHandler();

        mediaPlayer = createMediaPlayer();
    }

    /**
     * Uses the current playerType field as the factory type; it is changed to 5 only for the
     * connected camera case below.
     */
    public final MediaPlayer createMediaPlayer(){
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        if(cameraService != null && cameraService.isCurDevConnected()
                && cameraService.curConnectedDevice.devApiType == 7){
            if(surfaceView instanceof GLSurfaceView) {
                // a connected camera of api type 7 rendered on a GL surface uses player type 5
                playerType = 5;
            }
        }
        MediaPlayer mediaPlayer = PlayerFactory.create(
                surfaceView, context, playerType);
        return mediaPlayer;
    }

    /**
     * Adds the handler at most once; unregisterEventHandler clears eventHandler, so a later call
     * can add it again.
     */
    public final void registerEventHandler(){
        if(eventHandler == null){
            eventHandler = EventHandler.getInstance();
            eventHandler.addHandler(messageHandler);
        }
    }

    @Override
    public void setHwDecodeMode(boolean enabled) {
        mediaPlayer.setHwDecode(enabled);

    }

    @Override
    public void setCacheWaitLayout(boolean visible){
    }

    @Override
    public void setCacheParentLayout(boolean visible){
        // Hidden with GONE rather than INVISIBLE, so the button layout also gives up its space.
        cacheBtnLayout.setVisibility(visible? VISIBLE:GONE);
    }

    /**
     * A VTrack is built from the current videoUrl. Without a track, both the panel and the map are
     * hidden. With a track, the map is always shown, but the panel is shown only when
     * supportSportOsd is set. Both views are bound to the current mediaPlayer.
     */
    @Override
    public void updateGpsTrack(){
        final VTrack trackObj = new VTrack(videoUrl);
        Logger.w("PlayViewLayout", "check gps track of this video:" + trackObj.localUrl);
        if(!trackObj.exist()){
            if(sportPanel != null){
                sportPanel.setVisibility(GONE);
                if(controllerLayout != null){
                    controllerLayout.setSportPanel(false, sportPanel);
                }
            }

            if(sportMap != null){
                sportMap.setVisibility(GONE);
            }

        }else {
            if (supportSportOsd) {
                if(sportPanel != null){
                    sportPanel.setVisibility(VISIBLE);
                    sportPanel.setTrack(trackObj, mediaPlayer);
                    Logger.w("PlayViewLayout", "check gps track of this video ok.");
                    if(controllerLayout != null){
                        controllerLayout.setSportPanel(true, sportPanel);
                    }
                }
            }
            if(sportMap != null){
                sportMap.setVisibility(VISIBLE);
                sportMap.setTrack(trackObj, mediaPlayer);
            }
        }

        // Runs after either branch, so the panel stays hidden whenever sport OSD is off, even if
        // the video has a track.
        if ((!supportSportOsd) && (controllerLayout != null)) {
            if(sportPanel != null){
                sportPanel.setVisibility(GONE);
                controllerLayout.setSportPanel(false, sportPanel);
            }
        }
    }

    /**
     * For audio, page decides the cover: a fixed icon with 240 px padding on black is used and
     * path is ignored. For other media, the image at path is loaded with Glide only when visible
     * is true. The visibility is applied in every case.
     */
    public void setPlaybackCover(String page, String path, boolean visible){
        if(FileUtils.isAudio(page)){
            coverImage.setPadding(240,240,240,240);
            coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            coverImage.setBackgroundColor(ContextCompat.getColor(context,R.color.black_full));
            coverImage.setImageResource(R.drawable.v_edit_btn_addmusic);
        } else {
            if(visible){
                Glide.with(context).load(path)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(coverImage);
            }
        }
        coverImage.setVisibility(visible? VISIBLE: View.GONE);

    }

    @Override
    public void release(){
        Logger.w("PlayViewLayout", "destory");
        // The handler is removed before the player is released, so queued player events no longer
        // reach this view.
        unregisterEventHandler();
        playBtn.setVisibility(View.GONE);
        if(mediaPlayer != null){
            mediaPlayer.release();
        }
        if(proxyServer != null){
            proxyServer.stop();
            proxyServer = null;
        }
    }

    /**
     * Reloads the source only when the URL differs or the player is not playing. A non-null
     * callback sends the load through playWithProxy, which picks a cache or proxy; a null callback
     * plays the URL directly. A negative startPosition skips the seek.
     */
    @Override
    public void playVideo(String url, long startPosition,
                          PlayerCallbacks.PlayUrlListener callback){
        Logger.w("PlayViewLayout", "playVideo--videoUrl:" + url
                + ",seekTo:" + startPosition + ",listener:" + callback);
        if(StringUtils.isEmpty(url)) return;

        if(!(url.equals(videoUrl) && mediaPlayer.isPlaying())){
            videoUrl = url;
            if(callback != null) {
                playWithProxy(url, callback, true);
            } else{
                playLocalFile(url);
            }
        }

        if(startPosition >= 0) {
            mediaPlayer.seekTo(startPosition);
        }

        // The track check waits 1000 ms for http URLs and 100 ms for others. videoUrl is non-null
        // here because either it was just set or it equals url.
        if(this.videoUrl.startsWith("http")) {
            messageHandler.sendEmptyMessageDelayed(CHECK_TRACK, 1000);
        } else {
            messageHandler.sendEmptyMessageDelayed(CHECK_TRACK, 100);
        }
    }

    @Override
    public void stop(){
        if(mediaPlayer != null){
            mediaPlayer.stop();
        }

        if(proxyServer != null){
            proxyServer.stop();
            proxyServer = null;
        }
        // Besides stopping the player and proxy, this hides the wait spinner and tells the sport
        // panel that playback stopped.
        waitProgress.setVisibility(GONE);

        if(sportPanel != null) {
            sportPanel.onPlayerStopped();
        }
    }

    /**
     * A zero width or height returns before anything changes. In portrait, the surface is min wide
     * with a 16:9 height: a 1920x1080 video gives 1080 x 607, since 1080*9/16 rounds down. In
     * landscape, the height is min and the width is max, or max/2 with display mode 1 when the
     * sport map is visible in Onreal mode: 1080 x 960.
     */
    @Override
    public void adjustSurfaceSize(boolean portrait, int videoWidth, int videoHeight){
        if(videoWidth == 0 || videoHeight == 0){
            return;
        }
        this.isPortrait = portrait;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;

        ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) parentLayout.getLayoutParams();
        lParams.setMarginStart(0);
        lParams.topMargin = 0;

        final int min = Math.min(videoWidth, videoHeight);
        final int max = Math.max(videoWidth, videoHeight);
        mediaPlayer.setDisplayMode(8);
        if(portrait){
            mediaPlayer.setSurfaceWidth(min);
            // Integer arithmetic: min*9 is computed before the division.
            mediaPlayer.setSurfaceHeight(min*9/16);
            lParams.width = min;
            lParams.height = min*9/16;
        }else{
            mediaPlayer.setSurfaceHeight(min);
            lParams.height = min;
            if(sportMap != null && sportMap.getVisibility() == VISIBLE
                    && OemUtils.isOnrealMode()){
                lParams.width = max/2;
                mediaPlayer.setSurfaceWidth(max/2);
                mediaPlayer.setDisplayMode(1);
            }else{
                lParams.width = max;
                mediaPlayer.setSurfaceWidth(max);
            }

        }

        Logger.w("PlayViewLayout", mediaPlayer.hashCode()
                + ":surface parent:" + lParams.width + "/" + lParams.height);
        parentLayout.setLayoutParams(lParams);
        parentLayout.invalidate();
        mediaPlayer.applySurfaceSize();

    }

    /**
     * Only stores the URL and start position; nothing is loaded until the play button calls
     * playVideo with them.
     */
    public void setPlayVideoParameters(
            String url, long startPosition, PlayerCallbacks.PlayUrlListener callback){
        videoUrl = url;
        this.startPosition = startPosition;
    }

    @Override
    public MediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }

    public LocalProxyServer proxyServer;
    public final synchronized void playLocalFile(String localUrl){
        boolean looping = false;
        int contentType = 1;
        if(!StringUtils.isNetworkUrl(localUrl)) {
            File file = new File(localUrl);
            if (!file.exists()) {
                Logger.w("PlayViewLayout", "localFile don't exist:" + localUrl);
                return;
            }
            localUrl = "file://" + file.getAbsolutePath();
            looping = playLoop;
            contentType = 2;
        }

        try {
            // Camera playback and the current player are stopped before the new source is set. Any
            // exception from these calls is logged, not thrown.
            CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
            mediaPlayer.stop();
            mediaPlayer.setDataSource(localUrl, contentType);
            mediaPlayer.setLooping(looping);
        }catch (Exception e){
            Logger.error("PlayViewLayout", e);
        }
    }

    /**
     * The checks run in order: non-http input plays locally, then a cached copy named by
     * StringUtils.getCacheName plays from disk, and only otherwise does a new proxy start. In the
     * first two cases the callback is told at once, with the playable path as its second argument.
     */
    public final synchronized void playWithProxy(final String localUrlOrig, final PlayerCallbacks.PlayUrlListener callback, boolean notifyStart){
        // Any earlier proxy is stopped first, so at most one proxy is held in proxyServer.
        if (proxyServer != null) {
            proxyServer.stop();
            proxyServer = null;
        }

        if (!localUrlOrig.startsWith("http")) {
            playLocalFile(localUrlOrig);
            if (callback != null) {
                callback.onPlayUrlReady(localUrlOrig, localUrlOrig, true);
            }
            return;
        }

        File cacheFile = new File(StorageMgr.TEMP_CACHE_FILE_PATH
                + StringUtils.getCacheName(localUrlOrig));
        if (cacheFile.exists()) {
            playLocalFile(cacheFile.getAbsolutePath());
            if (callback != null) {
                callback.onPlayUrlReady(localUrlOrig, cacheFile.getAbsolutePath(), true);
            }
            return;
        }
        mediaPlayer.stop();
        proxyServer = new LocalProxyServer(localUrlOrig, cacheCallback);

        proxyServer.start(true);
        proxyServer.setPlayUrlListener(callback);

        try {
            mediaPlayer.setLooping(false);
            // The player reads through the local proxy: the loopback address with the proxy's
            // port, followed by the original URL as the path, using content type 3. When
            // notifyStart is false the source is set and then stopped again.
            mediaPlayer.setDataSource(String.format("http://127.0.0.1:%s/%s", proxyServer.getPort(), localUrlOrig), 3);
            if(!notifyStart) {
                mediaPlayer.stop();
            }
        }catch (Exception e){
            Logger.error("PlayViewLayout", e);
        }
    }

    /**
     * Posts message 266 to messageHandler when the proxy reports its cache ready.
     */
    public PlayerCallbacks.CacheReadyListener cacheCallback = new PlayerCallbacks.CacheReadyListener() {
        @Override
        public void onCacheReady() {
            Message msg = Message.obtain();
            msg.what = 266;
            messageHandler.sendMessage(msg);
        }
    };

    public final void unregisterEventHandler(){
        if(eventHandler != null) {
            eventHandler.removeHandler(messageHandler);
            eventHandler = null;
        }

    }

    /**
     * Two filters run before the switch. A message whose bundle holds a non-empty PARAM_KEY_1 that
     * differs, ignoring case, from the player's dataUrl is dropped. Inside an
     * AbsFilePagerActivity, only the page that is currentView handles messages. Messages with no
     * bundle, such as CHECK_TRACK, pass the first filter.
     */
    public final void handleMessage2(Message msg){
        Bundle param = (Bundle) msg.obj;
        if (param != null) {

            if(mediaPlayer != null) {
                String localUrl = param.getString("PARAM_KEY_1");
                if (!StringUtils.isEmpty(localUrl)
                        && !localUrl.equalsIgnoreCase(mediaPlayer.dataUrl)) {
                    return;
                }
            }
        }

        if(context instanceof AbsFilePagerActivity){
            if(((AbsFilePagerActivity) context).currentView != this){
                return;
            }
        }

        switch (msg.what){
            case 265:{
                updatePlayBtnVisibility();
                break;
            }
            case 4097:{
                // recreate the player once with type 3 and play the current url again
                if (!isSwitchingPlayer) {
                    if(mediaPlayer != null){
                        mediaPlayer.stop();
                        mediaPlayer.release();
                    }
                    isSwitchingPlayer = true;
                    playerType = 3;
                    mediaPlayer = createMediaPlayer();
                    if(controllerLayout != null){
                        // The controller keeps its own reference to the player, so it is pointed
                        // at the new instance.
                        controllerLayout.player = mediaPlayer;
                    }

                    playVideo(videoUrl, 0, null);
                }
                break;
            }
            case 259:{

                if(isFirstBuffer){
                    isFirstBuffer = false;
                    adjustSurfaceToView();
                }

                // A cache_value below 100 shows the spinner. At 100 or more, if the spinner is
                // showing, message 515 is posted to hide it one second later.
                Bundle bundle = (Bundle) msg.obj;
                if(bundle != null){
                    int percent = bundle.getInt("cache_value");
                    if(percent >= 100){
                        if(waitProgress.getVisibility() == VISIBLE) {
                            messageHandler.sendEmptyMessageDelayed(515, 1000);
                        }
                    }else{
                        if(waitProgress.getVisibility() != VISIBLE) {
                            waitProgress.setVisibility(VISIBLE);
                        }
                    }
                }
                break;
            }
            case 515:{
                if(waitProgress.getVisibility() == VISIBLE){
                    waitProgress.setVisibility(GONE);
                }
                break;
            }
            case 274:
                adjustSurfaceToView();
                waitProgress.setVisibility(GONE);
                // Loads the cover into coverImage, with the first argument telling whether
                // videoUrl is an audio file.
                ImageLoader.loadCover(
                        FileUtils.isAudio(videoUrl), coverImage);
                break;
            case 260:
            case 261:
                updatePlayBtnVisibility();
                break;
            case CHECK_TRACK:
                updateGpsTrack();
                break;


        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.play_btn){
            //check current state
            if(mediaPlayer == null){
                return;
            }
            if(mediaPlayer.getState() == PlayerState.PLAYER_IDLE){
                playVideo(videoUrl, startPosition, null);
            }else if(mediaPlayer.getState() == PlayerState.PLAYER_PAUSE){
                mediaPlayer.start();
            }else if(mediaPlayer.getState() == PlayerState.PLAYER_PLAYING){
                mediaPlayer.pause();
            }

            playBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing unless showPlayBtn is set. Otherwise the button is shown for idle, pause, end,
     * error and playback end, and hidden for prepared and playing; other states leave it
     * unchanged.
     */
    public void updatePlayBtnVisibility() {
        if(!showPlayBtn){
            return;
        }
        PlayerState state = mediaPlayer.getState();
        if(state == PlayerState.PLAYER_IDLE){
            if(playBtn.getVisibility() == View.GONE) {
                playBtn.setVisibility(View.VISIBLE);
            }
        }else if(state == PlayerState.PLAYER_PREPARED){
            if(playBtn.getVisibility() == View.VISIBLE) {
                playBtn.setVisibility(View.GONE);
            }
        }else if(state == PlayerState.PLAYER_PLAYING){
            if(playBtn.getVisibility() == View.VISIBLE) {
                playBtn.setVisibility(View.GONE);
            }
        }else if(state == PlayerState.PLAYER_PAUSE){
            if(playBtn.getVisibility() == View.GONE) {
                playBtn.setVisibility(View.VISIBLE);
            }
        }else if(state == PlayerState.PLAYER_END){
            if(playBtn.getVisibility() == View.GONE) {
                playBtn.setVisibility(View.VISIBLE);
            }
        }else if(state == PlayerState.PLAYER_ERR){
            if(playBtn.getVisibility() == View.GONE) {
                playBtn.setVisibility(View.VISIBLE);
            }
        }else if(state == PlayerState.PLAYER_PLAYBACK_END){
            if(playBtn.getVisibility() == View.GONE) {
                playBtn.setVisibility(View.VISIBLE);
            }

        }
    }

    // fits the player surface to this view while the controller is not zoomed
    public final void adjustSurfaceToView(){
        if(controllerLayout != null &&
                !controllerLayout.isZoomed()){
            int measureWidth = getWidth();
            int measureHeight = getHeight();
            mediaPlayer.setSurfaceWidth(measureWidth);
            mediaPlayer.setSurfaceHeight(measureHeight);
            mediaPlayer.applySurfaceSize();

        }
    }

    public boolean isSwitchingPlayer = false;
    /**
     * When the current type is 3 on a TextureView, the surface is replaced with a fresh
     * TextureView, and the last size from adjustSurfaceSize is applied to the new player.
     * Otherwise, a player is recreated only if the type actually changes. Both branches need a
     * non-null controllerLayout.
     */
    public void switchPlayerType(int newPlayerType){
        isSwitchingPlayer = false;
        if(playerType == 3
                && surfaceType == 1){
            parentLayout.removeAllViews();
            surfaceView = new TextureView(context);

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            parentLayout.addView(surfaceView, lParams);

            if(mediaPlayer != null){
                mediaPlayer.release();
            }
            mediaPlayer = PlayerFactory.create(surfaceView,
                    context, newPlayerType);
            adjustSurfaceSize(isPortrait, videoWidth, videoHeight);
            controllerLayout.setPlayerLib(mediaPlayer);
        }else if(this.playerType != newPlayerType){
            this.playerType = newPlayerType;
            if(mediaPlayer != null){
                mediaPlayer.release();
            }
            mediaPlayer = PlayerFactory.create(surfaceView,
                    context, newPlayerType);
            controllerLayout.setPlayerLib(mediaPlayer);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        try {
            if (TextUtils.isEmpty(videoUrl)) return;
            // After a soft-decoded video ends, a snapshot at the temp path for videoUrl is taken,
            // or an existing one is reused. It is shown in the cover image, so the last frame
            // stays on screen across the configuration change. Errors are logged.
            if (mediaPlayer instanceof SoftDecodePlayer
                    && mediaPlayer.getState() == PlayerState.PLAYER_END) {
                boolean ok = false;
                String snapPath = SnapshotPaths.tempSnapshotPath(videoUrl);
                if (!FileUtils.fileExists(snapPath)) {
                    ok = mediaPlayer.snapshot(snapPath);
                } else ok = true;
                if (ok) {
                    Logger.w("PlayViewLayout", "onConfigurationChanged snapshot:" + snapPath);
                    coverImage.setVisibility(VISIBLE);
                    ImageLoadUtils.loadImage(context, snapPath, coverImage);
                }
            }
        }catch (Exception e){
            Logger.error("PlayViewLayout", e);
        }

    }
}
