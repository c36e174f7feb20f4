/*
 * Decodes incoming binder calls on the sign-in callback interface. Code 8's zak is passed to
 * onSignInResponse, which subclasses implement. Every other listed code has its arguments read and
 * checked for leftover data, and is then answered with a no-exception reply, so the caller sees
 * the call as handled.
 */
package app.signin;

import android.os.Parcel;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.signin.internal.zaa;
import com.google.android.gms.signin.internal.zag;
import com.google.android.gms.signin.internal.zak;

import app.binder.BaseStub;
import app.binder.ParcelCodec;

/**
 * Stub for com.google.android.gms.signin.internal.ISignInCallbacks
 */

public abstract class SignInCallbacksStub extends BaseStub implements SignInCallbacks  {

    public SignInCallbacksStub() {
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }


    /**
     * Returns false for any code that is not listed, leaving the call unhandled. Listed codes
     * return true after the reply is written.
     */
    @Override
    public final boolean dispatchTransaction(int codecode, Parcel parcels, Parcel reply, int flags) {
        switch (codecode){
            // 除 8 以外的调用只读取参数，不做处理
            case 3:{
                    ConnectionResult connectionResult = ParcelCodec.createParcelable(parcels,
                            ConnectionResult.CREATOR );
                    zaa resolveAccountResponse = ParcelCodec.createParcelable(parcels,
                            zaa.CREATOR );
                    // Arguments are read in the order the caller wrote them, and the leftover
                    // check runs before any reply is written.
                    ParcelCodec.checkNoRemainingData(parcels );
                }break;
            case 4:{

                    Status status =ParcelCodec.createParcelable(parcels, Status.CREATOR );
                    ParcelCodec.checkNoRemainingData(parcels );
                }
                break;
            case 6:{
                    Status status =ParcelCodec.createParcelable(parcels, Status.CREATOR );
                    ParcelCodec.checkNoRemainingData(parcels );
                }
                break;
            case 7:
                {
                    Status status =ParcelCodec.createParcelable(parcels, Status.CREATOR );

                    GoogleSignInAccount googleSignInAccount =ParcelCodec.createParcelable(parcels, GoogleSignInAccount.CREATOR);

                    ParcelCodec.checkNoRemainingData(parcels);
                }
                break;
            case 8:{
                    // The callback runs only after the whole parcel has been read and checked, so
                    // if the check throws, onSignInResponse is never called.
                    zak signInResponse =ParcelCodec.createParcelable(parcels, zak.CREATOR);
                    ParcelCodec.checkNoRemainingData(parcels);

                    this.onSignInResponse(signInResponse);
                }
                break;
            case 9:
                {

                    zag stringListResponse =ParcelCodec.createParcelable(parcels, zag.CREATOR);

                    ParcelCodec.checkNoRemainingData(parcels);
                }
                break;
            default:{
                return false;
            }

        }

        // Written only for handled codes, and for code 8 only after the callback returns.
        reply.writeNoException();
        return true;
    }
}
