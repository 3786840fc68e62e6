/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. A signed-in account is only ever made by a test (and passed to
 * GoogleSignIn.setSignedInAccountForTest); it holds the email, display name and the token the
 * stand-in GoogleAuthUtil.getToken hands out for it.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;
    private final String displayName;
    private final String authToken;

    /** Not in Play services: for tests. authToken may be null (getToken then fails). */
    public GoogleSignInAccount(String email, String displayName, String authToken) {
        this.email = email;
        this.displayName = displayName;
        this.authToken = authToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** Not in Play services: the token GoogleAuthUtil.getToken returns for this account. */
    public String getAuthTokenForTest() {
        return authToken;
    }
}
