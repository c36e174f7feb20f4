// Host side, not the app: a SurfaceView's surface, as a phone gives it once the view is shown.
package host;

import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView's holder gives a valid Surface that is drawn on through its canvas. Robolectric's
 * holder gives none, so the live players that check their SurfaceView's surface
 * (RtspDirectMediaPlayer) failed on opening. A GLSurfaceView has the same holder.
 */
@Implements(SurfaceView.class)
public class HostSurfaceView extends ShadowSurfaceView {

    private final SurfaceHolder holder = new FakeSurfaceHolder() {
        private final Surface surface = new Surface(new SurfaceTexture(0));

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            return surface.lockCanvas(null);
        }

        @Override
        public Canvas lockHardwareCanvas() {
            return surface.lockHardwareCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            surface.unlockCanvasAndPost(canvas);
        }
    };

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    /** A GLSurfaceView's GL thread is not run, as in Robolectric's own shadow of it. */
    @Implements(GLSurfaceView.class)
    public static class Gl extends HostSurfaceView {

        @Implementation
        protected void onPause() {
        }

        @Implementation
        protected void onResume() {
        }
    }
}
