package app.media;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dalterex.libs.player.EventHandler;

/**
 * The app's video player: a source (dataUrl) shown on a view (videoView). Every player reports
 * its events through EventHandler (274 prepared/first frame, 259 cache progress, 260 buffering,
 * 261 resumed, 265 state changed, 266 error, 276 finished) and keeps its state in playerState.
 * Positions and durations are in milliseconds.
 */
public abstract class MediaPlayer {

    public enum PlayerState {
        PLAYER_IDLE,
        PLAYER_PREPARING,
        PLAYER_PREPARED,
        PLAYER_PLAYING,
        PLAYER_PAUSE,
        PLAYER_STOP,
        PLAYER_PLAYBACK_END,
        PLAYER_END,
        PLAYER_ERR
    }

    public Context context;
    public View videoView;
    public String dataUrl;
    public volatile PlayerState playerState = PlayerState.PLAYER_IDLE;
    /** decoded video size */
    public int width;
    public int height;
    /** size of the drawing area given by setWidth/setHeight or setSurfaceWidth/setSurfaceHeight */
    public int displayWidth;
    public int displayHeight;
    public int displayMode = 2;
    public int offsetX;
    public int offsetY;
    public boolean looping = false;
    public boolean muted = false;
    public boolean hwDecode = false;
    public boolean lowSpeedMode = false;
    public float speed = 1f;

    public MediaPlayer(View videoView, Context context) {
        this.videoView = videoView;
        this.context = context;
    }

    public PlayerState getState() {
        return playerState;
    }

    /** Sends a player event with the url it concerns under "PARAM_KEY_1". */
    public void notifyEvent(int event) {
        Bundle b = new Bundle();
        b.putString("PARAM_KEY_1", dataUrl);
        EventHandler.getInstance().callback(event, b);
    }

    /** Opens url and starts it; 0 when it plays, -1 when it fails within timeout (ms). */
    public abstract int play(String url, int timeout);

    /**
     * Sets the source and starts playing it. contentType tells where it comes from: 1 network,
     * 2 local file, 3 through the local caching proxy.
     */
    public void setDataSource(String url, int contentType) {
        play(url, 0);
    }

    public abstract void stop();

    public abstract void pause();

    /** Plays on from a pause. */
    public abstract void resume();

    public void start() {
        resume();
    }

    public abstract void release();

    public abstract boolean isPlaying();

    public abstract long getDuration();

    public abstract long getCurrentPosition();

    public abstract void seekTo(long positionMs);

    /** false when this player cannot play at that speed */
    public boolean setSpeed(float speed) {
        return false;
    }

    public float getSpeed() {
        return speed;
    }

    public void setLowSpeedMode(boolean low) {
        lowSpeedMode = low;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMute(boolean mute) {
        muted = mute;
    }

    public void setHwDecode(boolean enabled) {
        hwDecode = enabled;
    }

    public void setDisplayMode(int mode) {
        displayMode = mode;
    }

    public void setWidth(int width) {
        displayWidth = width;
    }

    public void setHeight(int height) {
        displayHeight = height;
    }

    public void setSurfaceWidth(int width) {
        displayWidth = width;
    }

    public void setSurfaceHeight(int height) {
        displayHeight = height;
    }

    /** Applies the display size and mode set before. */
    public void applySurfaceSize() {
        applyParams();
    }

    /** Applies the parameters set before (display size, mode, stream settings). */
    public void applyParams() {
    }

    public void setOffsetX(int x) {
        offsetX = x;
    }

    public void setOffsetY(int y) {
        offsetY = y;
    }

    /** Applies the zoom offsets set before. */
    public void applyZoom() {
        if (videoView != null) {
            videoView.setTranslationX(offsetX);
            videoView.setTranslationY(offsetY);
        }
    }

    /** Saves the frame shown now to path; false when there is none. */
    public boolean snapshot(String path) {
        return false;
    }

    /** Tells the listeners of an error (event 266) with its type. */
    public void notifyError(int errType) {
        playerState = PlayerState.PLAYER_ERR;
        Bundle b = new Bundle();
        b.putInt("err_type", errType);
        b.putString("PARAM_KEY_1", dataUrl);
        EventHandler.getInstance().callback(266, b);
    }
}
