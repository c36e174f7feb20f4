package location.callback;

import android.os.IBinder;

import com.google.android.gms.internal.location.zza;

/**
 * Client side of a location binder interface: keeps the remote binder and the interface
 * descriptor; Play services' location proxy base does the work.
 */
public class ProxyBase extends zza {
    protected ProxyBase(IBinder binder, String descriptor) {
        super(binder, descriptor);
    }
}
