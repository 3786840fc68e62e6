package com.fenvolia.common.billing;

import android.app.Activity;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.PreferenceStorage;

import app.functional.ArgRunnable;

/**
 * The paid build's licence check against the device's licensing service. check asks it and gives
 * the callback whether the user has only the lite version (true: not licensed); the answer is kept
 * and getLastLicenseCheck returns it (false until a check succeeds).
 */
public final class LicenseChecker {
    private static final String LAST_CHECK = "lastlicensecheck";

    private LicenseChecker() {
    }

    public static void check(Activity activity, String publicKey, ArgRunnable callback) {
        LicensingService.checkAccess(activity, activity.getPackageName(), publicKey, licensed -> {
            PreferenceStorage.setBoolean(activity, LAST_CHECK, licensed);
            activity.runOnUiThread(() -> callback.run(!licensed));
        });
    }

    public static boolean getLastLicenseCheck() {
        return PreferenceStorage.getBoolean2(CommonApplication.getInstance(), LAST_CHECK);
    }
}
