package com.dalterex.app.core.libs.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalterex.app.core.libs.maps.modle.MapType;

import app.map.api.MapDelegate;
import app.util.LanguageUtils;

/**
 * A map view that holds the map of one SDK: Baidu for a simplified-Chinese app, Google otherwise,
 * unless a type is asked for. The map is created (onCreate) when it is first asked for.
 */
public class VMapView extends FrameLayout {
    private AbsMapDelegate<?, ?, ?> delegate;

    public VMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The map this view holds; a new one of the app's map type if it holds none.
     */
    public MapDelegate<?, ?, ?> getAdapter() {
        if (delegate != null) {
            return delegate;
        }
        return getMapDelegate(LanguageUtils.isChineseLocale() ? MapType.BAIDU : MapType.GOOGLE);
    }

    /**
     * The map of the given type; one of another type held before is destroyed and replaced.
     */
    public MapDelegate<?, ?, ?> getMapDelegate(MapType type) {
        if (delegate != null) {
            if (delegate.getMapType() == type) {
                return delegate;
            }
            delegate.onDestroy();
            removeView(delegate.getView());
        }
        delegate = type == MapType.BAIDU ? new BaiduMapDelegate(getContext()) : new GoogleMapDelegate(getContext());
        addView(delegate.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        delegate.onCreate(null);
        return delegate;
    }
}
