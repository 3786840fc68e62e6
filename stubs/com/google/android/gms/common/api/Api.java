/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. An Api here is only a named token handed to
 * GoogleApiClient.Builder.addApi; O is the type of options the API takes (Void for none).
 */
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
