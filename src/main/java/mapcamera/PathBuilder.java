package mapcamera;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.dalterex.app.core.libs.maps.AbsMapDelegate;
import com.dalterex.app.core.libs.maps.modle.VLatlng;

import app.map.api.MapDelegate;

/**
 * Collects the points of a track and works out the camera that shows all of them: the centre of
 * their bounds and the zoom at which the bounds fit the map view (web-mercator, 256 dp tiles).
 */
public class PathBuilder {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 18f;
    /** the bounds take up at most 1/1.2 of the view, leaving a margin around the track */
    private static final double MARGIN = 1.2;

    private double minLat = Double.NaN;
    private double maxLat;
    private double minLng;
    private double maxLng;

    public void addPoint(VLatlng point) {
        if (point == null) {
            return;
        }
        if (Double.isNaN(minLat)) {
            minLat = maxLat = point.lat;
            minLng = maxLng = point.lng;
            return;
        }
        minLat = Math.min(minLat, point.lat);
        maxLat = Math.max(maxLat, point.lat);
        minLng = Math.min(minLng, point.lng);
        maxLng = Math.max(maxLng, point.lng);
    }

    /** the centre of the points' bounds; null without points */
    public VLatlng computeCenter() {
        if (Double.isNaN(minLat)) {
            return null;
        }
        return new VLatlng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
    }

    /**
     * The largest zoom at which all points fit the map's view; the map's own zoom without points.
     */
    public float computeZoom(MapDelegate<?, ?, ?> map) {
        if (Double.isNaN(minLat)) {
            return map.getCameraPosition(MAX_ZOOM).zoom;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        int widthPx = dm.widthPixels;
        int heightPx = dm.heightPixels;
        if (map instanceof AbsMapDelegate) {
            View view = ((AbsMapDelegate<?, ?, ?>) map).getView();
            if (view.getWidth() > 0 && view.getHeight() > 0) {
                widthPx = view.getWidth();
                heightPx = view.getHeight();
            }
        }
        double widthDp = widthPx / dm.density;
        double heightDp = heightPx / dm.density;
        // spans as parts of the whole mercator world
        double spanX = (maxLng - minLng) / 360.0;
        double spanY = Math.abs(mercatorY(maxLat) - mercatorY(minLat));
        double zoom = MAX_ZOOM;
        if (spanX > 0) {
            zoom = Math.min(zoom, log2(widthDp / (256.0 * spanX * MARGIN)));
        }
        if (spanY > 0) {
            zoom = Math.min(zoom, log2(heightDp / (256.0 * spanY * MARGIN)));
        }
        return (float) Math.max(MIN_ZOOM, zoom);
    }

    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
        return Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
