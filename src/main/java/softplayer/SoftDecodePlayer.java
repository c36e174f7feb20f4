/*
 * Wraps one android.media.MediaPlayer at a time behind the BufferedPlayer interface. The
 * constructor takes the view's surface if it already exists and listens for later ones, handing
 * each to the live player through setSurface. play releases any earlier player, builds a new one
 * and prepares it asynchronously. onPrepared then applies a speed or seek requested earlier,
 * starts playback and raises 274. Most methods are synchronized on the instance and check
 * prepared, so a seek or speed change made before preparation is kept for onPrepared, while the
 * other calls are ignored or return 0.
 */
package softplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.PlaybackParams;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import java.io.FileOutputStream;

import app.bytes.Logger;
import app.net.AddressUtil;
import playback.BufferedPlayer;

/**
 * Plays files, http urls and rtsp streams with Android's media player on a SurfaceView or a
 * TextureView. Events: 274 when prepared, 259 cache progress (100 when buffering ends), 260 when
 * buffering starts, 261 when resumed after a pause, 276 at the end, 266 on errors (err_type 1).
 */
public class SoftDecodePlayer extends BufferedPlayer {
    private static final String TAG = "SoftDecodePlayer";
    /**
     * Replaced by each play and null after stop; onPrepared compares against it to ignore an older
     * instance.
     */
    public android.media.MediaPlayer player;
    public Surface surface;
    public boolean prepared = false;
    /**
     * -1 means no seek is waiting; any other value is a millisecond position applied once
     * prepared.
     */
    public long pendingSeek = -1;

