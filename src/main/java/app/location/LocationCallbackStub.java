/*
 * Base for local ILocationCallback implementations, named by its descriptor through StubBase.
 */
package app.location;

import android.os.IBinder;
import android.os.IInterface;

import location.callback.StubBase;

public abstract class LocationCallbackStub extends StubBase implements ILocationCallback {
    public LocationCallbackStub() {
        super("com.google.android.gms.location.ILocationCallback");
    }

    public static ILocationCallback asInterface(IBinder binder) {
        // A binder holding a local ILocationCallback is returned as is; any other is wrapped in a
        // new proxy, and a null binder throws.
        IInterface local = binder.queryLocalInterface("com.google.android.gms.location.ILocationCallback");
        if (local instanceof ILocationCallback) {
            return (ILocationCallback) local;
        }
        return new LocationCallbackProxy(binder);
    }
}
