/*
 * Wraps a binder as an ILocationCallback, giving ProxyBase the interface descriptor.
 */
package app.location;

import android.os.IBinder;

import location.callback.ProxyBase;

public final class LocationCallbackProxy extends ProxyBase implements ILocationCallback {
    public LocationCallbackProxy(IBinder binder) {
        super(binder, "com.google.android.gms.location.ILocationCallback");
    }
}
