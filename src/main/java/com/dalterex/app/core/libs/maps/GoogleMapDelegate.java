/*
 * Wraps a Google MapView so callers can use it before the asynchronous GoogleMap exists. onCreate
 * starts getMapAsync. Until onMapReady delivers the map, addMarker and addPolyline queue their
 * wrappers, moveCamera keeps the latest update and padding, and the setters only store flags in
 * the base class. onMapReady then pushes the stored flags, attaches the queued overlays, replays
 * the stored camera move and registers the load and camera-idle callbacks that report to the
 * listener. The lifecycle methods only forward to the MapView, which needs them from the host
 * screen to draw.
 */
package com.dalterex.app.core.libs.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.libs.maps.modle.VLatlng;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import app.map.camera.CameraPosition;
import app.map.overlay.MarkerHolder;
import app.map.overlay.PolylineHolder;
import geo.PointConverter;
import googlemap.IconConverter;
import googlemap.MarkerWrapper;
import googlemap.PolylineWrapper;
import mapcamera.CameraUpdate;
import mapoptions.MarkerOptions;
import mapoptions.PolylineOptions;

/**
 * A Google map. Its GoogleMap comes later (getMapAsync); markers, lines, camera moves and
 * switches made before are kept and applied when it comes.
 */
public class GoogleMapDelegate extends AbsMapDelegate<MapView, GoogleMap, UiSettings> implements OnMapReadyCallback {
    /**
     * Null until onMapReady; each method checks it to choose between acting on the map now and
     * storing state for onMapReady.
     */
    private GoogleMap map;
    /**
     * Overlays built before the map is ready; onMapReady attaches them and then clears both lists,
     * so each wrapper is attached once.
     */
    private final List<MarkerWrapper> pendingMarkers = new ArrayList<MarkerWrapper>();
    private final List<PolylineWrapper> pendingLines = new ArrayList<PolylineWrapper>();
    /**
     * Only the last camera move requested before the map is ready survives, since each call
     * overwrites this and the padding; onMapReady replays it and then sets it back to null.
     */
    private CameraUpdate<?, ?> pendingUpdate;
    private int pendingPadding;

