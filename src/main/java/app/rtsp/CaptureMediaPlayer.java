/*
 * Plays a live stream on a TextureView in one of two ways chosen by the url. An rtsp url goes to
 * the inherited player. Any other url is opened by the decoder, which this player listens to, on a
 * decode thread, while a draw thread copies ready frames onto the view. Each play stops the
 * previous stream first, and both threads end once the url changes or the state leaves preparing
 * or playing.
 */
package app.rtsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.TextureView;

import com.dalterex.libs.utils.decoder.CacheBitmap;
import com.dalterex.libs.utils.decoder.DecoderListener;
import com.dalterex.libs.utils.decoder.ParamOptions;
import com.dalterex.libs.utils.decoder.VideoDecoder;

import java.io.IOException;

import app.bytes.NamedThread;
import app.bytes.ThreadUtils;
import softplayer.SoftDecodePlayer;

/**
 * The live player on a TextureView: an rtsp stream is played by the platform player; a stream of
 * JPEG frames (http or tcp) is read by the decoder and its frames drawn on the view. A frame is
 * captured from the decoder or the view.
 */
public class CaptureMediaPlayer extends SoftDecodePlayer implements DecoderListener {

    public final VideoDecoder decoder = new VideoDecoder();

    public CaptureMediaPlayer(TextureView view, Context context) {
        // Registering as the listener routes the decoder's first frame, size and error callbacks
        // to the methods below.
        super(view, context);
        decoder.setDecoderListener(this);
    }

    @Override
    public synchronized int play(final String url, int timeout) {
        if (url.startsWith("rtsp://")) {
            return super.play(url, timeout);
        }
        // Ending the old decode first also makes the old draw thread leave its loop once dataUrl
        // is replaced below.
        stop();
        dataUrl = url;
        decoder.init();
        decoder.setPath(url);
        // Set before the threads start, or the draw loop's condition would fail at once and it
        // would exit.
        playerState = PlayerState.PLAYER_PREPARING;
        new NamedThread("capture_decode") {
            @Override
            public void vrun() {
                try {
                    decoder.decode();
                } catch (IOException e) {
                    onError(VideoDecoder.ERR_IO);
                }
            }
        }.start();
        new NamedThread("capture_draw") {
            @Override
            public void vrun() {
                while (url.equals(dataUrl) && (playerState == PlayerState.PLAYER_PREPARING
                        || playerState == PlayerState.PLAYER_PLAYING)) {
                    CacheBitmap frame = decoder.getShowBitmap();
                    if (frame == null) {
                        ThreadUtils.sleep(10);
                        continue;
                    }
                    // Taking a frame lowers the decoder's count of ready frames.
                    decoder.validCacheBitmapNum--;
                    Canvas canvas = ((TextureView) videoView).lockCanvas();
                    if (canvas != null) {
                        // The frame is stretched to the whole canvas, so the aspect ratio is not
                        // kept.
                        canvas.drawBitmap(frame.bitmap, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
                        ((TextureView) videoView).unlockCanvasAndPost(canvas);
                    }
                }
            }
        }.start();
        // Returns 0 at once whatever happens; success or failure arrives later as event 274 or an
        // error event.
        return 0;
    }

    @Override
    public synchronized void stop() {
        decoder.decodeEnd(0);
        super.stop();
    }

    @Override
    public void onFirstFrame(CacheBitmap bitmap) {
        playerState = PlayerState.PLAYER_PLAYING;
        notifyEvent(274);
    }

    @Override
    public void onVideoSize(ParamOptions size) {
        width = size.width;
        height = size.height;
    }

    @Override
    public void onError(int err) {
        playerState = PlayerState.PLAYER_ERR;
        notifyError(1);
    }

    /** The picture shown now, or null before it has one. */
    public Bitmap captureFrame() {
        // Prefers the decoder's frame; for rtsp playback, or before a decoded frame exists, it
        // falls back to what the view shows.
        Bitmap frame = decoder.getFrame();
        return frame != null ? frame : ((TextureView) videoView).getBitmap();
    }
}
