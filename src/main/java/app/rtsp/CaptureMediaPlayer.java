package app.rtsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.TextureView;

import softplayer.SoftDecodePlayer;

/**
 * The live player on a TextureView: the stream is played by the platform player and a frame is
 * captured from the view.
 */
public class CaptureMediaPlayer extends SoftDecodePlayer {

    public CaptureMediaPlayer(TextureView view, Context context) {
        super(view, context);
    }

    /** The picture the view shows now, or null before it has one. */
    public Bitmap captureFrame() {
        return ((TextureView) videoView).getBitmap();
    }
}
