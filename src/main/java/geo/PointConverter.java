package geo;

import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * Converts the app's points to the point types of the map SDKs, filling (and returning) the
 * caller's list so it can be reused from call to call.
 */
public class PointConverter {
    public static List<LatLng> toGoogleList(List<VLatlng> points, List<LatLng> out) {
        out.clear();
        if (points != null) {
            for (VLatlng p : points) {
                out.add(p.toGoogleLatLng());
            }
        }
        return out;
    }

    public static List<com.baidu.mapapi.model.LatLng> toBaiduList(List<VLatlng> points,
            List<com.baidu.mapapi.model.LatLng> out) {
        out.clear();
        if (points != null) {
            for (VLatlng p : points) {
                out.add(p.toBaiduLatLng());
            }
        }
        return out;
    }
}
