package mapoptions;

import com.dalterex.app.core.libs.maps.modle.VLatlng;

import java.util.List;

/**
 * What a line is made of, for any map SDK: its points, its width in pixels and its ARGB colour.
 */
public class PolylineOptions {
    public List<VLatlng> points;
    public int width = 10;
    public int color = 0xFF000000;

    public void setPoints(List<VLatlng> points) {
        this.points = points;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
