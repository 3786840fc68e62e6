/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Only the status codes the app and the stand-ins use, with the real
 * values.
 */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int SIGN_IN_REQUIRED = 4;

    protected CommonStatusCodes() {
    }

    /** Untranslated debug name of a code, "unknown status code: N" for codes not listed here. */
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS:
                return "SUCCESS";
            case SIGN_IN_REQUIRED:
                return "SIGN_IN_REQUIRED";
            default:
                return "unknown status code: " + statusCode;
        }
    }
}
