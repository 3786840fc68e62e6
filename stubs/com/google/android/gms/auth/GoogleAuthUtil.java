/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here, so no OAuth token can be fetched from Google. getToken answers only
 * for the account a test signed in with GoogleSignIn.setSignedInAccountForTest, returning the
 * token given to that GoogleSignInAccount; otherwise it throws GoogleAuthException. An empty
 * account name throws IllegalArgumentException (from android.accounts.Account), as on a device.
 * There is no token cache, so clearToken has nothing to clear.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.io.IOException;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        Account account = new Account(accountName, "com.google");
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        if (signedIn == null || !account.name.equals(signedIn.getEmail())) {
            throw new GoogleAuthException("No signed-in Google account " + accountName);
        }
        String token = signedIn.getAuthTokenForTest();
        if (token == null) {
            throw new GoogleAuthException("No token for " + accountName + " (scope " + scope + ")");
        }
        return token;
    }

    public static void clearToken(Context context, String token) throws GoogleAuthException, IOException {
    }
}
