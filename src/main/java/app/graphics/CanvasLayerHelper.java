/*
 * Static pass-through to Canvas.saveLayerAlpha. It returns the save count, which is later passed
 * to restoreToCount to drop the layer.
 */
package app.graphics;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CanvasLayerHelper {

    /**
     * Wrapper for Canvas.saveLayerAlpha(float, float, float, float, int).
     */
    public static int saveLayerAlpha(@NonNull Canvas canvas, float left, float top, float right, float bottom,
            int alpha) {
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }
}
