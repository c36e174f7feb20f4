/*
 * Passes any source Glide accepts to Glide for loading into an ImageView, and makes no request
 * when the view is null.
 */
package app.share;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageLoadUtils {

    public static <T> void loadImage(Context context, T source, ImageView imageView) {
        if (null == imageView) {
            return;
        }
        Glide.with(context).load(source).into(imageView);
    }
}
