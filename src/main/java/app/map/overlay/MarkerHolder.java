/*
 * Wraps a single map marker, either the Google-style wrapper or a Baidu SDK marker, so callers can
 * set its icon, position and rotation through one type. Each constructor fills only one field.
 * Every method checks googleMarker first, so if both public fields were set, only the Google
 * marker would be updated.
 */
package app.map.overlay;

import android.graphics.Bitmap;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.dalterex.app.core.libs.maps.modle.VLatlng;

import googlemap.IconConverter;
import googlemap.MarkerWrapper;

public class MarkerHolder<Google extends MarkerWrapper, Baidu extends Marker> {
    public Google googleMarker;
    public Baidu baiduMarker;

    public MarkerHolder(Google marker) {
        this.googleMarker = marker;
    }

    public void setIcon(Bitmap iconBitmap) {
        // Null or recycled bitmaps are ignored, and the current icon stays in place.
        if(iconBitmap != null && !iconBitmap.isRecycled()) {
            if (googleMarker != null) {
                googleMarker.setIcon(IconConverter.fromBitmap(iconBitmap));
            } else if (baiduMarker != null) {
                baiduMarker.setIcon(BitmapDescriptorFactory.fromBitmap(iconBitmap));
            }
        }
    }

    /**
     * Keeps the marker's current rotation by reading it back and passing it to
     * setPositionAndRotation.
     */
    public void setPosition(VLatlng lng) {
        if (googleMarker != null) {
            setPositionAndRotation(lng, googleMarker.getRotation());
        } else if (baiduMarker != null) {
            setPositionAndRotation(lng, baiduMarker.getRotate());
        }
    }

    public void setPositionAndRotation(VLatlng lng, float rotation) {
        // Rotation is applied before position, and the point is converted to the coordinate type
        // of the matching map.
        if (googleMarker != null) {
            googleMarker.setRotation(rotation);
            googleMarker.setPosition(lng.toGoogleLatLng());
        } else if (baiduMarker != null) {
            baiduMarker.setRotate(rotation);
            baiduMarker.setPosition(lng.toBaiduLatLng());
        }
    }

    public MarkerHolder(Baidu marker) {
        this.baiduMarker = marker;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MarkerHolder that = (MarkerHolder) o;

        if (googleMarker != null ? !googleMarker.equals(that.googleMarker) : that.googleMarker != null)
            return false;
        return baiduMarker != null ? baiduMarker.equals(that.baiduMarker) : that.baiduMarker == null;
    }

    @Override
    public int hashCode() {
        int result = googleMarker != null ? googleMarker.hashCode() : 0;
        result = 31 * result + (baiduMarker != null ? baiduMarker.hashCode() : 0);
        return result;
    }
}
