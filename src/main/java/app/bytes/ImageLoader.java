package app.bytes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

/**
 * View and picture helpers for the player, map and watermark views.
 */
public class ImageLoader {

    /**
     * Shows the view when show is true, otherwise takes it out of the layout.
     */
    public static void apply(boolean show, View view) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Once playback runs, the cover stays only for audio (which has no picture of its own).
     */
    public static void loadCover(boolean isAudio, ImageView cover) {
        cover.setVisibility(isAudio ? View.VISIBLE : View.GONE);
    }

    /**
     * Draws the view into a new ARGB bitmap, so transparent parts stay transparent. A view that
     * has not been laid out yet is measured at its wanted size first. Null when it has no size.
     */
    public static Bitmap toBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap loadBitmapFromView(View view) {
        return toBitmap(view);
    }
}
