/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. The error the stand-in ad loads always report: code
 * AdRequest.ERROR_CODE_NO_FILL (3).
 */
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "LoadAdError{code=" + code + ", message=" + message + "}";
    }
}
