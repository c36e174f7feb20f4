/*
 * Base for local ILocationListener implementations, named by its descriptor through StubBase.
 */
package app.location;

import android.os.IBinder;
import android.os.IInterface;

import location.callback.StubBase;

public abstract class LocationListenerStub extends StubBase implements ILocationListener {
    public LocationListenerStub() {
        super("com.google.android.gms.location.ILocationListener");
    }

    public static ILocationListener asInterface(IBinder binder) {
        // A binder holding a local ILocationListener is returned as is; any other is wrapped in a
        // new proxy, and a null binder throws.
        IInterface local = binder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
        if (local instanceof ILocationListener) {
            return (ILocationListener) local;
        }
        return new LocationListenerProxy(binder);
    }
}
