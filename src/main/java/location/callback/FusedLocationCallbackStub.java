/*
 * Wraps a binder as a proxy for the fused location provider callback interface, named by its
 * descriptor.
 */
package location.callback;

import android.os.IBinder;

public final class FusedLocationCallbackStub extends ProxyBase implements FusedLocationCallback {
    public FusedLocationCallbackStub(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.location.internal.IFusedLocationProviderCallback");
    }
}
