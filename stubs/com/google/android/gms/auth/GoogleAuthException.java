/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Thrown by the stand-in GoogleAuthUtil when it has no token to give.
 */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
