package googlemap;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

/**
 * A marker icon taken from a bitmap. Google's descriptor can only be made once the map SDK is
 * up, so the bitmap is kept and turned into one when the marker is drawn.
 */
public class IconConverter {
    private final Bitmap bitmap;

    private IconConverter(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static IconConverter fromBitmap(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
        // a copy, since the caller may recycle or redraw its bitmap
        return new IconConverter(bitmap.copy(config, false));
    }

    BitmapDescriptor toDescriptor() {
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }
}
