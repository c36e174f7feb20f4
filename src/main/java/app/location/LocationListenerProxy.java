/*
 * Wraps a binder as an ILocationListener, giving ProxyBase the interface descriptor.
 */
package app.location;

import android.os.IBinder;

import location.callback.ProxyBase;

public final class LocationListenerProxy extends ProxyBase implements ILocationListener {
    public LocationListenerProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.ILocationListener");
    }
}
