/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Entry point to the stand-in sign-in API (see GoogleSignInApi), which
 * only knows the account a test signs in with GoogleSignIn.setSignedInAccountForTest.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
