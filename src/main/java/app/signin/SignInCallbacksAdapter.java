/*
 * Callback stub that accepts each sign-in response and does nothing.
 */
package app.signin;

import com.google.android.gms.signin.internal.zak;

public class SignInCallbacksAdapter extends SignInCallbacksStub {

    // 空实现
    @Override
    public void onSignInResponse(zak response) {
    }
}
