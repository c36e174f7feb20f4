package app.share;

import android.content.Context;
import android.widget.ImageView;

import d.e_2;

public class ImageLoadUtils {

    public static <T> void loadImage(Context context, T source, ImageView imageView) {
        // A null view is ignored, so nothing is loaded.
        if (null == imageView) {
            return;
        }
        e_2.q(context).t(source).k(imageView);
    }
}
