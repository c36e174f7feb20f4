package mapoptions;

import android.view.View;

import com.dalterex.app.core.libs.maps.modle.VLatlng;

/**
 * What a marker is made of, for any map SDK: its position, its rotation and its icon, given
 * either as a drawable resource or as a view that is drawn into the icon (the view wins).
 */
public class MarkerOptions {
    public VLatlng position;
    public float rotation;
    public int iconRes;
    public View iconView;

    public void setPosition(VLatlng position) {
        this.position = position;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setIconView(View iconView) {
        this.iconView = iconView;
    }
}
