/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here, so nobody can sign in: no account is signed in unless a test sets
 * one with setSignedInAccountForTest. Signing out or revoking access (GoogleSignInClient,
 * GoogleSignInApi) clears it.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public final class GoogleSignIn {
    static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    /** Not in Play services: for tests only. Null signs out. */
    public static void setSignedInAccountForTest(GoogleSignInAccount account) {
        signedInAccount = account;
    }

    /** The account set by setSignedInAccountForTest, or null. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return signedInAccount;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
