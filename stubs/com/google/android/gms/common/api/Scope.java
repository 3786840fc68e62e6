/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. An OAuth scope string passed to GoogleSignInOptions.Builder; the
 * stand-in sign-in does not use it.
 */
package com.google.android.gms.common.api;

public final class Scope {
    private final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }

    @Override
    public String toString() {
        return scopeUri;
    }
}
