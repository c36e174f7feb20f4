package app.rtsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.IOException;

import com.tortenia.ffmpegLib.ffmpegWrapper;

import app.bytes.ThreadUtils;
import playback.BufferedPlayer;

/**
 * The live player on a GLSurfaceView whose renderer is ffmpegWrapper: the wrapper plays the
 * stream and draws it, and gives the last frame as a snapshot. Event 274 when it plays, 266
 * (err_type 1) when it does not start in time.
 */
public class SnapshotMediaPlayer extends BufferedPlayer {

    public SnapshotMediaPlayer(GLSurfaceView view, Context context) {
        super(view, context);
    }

    @Override
    public int play(String url, int timeout) {
        dataUrl = url;
        ffmpegWrapper.naSetStreaming(liveMode);
        ffmpegWrapper.naSetBufferingTime(lowLatency ? 0 : 2000);
        int ret = ffmpegWrapper.naInitAndPlay(url, buildInitParam() + ";" + buildConfigParam());
        playerState = ret == 0 ? PlayerState.PLAYER_PREPARING : PlayerState.PLAYER_ERR;
        if (ret == 0) {
            watchStart(url, timeout > 0 ? timeout : 8000);
        }
        return ret;
    }

    /**
     * Waits (off the caller's thread) until the wrapper plays url: then event 274; after
     * timeoutMs without it, error 1.
     */
    private void watchStart(final String url, final int timeoutMs) {
        new Thread(() -> {
            long end = System.currentTimeMillis() + timeoutMs;
            while (System.currentTimeMillis() < end) {
                if (!url.equals(dataUrl) || playerState != PlayerState.PLAYER_PREPARING) {
                    return;
                }
                if (isPlaying()) {
                    playerState = PlayerState.PLAYER_PLAYING;
                    notifyEvent(274);
                    return;
                }
                ThreadUtils.sleep(100);
            }
            if (url.equals(dataUrl) && playerState == PlayerState.PLAYER_PREPARING) {
                ffmpegWrapper.naStop();
                notifyError(1);
            }
        }, "gl_play_watch").start();
    }

    @Override
    public void stop() {
        ffmpegWrapper.naStop();
        playerState = PlayerState.PLAYER_STOP;
    }

    /** A live stream cannot wait: pausing stops it and resuming opens it again. */
    @Override
    public void pause() {
        ffmpegWrapper.naStop();
        playerState = PlayerState.PLAYER_PAUSE;
    }

    @Override
    public void resume() {
        if (dataUrl != null) {
            play(dataUrl, 0);
        }
    }

    @Override
    public void release() {
        stop();
        playerState = PlayerState.PLAYER_IDLE;
    }

    @Override
    public boolean isPlaying() {
        return ffmpegWrapper.naStatus() == ffmpegWrapper.ePlayerStatus.E_PlayerStatus_Playing.ordinal();
    }

    @Override
    public PlayerState getState() {
        if (playerState == PlayerState.PLAYER_PREPARING && isPlaying()) {
            playerState = PlayerState.PLAYER_PLAYING;
        }
        return playerState;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public long getCurrentPosition() {
        return ffmpegWrapper.getInstance().naGetPosition();
    }

    @Override
    public void seekTo(long positionMs) {
    }

    /** The last frame drawn, or null. */
    public Bitmap getSnapshot() {
        try {
            File f = File.createTempFile("snapshot", ".jpg", context.getCacheDir());
            try {
                return snapshot(f.getAbsolutePath()) ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
            } finally {
                f.delete();
            }
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean snapshot(String path) {
        return ffmpegWrapper.naSaveSnapshot(path) == 0;
    }
}
