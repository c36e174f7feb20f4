/*
 * Runs a Baidu map view behind the shared map-delegate interface and converts between the app's
 * VLatlng positions and Baidu's BD-09 coordinates. The constructor builds the view and takes its
 * BaiduMap right away. onCreate, which runs only once, wires the map's load and camera-settled
 * callbacks to whatever listener is set when they fire. Camera moves, markers, polylines and layer
 * switches are passed straight to that map, and each switch also records its flag in the base
 * class fields. Camera positions coming back from the map are converted from BD-09 by fromBd09.
 */
package com.dalterex.app.core.libs.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.libs.maps.modle.VLatlng;

import java.util.ArrayList;

import app.map.camera.CameraPosition;
import app.map.overlay.MarkerHolder;
import app.map.overlay.PolylineHolder;
import geo.PointConverter;
import googlemap.MarkerWrapper;
import googlemap.PolylineWrapper;
import mapcamera.CameraUpdate;
import mapoptions.MarkerOptions;
import mapoptions.PolylineOptions;

/**
 * A Baidu map. Its BaiduMap is there as soon as the view is, so everything is applied at once.
 * Positions go to it in BD-09 (VLatlng.toBaiduLatLng).
 */
public class BaiduMapDelegate extends AbsMapDelegate<MapView, BaiduMap, UiSettings> {
    /**
     * Taken from the view once, in the constructor, and used by every method, including before
     * onCreate.
     */
    private final BaiduMap map;

    public BaiduMapDelegate(Context context) {
        super(context, new MapView(context));
        map = mapView.getMap();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (created) {
            return;
        }
        created = true;
        // The view gets its lifecycle start before any callbacks are registered on the map.
        mapView.onCreate(context, savedInstanceState);
        // The listener field is read when the callback fires, so a listener set after onCreate
        // still gets the event, and a null listener just drops it.
        map.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (listener != null) {
                    listener.onMapLoaded();
                }
            }
        });
        // Reports only finished camera changes: zoom as zoom and Baidu's rotate as bearing, plus
        // the target when the status has one.
        map.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                if (listener != null) {
                    CameraUpdate<?, ?> update = CameraUpdate.builder()
                            .zoom(status.zoom).bearing(status.rotate);
                    if (status.target != null) {
                        // The status target is in BD-09, so it is converted back before it goes to
                        // the listener.
                        update.target = fromBd09(status.target);
                    }
                    listener.onMapUpdated(update);
                }
            }
        });
    }

    /**
     * BD-09 back to WGS-84, by stepping the forward conversion (three rounds bring the error well
     * under a metre).
     */
    private static VLatlng fromBd09(LatLng bd) {
        // Starts from the BD-09 point itself and then corrects it: each round converts the guess
        // forward and subtracts how far that result misses bd. For example, a result 0.0060° north
        // of bd moves the next guess 0.0060° south.
        VLatlng guess = new VLatlng(bd.latitude, bd.longitude);
        for (int i = 0; i < 3; i++) {
            LatLng back = guess.toBaiduLatLng();
            guess = new VLatlng(guess.lat - (back.latitude - bd.latitude), guess.lng - (back.longitude - bd.longitude));
        }
        return guess;
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onResume() {
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    /**
     * True after onCreate, not after the map has loaded; isLoaded tracks that separately.
     */
    @Override
    public boolean isReady() {
        return created;
    }

    @Override
    public MapType getMapType() {
        return MapType.BAIDU;
    }

    @Override
    public CameraPosition getCameraPosition(float zoomLevel) {
        // Before onCreate the caller's zoomLevel comes back unchanged; afterwards it is ignored
        // and the map's current zoom is returned.
        if (!created) {
            return new CameraPosition(zoomLevel);
        }
        return new CameraPosition(map.getMapStatus().zoom);
    }

    /**
     * Moves the camera at once; padding keeps that many pixels on each side of the map free of
     * the camera's view.
     */
    @Override
    public void moveCamera(CameraUpdate update, int padding) {
        map.setViewPadding(padding, padding, padding, padding);
        // Starts from the current status, so anything the update leaves null keeps its value. An
        // update with only zoom 15 keeps the present target and rotation.
        MapStatus.Builder builder = new MapStatus.Builder(map.getMapStatus());
        if (update.target != null) {
            builder.target(update.target.toBaiduLatLng());
        }
        if (update.zoom != null) {
            builder.zoom(update.zoom);
        }
        if (update.bearing != null) {
            builder.rotate(update.bearing);
        }
        // Applies the new status without animation.
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        map.setMyLocationEnabled(enabled);
    }

    /**
     * Reads from the map itself, not from the myLocationEnabled field.
     */
    @Override
    public boolean isMyLocationEnabled() {
        return map.isMyLocationEnabled();
    }

    @Override
    public MarkerHolder addMarker(MarkerOptions options) {
        // The position is converted to BD-09 before Baidu sees it.
        com.baidu.mapapi.map.MarkerOptions baiduOptions = new com.baidu.mapapi.map.MarkerOptions()
                .position(options.position.toBaiduLatLng()).rotate(options.rotation);
        Bitmap bitmap = iconBitmap(options);
        // With no icon bitmap, no icon is set on the Baidu options.
        if (bitmap != null) {
            baiduOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        // addOverlay is given marker options, so the returned overlay is a Marker.
        Marker marker = (Marker) map.addOverlay(baiduOptions);
        return new MarkerHolder<MarkerWrapper, Marker>(marker);
    }

    @Override
    public PolylineHolder addPolyline(PolylineOptions options) {
        // Points are converted into a new list, while the holder keeps options.points, the
        // unconverted ones.
        com.baidu.mapapi.map.PolylineOptions baiduOptions = new com.baidu.mapapi.map.PolylineOptions()
                .points(PointConverter.toBaiduList(options.points, new ArrayList<LatLng>()))
                .width(options.width).color(options.color);
        Polyline line = (Polyline) map.addOverlay(baiduOptions);
        return new PolylineHolder<PolylineWrapper, Polyline>(line, options.points);
    }

    @Override
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        map.setTrafficEnabled(enabled);
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
        map.getUiSettings().setCompassEnabled(enabled);
    }

    @Override
    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
        map.setBuildingsEnabled(enabled);
    }

    @Override
    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        map.setIndoorEnable(enabled);
    }
}
