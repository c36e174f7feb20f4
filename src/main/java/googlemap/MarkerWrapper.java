/*
 * Holds a marker's position, rotation and icon in fields, so they can be set before the map
 * exists. attach builds the real marker from whatever the fields hold at that moment, so setter
 * calls made earlier are not lost. Each setter first updates its field and then passes the value
 * on to the marker, but only if the marker exists.
 */
package googlemap;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A marker of a Google map. It keeps its position, rotation and icon, and puts them on the real
 * marker, which exists once the map is ready (attach).
 */
public class MarkerWrapper {
    private LatLng position;
    private float rotation;
    private IconConverter icon;
    private Marker marker;

    public MarkerWrapper(LatLng position, float rotation, IconConverter icon) {
        this.position = position;
        this.rotation = rotation;
        this.icon = icon;
    }

    public void attach(GoogleMap map) {
        // Later attach calls do nothing, even with another map, so one wrapper makes at most one
        // marker.
        if (marker != null) {
            return;
        }
        MarkerOptions options = new MarkerOptions().position(position).rotation(rotation);
        if (icon != null) {
            options.icon(icon.toDescriptor());
        }
        marker = map.addMarker(options);
    }

    public void setIcon(IconConverter icon) {
        this.icon = icon;
        if (marker != null) {
            // A new descriptor is built from the icon's kept bitmap on every call.
            marker.setIcon(icon != null ? icon.toDescriptor() : null);
        }
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
        if (marker != null) {
            marker.setRotation(rotation);
        }
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (marker != null) {
            marker.setPosition(position);
        }
    }
}
