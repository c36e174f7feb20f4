/*
 * Pairs one drawn polyline, either the Google-style wrapper or a Baidu one, with its points kept
 * as VLatlng, so a track can grow point by point or be replaced whole. Each constructor sets only
 * one of the two polylines, and every method checks googlePolyline first.
 */
package app.map.overlay;

import com.baidu.mapapi.map.Polyline;
import com.google.android.gms.maps.model.LatLng;
import com.dalterex.app.core.libs.maps.modle.VLatlng;

import geo.PointConverter;

import java.util.ArrayList;
import java.util.List;

import googlemap.PolylineWrapper;

public class PolylineHolder<Google extends PolylineWrapper, Baidu extends Polyline> {
    public Google googlePolyline;
    public Baidu baiduPolyline;
    /**
     * Holds the list that was passed in rather than a copy, so addPoint also adds to the caller's
     * list.
     */
    public List<VLatlng> points;
    public List<LatLng> googlePoints;
    public List<com.baidu.mapapi.model.LatLng> baiduPoints;

    public PolylineHolder(Google polyline, List<VLatlng> points) {
        this.googlePolyline = polyline;
        this.points = points;
    }

    public PolylineHolder(Baidu polyline, List<VLatlng> points) {
        this.baiduPolyline = polyline;
        this.points = points;
    }

    public PolylineHolder addPoint(VLatlng point) {
        points.add(point);
        if (googlePolyline != null) {
            // Reads the drawn points, appends the converted point and writes the list back to the
            // polyline.
            List<LatLng> googleList = googlePolyline.getPoints();
            googleList.add(point.toGoogleLatLng());
            googlePolyline.setPoints(googleList);
        } else if (baiduPolyline != null) {
            List<com.baidu.mapapi.model.LatLng> baiduList = baiduPolyline.getPoints();
            baiduList.add(point.toBaiduLatLng());
            baiduPolyline.setPoints(baiduList);
        }
        return this;
    }

    public PolylineHolder setPoints(List<VLatlng> points) {
        this.points = points;
        if (googlePolyline != null) {
            // Conversion buffers are created on first use and then reused by every later setPoints
            // call for the same map type.
            if (googlePoints == null)
                googlePoints = new ArrayList<LatLng>();
            googlePolyline.setPoints(PointConverter.toGoogleList(points, googlePoints));
        } else if (baiduPolyline != null) {
            if (baiduPoints == null)
                baiduPoints = new ArrayList<com.baidu.mapapi.model.LatLng>();
            baiduPolyline.setPoints(PointConverter.toBaiduList(points, baiduPoints));
        }
        return this;
    }
}
