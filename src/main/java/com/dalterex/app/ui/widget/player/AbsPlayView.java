package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.media.MediaPlayer;
import callbacks.PlayerCallbacks;

/**
 * A view that plays one video: its player (mediaPlayer, made for playerType on a surface of
 * surfaceType: 0 SurfaceView, 1 TextureView, 2 GLSurfaceView) and the controller bound to it.
 */
public abstract class AbsPlayView extends FrameLayout {
    public Context context;
    public MediaPlayer mediaPlayer;
    public SimplePlayerControllerLayout controllerLayout;
    public int playerType = 4;
    public int surfaceType = 1;
    /** how the player decodes: 0 as its type says, 1 in software although of the hardware type 3 */
    public int decodeMode = 0;

    public AbsPlayView(Context context) {
        super(context);
        this.context = context;
    }

    public AbsPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AbsPlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public abstract void setPlayLoop(boolean loop);

    public abstract void setSupportSportWatermark(boolean support);

    public abstract void setSupportPause(boolean support);

    public abstract void setShowPlayBtn(boolean visible);

    public abstract void setHwDecodeMode(boolean enabled);

    public abstract void setCacheWaitLayout(boolean visible);

    public abstract void setCacheParentLayout(boolean visible);

    public abstract void updateGpsTrack();

    public abstract void release();

    public abstract void stop();

    /** Plays url from startPosition (ms; negative: from where it is). */
    public abstract void playVideo(String url, long startPosition, PlayerCallbacks.PlayUrlListener callback);

    public abstract void adjustSurfaceSize(boolean portrait, int videoWidth, int videoHeight);

    public abstract MediaPlayer getMediaPlayer();

    public void play(String url, long startPosition, PlayerCallbacks.PlayUrlListener callback) {
        playVideo(url, startPosition, callback);
    }

    /** Sets url up at startPosition and plays it from there. */
    public void prepare(String url, long startPosition, PlayerCallbacks.PlayUrlListener callback) {
        playVideo(url, startPosition, callback);
    }

    /** The user left for the home screen: playback pauses. */
    public void onHomeKeyPressed() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
}
