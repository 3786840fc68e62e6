/*
 * Stand-in for Google Play's on-device licensing service, which the licence check asks with the
 * app's package and public key: Google's app isn't on this device. It never licenses: every check
 * answers not licensed.
 */
package com.fenvolia.common.billing;

import android.content.Context;

import app.functional.ArgRunnable;

final class LicensingService {
    private LicensingService() {
    }

    /**
     * Answers the callback with whether the package is licensed: always false.
     */
    static void checkAccess(Context context, String packageName, String publicKey, ArgRunnable<Boolean> callback) {
        callback.run(false);
    }
}
