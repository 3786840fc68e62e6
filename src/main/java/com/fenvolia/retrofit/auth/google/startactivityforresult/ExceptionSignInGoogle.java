/*
 * Unchecked exception for failed Google sign-in, holding either a Status or a plain message.
 * getErrorMessage turns a status into text, using the status message when present or else a lookup
 * on the status code. getMessage prefers the plain message.
 */
package com.fenvolia.retrofit.auth.google.startactivityforresult;

import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.Status;
import com.fenvolia.common.Util;

import java.util.HashMap;

public class ExceptionSignInGoogle extends RuntimeException {
    private Status status;

    public ExceptionSignInGoogle(Status status) {
        this.status = status;
    }

    public ExceptionSignInGoogle(String message) {
        super(message);
    }

    /**
     * Tries the local table first, then the library's code string, then the bare number. Found
     * text gets the code appended: 7 gives "Network error. Please try again. (code: 7)". The table
     * is rebuilt on each call.
     */
    private String getErrorMessageFromCode(int errorCode) {
        HashMap<Integer, String> errorMap = new HashMap<>();
        errorMap.put(17, "Api not connected. Your device may not support signing in with Google.");
        errorMap.put(16, "Cancelled");
        errorMap.put(10, "Developer Error. Please contact developer.");
        errorMap.put(13, "Unknown error.");
        errorMap.put(8, "Internal error. Please try again.");
        errorMap.put(14, "Interrupted. Please try again.");
        errorMap.put(5, "Invalid account. Please select a valid account.");
        errorMap.put(7, "Network error. Please try again.");
        errorMap.put(4, "Sign in is required.");
        errorMap.put(15, "Timeout. Please try again.");
        String errorMessage = errorMap.get(errorCode);
        if (Util.isEmpty(errorMessage)) errorMessage = GoogleSignInStatusCodes.getStatusCodeString(errorCode);
        if (Util.isEmpty(errorMessage)) return Integer.toString(errorCode);
        return errorMessage + " (code: " + errorCode + ")";
    }

    public String getErrorMessage() {
        Status status = getStatus();
        // Exceptions created from a plain message carry no status
        if (status == null) {
            return super.getMessage();
        }
        // With an empty status message and code 16 the result is "Error: Cancelled (code: 16)".
        String message = status.getStatusMessage();
        if (Util.isEmpty(message)) {
            return "Error: " + getErrorMessageFromCode(status.getStatusCode());
        }
        return message;
    }

    /**
     * Exceptions built from a Status have no super message, so they fall through to the
     * status-based text.
     */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (Util.isNotEmpty(message))
            return message;

        return getErrorMessage();
    }

    public Status getStatus() {
        return status;
    }

    public boolean hasStatus() {
        return status != null;
    }
}
