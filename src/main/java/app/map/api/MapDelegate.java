/*
 * Abstracts a map implementation over its view, map and UI-settings types. The host forwards its
 * lifecycle callbacks and saved state to it, and may draw markers and polylines only through the
 * returned holders. The host calls setLoaded once the map reports loading through the registered
 * MapLoadedListener. Camera moves go through moveCamera, and the listener's onMapUpdated receives
 * camera updates.
 */
package app.map.api;

import android.os.Bundle;
import android.view.View;

import app.map.overlay.MarkerHolder;
import app.map.overlay.PolylineHolder;

import app.map.camera.CameraPosition;
import mapcamera.CameraUpdate;

import mapoptions.MarkerOptions;
import mapoptions.PolylineOptions;

import com.dalterex.app.core.libs.maps.modle.MapType;

public interface MapDelegate<MapView extends View, Map, UiSettings> {
    void onCreate(Bundle savedInstanceState);
    void onLowMemory();
    void onResume();
    void onPause();
    void onDestroy();
    void onSaveInstanceState(Bundle outState);

    boolean isReady();
    /** Set by the host once the map has loaded (see MapLoadedListener.onMapLoaded). */
    void setLoaded(boolean loaded);
    boolean isLoaded();
    MapType getMapType();

    /**
     * Takes the zoom level to report along with the current camera target.
     */
    CameraPosition getCameraPosition(float zoomLevel);

    void setOnMapLoadedListener(MapLoadedListener listener);

    /**
     * padding is the inset applied when the update is fitted to the view.
     */
    void moveCamera(CameraUpdate update, int padding);

    interface MapLoadedListener {
        void onMapLoaded();
        void onMapUpdated(CameraUpdate<?, ?> update);
    }

    void setMyLocationEnabled(boolean enabled);

    boolean isMyLocationEnabled();

    MarkerHolder addMarker(MarkerOptions options);

    PolylineHolder addPolyline(PolylineOptions options);

    void setTrafficEnabled(boolean enabled);
    void setCompassEnabled(boolean enabled);
    void setBuildingsEnabled(boolean enabled);
    void setIndoorEnabled(boolean enabled);

}
