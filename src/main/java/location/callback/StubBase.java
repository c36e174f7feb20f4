package location.callback;

import android.os.Parcel;

import com.google.android.gms.internal.location.zzb;

/**
 * Service side of a location binder interface: a Binder registered under the interface
 * descriptor, so a local asInterface lookup yields the object itself; Play services' location
 * stub base does the work (and checks the descriptor of each incoming call).
 */
public class StubBase extends zzb {
    protected StubBase(String descriptor) {
        super(descriptor);
    }

    /** No call codes are handled here: the call is declined. */
    @Override
    protected boolean zza(int code, Parcel data, Parcel reply, int flags) {
        return false;
    }
}