    public GoogleMapDelegate(Context context) {
        super(context, new MapView(context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A second onCreate returns here, so the MapView's onCreate and getMapAsync run only once
        // per delegate.
        if (created) {
            return;
        }
        created = true;
        mapView.onCreate(savedInstanceState);
        // Registers this as the OnMapReadyCallback; the map arrives later in onMapReady, so
        // nothing on the map can be touched here yet.
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // Setters called while map was null only stored their flags, so this pushes all of them
        // onto the map before anything else uses it.
        applySettings();
        for (MarkerWrapper marker : pendingMarkers) {
            marker.attach(map);
        }
        pendingMarkers.clear();
        for (PolylineWrapper line : pendingLines) {
            line.attach(map);
        }
        pendingLines.clear();
        // map is now non-null, so moveCamera applies the stored padding and update instead of
        // storing them again.
        if (pendingUpdate != null) {
            moveCamera(pendingUpdate, pendingPadding);
            pendingUpdate = null;
        }
        map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if (listener != null) {
                    listener.onMapLoaded();
                }
            }
        });
        // Each time the camera stops, the listener gets the settled target, zoom and bearing as a
        // CameraUpdate; tilt is not passed on.
        map.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                if (listener != null) {
                    com.google.android.gms.maps.model.CameraPosition pos = map.getCameraPosition();
                    CameraUpdate<?, ?> update = CameraUpdate.builder()
                            .target(new VLatlng(pos.target.latitude, pos.target.longitude))
                            .zoom(pos.zoom).bearing(pos.bearing);
                    listener.onMapUpdated(update);
                }
            }
        });
    }

    private void applySettings() {
        map.setTrafficEnabled(trafficEnabled);
        map.setBuildingsEnabled(buildingsEnabled);
        map.setIndoorEnabled(indoorEnabled);
        map.getUiSettings().setCompassEnabled(compassEnabled);
        applyMyLocation();
    }

    /**
     * setMyLocationEnabled throws SecurityException when the app lacks location permission; the
     * catch clears the flag so the stored state matches what the map shows.
     */
    @SuppressWarnings("MissingPermission")
    private void applyMyLocation() {
        try {
            map.setMyLocationEnabled(myLocationEnabled);
        } catch (SecurityException e) {
            // no location permission: the map cannot show the phone's position
            myLocationEnabled = false;
        }
    }

    /**
     * Each lifecycle call is passed to the MapView unchanged; the delegate adds no state of its
     * own here.
     */
    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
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

    @Override
    public boolean isReady() {
        // False until onMapReady, although adding overlays, moving the camera and the setters
        // still work before then by storing their input.
        return map != null;
    }

    @Override
    public MapType getMapType() {
        return MapType.GOOGLE;
    }

    /**
     * The camera's zoom; zoomLevel (or the zoom of a move still waiting) while the map is not ready.
     */
    @Override
    public CameraPosition getCameraPosition(float zoomLevel) {
        // Order of sources: the live camera once ready, then the zoom of a stored move, then the
        // caller's default. Example: not ready, stored move with zoom 15, zoomLevel 10, gives 15.
        if (map != null) {
            return new CameraPosition(map.getCameraPosition().zoom);
        }
        if (pendingUpdate != null && pendingUpdate.zoom != null) {
            return new CameraPosition(pendingUpdate.zoom);
        }
        return new CameraPosition(zoomLevel);
    }

    /**
     * Moves the camera at once; padding keeps that many pixels on each side of the map free of
     * the camera's view.
     */
    @Override
    public void moveCamera(CameraUpdate update, int padding) {
        if (map == null) {
            pendingUpdate = update;
            pendingPadding = padding;
            return;
        }
        // The padding stays on the map for later moves until another moveCamera sets a new one.
        map.setPadding(padding, padding, padding, padding);
        // Fields left null in update keep the camera's current value, and tilt is always kept.
        // Example: an update with only zoom 12 keeps the current target and bearing and changes
        // just the zoom.
        com.google.android.gms.maps.model.CameraPosition cur = map.getCameraPosition();
        LatLng target = update.target != null ? update.target.toGoogleLatLng() : cur.target;
        float zoom = update.zoom != null ? (Float) update.zoom : cur.zoom;
        float bearing = update.bearing != null ? (Float) update.bearing : cur.bearing;
        map.moveCamera(CameraUpdateFactory.newCameraPosition(
                new com.google.android.gms.maps.model.CameraPosition(target, zoom, cur.tilt, bearing)));
    }

    @Override
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (map != null) {
            applyMyLocation();
        }
    }

    @Override
    public boolean isMyLocationEnabled() {
        // Once ready, the map's own state is read; before that, the stored flag.
        return map != null ? map.isMyLocationEnabled() : myLocationEnabled;
    }

    @Override
    public MarkerHolder addMarker(MarkerOptions options) {
        // The position goes through toGoogleLatLng, so points inside the China box are shifted to
        // GCJ-02; a null bitmap gives a null icon.
        Bitmap bitmap = iconBitmap(options);
        MarkerWrapper marker = new MarkerWrapper(options.position.toGoogleLatLng(), options.rotation,
                bitmap == null ? null : IconConverter.fromBitmap(bitmap));
        if (map != null) {
            marker.attach(map);
        } else {
            pendingMarkers.add(marker);
        }
        // The holder is returned at once in both branches, so callers get a handle even while the
        // marker is still queued.
        return new MarkerHolder<MarkerWrapper, Marker>(marker);
    }

    @Override
    public PolylineHolder addPolyline(PolylineOptions options) {
        // The points are converted into a new list for the map, while the holder keeps the
        // caller's original options.points.
        PolylineWrapper line = new PolylineWrapper(PointConverter.toGoogleList(options.points, new ArrayList<LatLng>()),
                options.width, options.color);
        if (map != null) {
            line.attach(map);
        } else {
            pendingLines.add(line);
        }
        return new PolylineHolder<PolylineWrapper, Polyline>(line, options.points);
    }

    /**
     * These four setters share one rule: store the flag for onMapReady, and also apply it at once
     * if the map is ready.
     */
    @Override
    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
        if (map != null) {
            map.setTrafficEnabled(enabled);
        }
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
        if (map != null) {
            map.getUiSettings().setCompassEnabled(enabled);
        }
    }

    @Override
    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
        if (map != null) {
            map.setBuildingsEnabled(enabled);
        }
    }

    @Override
    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        if (map != null) {
            map.setIndoorEnabled(enabled);
        }
    }
}
