package mapcamera;

import com.dalterex.app.core.libs.maps.modle.VLatlng;

/**
 * A camera move for any map SDK: the parts left unset (null) keep the map's current value.
 * Google and Baidu stand for the camera types of the two SDKs the update is turned into.
 */
public class CameraUpdate<Google, Baidu> {
    public VLatlng target;
    public Float zoom;
    public Float bearing;

    public static <Google, Baidu> CameraUpdate<Google, Baidu> builder() {
        return new CameraUpdate<Google, Baidu>();
    }

    public CameraUpdate<Google, Baidu> target(VLatlng target) {
        this.target = target;
        return this;
    }

    public CameraUpdate<Google, Baidu> zoom(float zoom) {
        this.zoom = zoom;
        return this;
    }

    public CameraUpdate<Google, Baidu> bearing(float bearing) {
        this.bearing = bearing;
        return this;
    }
}
