package app.binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.base.zaa;

/**
 * Client side of a Play services binder interface; Play services' base proxy does the work.
 */
public class BaseProxy extends zaa {
    protected BaseProxy(IBinder binder, String descriptor) {
        super(binder, descriptor);
    }

    /** A new request parcel that already carries the interface descriptor. */
    protected final Parcel obtainParcel() {
        return zaa();
    }

    /** Sends the call, reads the reply's exception (rethrown here) and recycles both parcels. */
    protected final void transact(int code, Parcel data) throws RemoteException {
        zac(code, data);
    }
}