    public SoftDecodePlayer(View view, Context context) {
        super(view, context);
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            // A surface that already exists is used at once; otherwise surfaceCreated supplies it
            // later.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                surface = holder.getSurface();
            }
            holder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder h) {
                    setSurface(h.getSurface());
                }

                @Override
                public void surfaceChanged(SurfaceHolder h, int format, int w, int hh) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder h) {
                    // With a null surface the player keeps going with audio only until a new
                    // surface is created.
                    setSurface(null);
                }
            });
        } else if (view instanceof TextureView) {
            TextureView tv = (TextureView) view;
            if (tv.isAvailable()) {
                // A TextureView offers only a SurfaceTexture, so a Surface is made from it here
                // and owned by this class.
                surface = new Surface(tv.getSurfaceTexture());
            }
            tv.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
                    setSurface(new Surface(st));
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
                    // The Surface made from the texture is released here. Returning true lets the
                    // TextureView release the SurfaceTexture itself.
                    Surface old = surface;
                    setSurface(null);
                    if (old != null) {
                        old.release();
                    }
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture st) {
                }
            });
        }
    }

    /**
     * Synchronized with play and stop so the player isn't swapped while the surface is being set;
     * an IllegalStateException from the player is only logged.
     */
    private synchronized void setSurface(Surface s) {
        surface = s;
        if (player != null) {
            try {
                player.setSurface(s);
            } catch (IllegalStateException e) {
                Logger.error(TAG, e);
            }
        }
    }

    @Override
    public synchronized int play(String url, int timeout) {
        // Releases any earlier player first, so this instance drives one MediaPlayer at a time.
        stop();
        dataUrl = url;
        android.media.MediaPlayer p = new android.media.MediaPlayer();
        player = p;
        prepared = false;
        try {
            p.setDataSource(url.startsWith("file://") ? url.substring(7) : AddressUtil.route(url));
            if (surface != null) {
                p.setSurface(surface);
            }
            // Looping and mute chosen before play are carried onto the new player.
            p.setLooping(looping);
            p.setVolume(muted ? 0 : 1, muted ? 0 : 1);
            p.setOnPreparedListener(mp -> onPrepared(mp));
            p.setOnCompletionListener(mp -> {
                // Only a non-looping end sets PLAYBACK_END and raises 276.
                if (!looping) {
                    playerState = PlayerState.PLAYER_PLAYBACK_END;
                    notifyEvent(276);
                }
            });
            p.setOnErrorListener((mp, what, extra) -> {
                Logger.error(TAG, "play error " + what + "/" + extra + ":" + dataUrl);
                notifyError(1);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            });
            p.setOnInfoListener((mp, what, extra) -> {
                if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    notifyEvent(260);
                } else if (what == android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    notifyCache(100);
                }
                return false;
            });
            p.setOnBufferingUpdateListener((mp, percent) -> notifyCache(percent));
            p.setOnVideoSizeChangedListener((mp, w, h) -> {
                width = w;
                height = h;
            });
            playerState = PlayerState.PLAYER_PREPARING;
            // prepareAsync returns at once, so 0 only means preparation began; onPrepared
            // completes the start.
            p.prepareAsync();
            return 0;
        } catch (Exception e) {
            // A failure in setDataSource or the setup reports error type 1 and returns -1.
            Logger.error(TAG, e);
            notifyError(1);
            return -1;
        }
    }

    /** Event 259: how much of the source is buffered, in percent. */
    private void notifyCache(int percent) {
        android.os.Bundle b = new android.os.Bundle();
        // Tags the percentage with the url now playing.
        b.putString("PARAM_KEY_1", dataUrl);
        b.putInt("cache_value", percent);
        com.dalterex.libs.player.EventHandler.getInstance().callback(259, b);
    }

    private synchronized void onPrepared(android.media.MediaPlayer mp) {
        // A prepare callback from a player that play or stop has since replaced is ignored, so an
        // old source can't start.
        if (mp != player) {
            return;
        }
        prepared = true;
        playerState = PlayerState.PLAYER_PREPARED;
        width = mp.getVideoWidth();
        height = mp.getVideoHeight();
        // A speed set before preparation was only stored; it is applied now.
        if (speed != 1f) {
            setSpeed(speed);
        }
        // A seek made before preparation is done before start and then cleared; seekTo(30000)
        // right after play starts at 30 s.
        if (pendingSeek >= 0) {
            mp.seekTo((int) pendingSeek);
            pendingSeek = -1;
        }
        mp.start();
        playerState = PlayerState.PLAYER_PLAYING;
        notifyEvent(274);
    }

    @Override
    public void setDataSource(String url, int contentType) {
        // contentType plays no part; this starts url the same way play does.
        play(url, 0);
    }

    @Override
    public synchronized void stop() {
        if (player != null) {
            try {
                // stop throws in states where it isn't allowed; that is ignored because release
                // follows anyway.
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
        prepared = false;
        playerState = PlayerState.PLAYER_IDLE;
    }

    @Override
    public synchronized void pause() {
        // Acts only on a prepared player that is actually playing; resume below mirrors this, and
        // only resume raises an event (261).
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            playerState = PlayerState.PLAYER_PAUSE;
        }
    }

    @Override
    public synchronized void resume() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            playerState = PlayerState.PLAYER_PLAYING;
            notifyEvent(261);
        }
    }

    @Override
    public void release() {
        stop();
    }

    @Override
    public synchronized boolean isPlaying() {
        // Before preparation these report false or 0 rather than querying the player.
        return player != null && prepared && player.isPlaying();
    }

    @Override
    public synchronized long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    @Override
    public synchronized long getCurrentPosition() {
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    @Override
    public synchronized void seekTo(long positionMs) {
        if (player != null && prepared) {
            // Milliseconds are narrowed to int, so positions beyond about 24.8 days (2,147,483,647
            // ms) wrap.
            player.seekTo((int) positionMs);
        } else {
            pendingSeek = positionMs;
        }
    }

    @Override
    public synchronized boolean setSpeed(float speed) {
        // Stored first so onPrepared can apply it; before preparation, true only means it was
        // stored.
        this.speed = speed;
        if (player == null || !prepared) {
            return true;
        }
        try {
            boolean playing = player.isPlaying();
            // setPlaybackParams with a non-zero speed starts playback, so a player that was not
            // playing is paused again.
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            if (!playing) {
                player.pause();
            }
            return true;
        } catch (Exception e) {
            // An unsupported speed returns false but still leaves the stored speed changed.
            Logger.error(TAG, "speed " + speed + " refused: " + e.getMessage());
            return false;
        }
    }

    @Override
    public synchronized void setLooping(boolean looping) {
        // The superclass keeps the value for the next play; a live player gets it at once.
        super.setLooping(looping);
        if (player != null) {
            player.setLooping(looping);
        }
    }

    @Override
    public synchronized void setMute(boolean mute) {
        super.setMute(mute);
        if (player != null) {
            player.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        }
    }

    /** The frame shown now: from the TextureView, or read from the source at the position. */
    public Bitmap grabFrame() {
        // A TextureView can return its current frame directly; for any other view the frame is
        // decoded again from the source.
        if (videoView instanceof TextureView) {
            return ((TextureView) videoView).getBitmap();
        }
        if (dataUrl == null) {
            return null;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            String src = dataUrl.startsWith("file://") ? dataUrl.substring(7) : dataUrl;
            if (src.startsWith("http")) {
                r.setDataSource(AddressUtil.route(src), new java.util.HashMap<String, String>());
            } else {
                r.setDataSource(src);
            }
            // The position is converted from ms to µs (12,345 ms becomes 12,345,000 µs).
            // OPTION_CLOSEST_SYNC takes the nearest key frame, so the image can differ slightly
            // from the one on screen.
            return r.getFrameAtTime(getCurrentPosition() * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            Logger.error(TAG, e);
            return null;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean snapshot(String path) {
        Bitmap b = grabFrame();
        // Without a frame no file is created.
        if (b == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG at quality 90; the result is whatever compress reports.
            return b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
    }
}
