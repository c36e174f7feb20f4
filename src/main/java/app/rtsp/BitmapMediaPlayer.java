package app.rtsp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.dalterex.libs.utils.decoder.VideoDecoder;

import decoder.DecoderPlayer;

/**
 * The direct live player whose decoder is shared with others (through LiveSession), so its frames
 * can be fed and read from outside the player.
 */
public class BitmapMediaPlayer extends RtspDirectMediaPlayer implements DecoderPlayer {

    public BitmapMediaPlayer(SurfaceView view, Context ctx) {
        super(view, ctx);
        initDecoder();
    }

    @Override
    public VideoDecoder getDecoder() {
        return decoder;
    }

    /** A copy of the frame shown now, or null before the first frame. */
    public Bitmap getBitmap() {
        return decoder == null ? null : decoder.getFrame();
    }
}
