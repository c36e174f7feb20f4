/*
 * Client side of the sign-in service binder. signIn writes the zai request and then the callbacks
 * interface into a parcel, and sends it as transaction 12.
 */
package app.signin;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.signin.internal.zai;

import app.binder.BaseProxy;
import app.binder.ParcelCodec;

/** Proxy for com.google.android.gms.signin.internal.ISignInService */
public final class SignInServiceProxy extends BaseProxy {


    public SignInServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.signin.internal.ISignInService");

    }

    public final void signIn(zai request, SignInCallbacks signInCallbacks) throws RemoteException {
        Parcel parcel = this.obtainParcel();
        // The write order must match the order in which the service reads the arguments.
        ParcelCodec.writeParcelable(parcel, request);
        ParcelCodec.writeInterface(parcel, signInCallbacks);
        this.transact(12, parcel);
    }
}
