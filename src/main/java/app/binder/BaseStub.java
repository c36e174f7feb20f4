package app.binder;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.zab;

/**
 * Service side of a Play services binder interface: a Binder registered under the interface
 * descriptor; Play services' base stub checks the descriptor of each incoming call and hands the
 * call to {@link #dispatchTransaction}.
 */
public abstract class BaseStub extends zab {
    protected BaseStub(String descriptor) {
        super(descriptor);
    }

    @Override
    protected final boolean zaa(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return dispatchTransaction(code, data, reply, flags);
    }

    /** Handles one call code; false when the code is unknown. */
    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException;
}
