package app.map.camera;

/**
 * Where a map's camera is; the callers read its zoom level.
 */
public class CameraPosition {
    public final float zoom;

    public CameraPosition(float zoom) {
        this.zoom = zoom;
    }
}
