/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. This ConnectionResult only carries a status code; the stand-in
 * GoogleApiClient always connects, so it only ever reports SUCCESS.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    /** No message is ever attached by the stand-in, so this is null. */
    public String getErrorMessage() {
        return null;
    }

    @Override
    public String toString() {
        return "ConnectionResult{statusCode=" + statusCode + "}";
    }
}
