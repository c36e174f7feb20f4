package com.dalterex.app.core.libs.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import app.bytes.ImageLoader;
import app.map.api.MapDelegate;
import mapoptions.MarkerOptions;

/**
 * What the map delegates of both SDKs share: the view, the loaded flag, the listener, and the
 * layer switches asked for before the map was ready.
 */
public abstract class AbsMapDelegate<MapView extends View, Map, UiSettings> implements MapDelegate<MapView, Map, UiSettings> {
    protected final Context context;
    protected final MapView mapView;
    protected MapLoadedListener listener;
    protected boolean created;
    protected boolean loaded;
    protected boolean myLocationEnabled;
    protected boolean trafficEnabled;
    protected boolean compassEnabled = true;
    protected boolean buildingsEnabled = true;
    protected boolean indoorEnabled;

    protected AbsMapDelegate(Context context, MapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    public MapView getView() {
        return mapView;
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public void setOnMapLoadedListener(MapLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * The marker's icon as a bitmap: its view drawn, else its drawable resource drawn; null when
     * it has neither.
     */
    protected Bitmap iconBitmap(MarkerOptions options) {
        if (options.iconView != null) {
            return ImageLoader.toBitmap(options.iconView);
        }
        if (options.iconRes == 0) {
            return null;
        }
        Drawable drawable = context.getResources().getDrawable(options.iconRes);
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }
}
