package com.dalterex.libs.player;

import android.media.MediaPlayer;

import app.bytes.Logger;

/**
 * Plays one audio file at a time (the background music of the video editor) with Android's
 * MediaPlayer.
 */
public class PlayerManager {
    private static final String TAG = "PlayerManager";
    private static PlayerManager instance;
    private MediaPlayer player;

    public static synchronized PlayerManager getInstance() {
        if (instance == null) {
            instance = new PlayerManager();
        }
        return instance;
    }

    /**
     * Plays the file from its start, replacing what was playing; no path (no music chosen) only
     * stops it.
     */
    public synchronized void play(String path, boolean loop) {
        release();
        if (path == null || path.isEmpty()) {
            return;
        }
        MediaPlayer p = new MediaPlayer();
        try {
            p.setDataSource(path);
            p.setLooping(loop);
            p.prepare();
            p.start();
            player = p;
        } catch (Exception e) {
            Logger.error(TAG, "play failed:" + path, e);
            p.release();
        }
    }

    public synchronized void pause() {
        if (player != null) {
            try {
                if (player.isPlaying()) {
                    player.pause();
                }
            } catch (IllegalStateException e) {
                Logger.error(TAG, e);
            }
        }
    }

    public synchronized void release() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }
}
