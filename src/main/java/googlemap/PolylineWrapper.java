package googlemap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a Google map. It keeps its points, width and colour, and puts them on the real
 * line, which exists once the map is ready (attach).
 */
public class PolylineWrapper {
    private List<LatLng> points;
    private final float width;
    private final int color;
    private Polyline polyline;

    public PolylineWrapper(List<LatLng> points, float width, int color) {
        this.points = new ArrayList<LatLng>(points);
        this.width = width;
        this.color = color;
    }

    public void attach(GoogleMap map) {
        if (polyline != null) {
            return;
        }
        polyline = map.addPolyline(new PolylineOptions().addAll(points).width(width).color(color));
    }

    /** A copy: changes show only once handed back to setPoints. */
    public List<LatLng> getPoints() {
        return new ArrayList<LatLng>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        if (polyline != null) {
            polyline.setPoints(this.points);
        }
    }
}
