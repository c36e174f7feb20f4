package factory;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import app.rtsp.BitmapMediaPlayer;
import app.rtsp.CaptureMediaPlayer;
import app.rtsp.RtspDirectMediaPlayer;
import app.rtsp.SnapshotMediaPlayer;
import playback.VideoPlayer;
import softplayer.SoftDecodePlayer;

/**
 * Makes the player for a view and a player type. A GLSurfaceView gets the ffmpeg-rendered player
 * (types 5 and 8). Files and network videos get the platform player on any view (types 3, 4 and
 * the default 0); type 3 only marks it hwDecode, the platform player picks its decoder itself.
 * Live types get, on a TextureView, the capturing platform player (10, 12), and on a SurfaceView
 * the direct decoding player (9) or, for the others, the one with a shared decoder.
 */
public class PlayerFactory {

    public static VideoPlayer create(View view, Context context, int type) {
        if (view instanceof GLSurfaceView) {
            return new SnapshotMediaPlayer((GLSurfaceView) view, context);
        }
        if (type == 0 || type == 3 || type == 4) {
            SoftDecodePlayer player = new SoftDecodePlayer(view, context);
            player.hwDecode = type == 3;
            return player;
        }
        if (view instanceof TextureView) {
            return new CaptureMediaPlayer((TextureView) view, context);
        }
        if (type == 9) {
            return new RtspDirectMediaPlayer((SurfaceView) view, context);
        }
        return new BitmapMediaPlayer((SurfaceView) view, context);
    }
}
