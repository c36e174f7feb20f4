package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.media.MediaPlayer;
import playback.BufferedPlayer;

/**
 * Base of the live players that draw decoded frames on a SurfaceView themselves: the surface and
 * its state, the video and display sizes, the rectangle a frame is drawn into and the
 * parameters handed to the decoder.
 */
public abstract class BasePlayer extends BufferedPlayer {
    public SurfaceView surfaceView;
    public SurfaceHolder.Callback surfaceCallback;
    public volatile boolean surfaceValid = false;
    /** set when the draw rectangle must be worked out again */
    public volatile boolean refreshFlag = true;
    /** a locked canvas is kept undrawn (see the refresh loop) */
    public boolean holdFrame = false;
    public int logCount = 0;
    public boolean mirror = false;
    public int videoWidth;
    public int videoHeight;
    public int alignedWidth;
    public int alignedHeight;
    public String initParam;
    public String configParam;
    public int playbackRate = 0;
    public Handler handler = new Handler(Looper.getMainLooper());

    public BasePlayer(SurfaceView view, Context ctx) {
        super(view, ctx);
        surfaceView = view;
        initParam = buildInitParam();
        configParam = buildConfigParam();
    }

    /** Opens the live url and waits up to timeout for it; 0 when it plays. */
    public abstract int openLive(String url, int timeout);

    /** Plays on after pause(). */
    public abstract void play();

    public abstract boolean isSeekable(String url);

    public abstract void setPlaybackRate(int dropRate);

    public abstract void toggleMirror();

    @Override
    public int play(String url, int timeout) {
        dataUrl = url;
        return openLive(url, timeout);
    }

    @Override
    public void resume() {
        play();
    }

    @Override
    public void release() {
        destroy();
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (surfaceView != null && surfaceCallback != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
        }
        playerState = MediaPlayer.PlayerState.PLAYER_IDLE;
    }

    @Override
    public void applyParams() {
        initParam = buildInitParam();
        configParam = buildConfigParam();
        refreshFlag = true;
    }

    /** Takes the decoded size (videoWidth/videoHeight) as the video's size and redraws. */
    public void updateLayout() {
        width = videoWidth;
        height = videoHeight;
        refreshFlag = true;
    }

    /**
     * Works out into rect where a bw x bh frame goes on a vw x vh view: display mode 5 fills the
     * view, any other mode fits the frame in the middle with its aspect kept.
     */
    public void drawWithRect(Rect rect, int bw, int bh, int vw, int vh) {
        refreshFlag = false;
        if (displayMode == 5 || bw <= 0 || bh <= 0) {
            rect.set(0, 0, vw, vh);
            return;
        }
        float scale = Math.min(vw / (float) bw, vh / (float) bh);
        int w = Math.round(bw * scale);
        int h = Math.round(bh * scale);
        int left = (vw - w) / 2;
        int top = (vh - h) / 2;
        rect.set(left, top, left + w, top + h);
    }
}
