/*
 * Binder interface with a single callback that receives a zak sign-in response.
 */
package app.signin;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

/**  com.google.android.gms.signin.internal.ISignInCallbacks
 *
 *   callback
 * */

public interface SignInCallbacks extends IInterface {

  void onSignInResponse(zak response);
}
