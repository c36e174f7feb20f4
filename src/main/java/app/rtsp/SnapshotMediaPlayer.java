package app.rtsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;

import java.io.File;
import java.io.IOException;

import com.tortenia.ffmpegLib.ffmpegWrapper;

import playback.BufferedPlayer;

/**
 * The live player on a GLSurfaceView whose renderer is ffmpegWrapper: the wrapper plays the
 * stream and draws it, and gives the last frame as a snapshot.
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
        return ret;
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
