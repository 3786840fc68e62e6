/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here, so there is no Google sign-in screen. Everything answers from the
 * account set by GoogleSignIn.setSignedInAccountForTest:
 *   - getSignInIntent returns an intent (action "com.google.android.gms.auth.GOOGLE_SIGN_IN") that
 *     no app here handles; it already carries the answer the sign-in screen would give, as the
 *     int extra "com.google.android.gms.auth.extra.STATUS_CODE": SUCCESS when an account is signed
 *     in, SIGN_IN_REQUIRED otherwise. A test can send it back as the activity result, or send its
 *     own intent with another code (e.g. GoogleSignInStatusCodes.SIGN_IN_CANCELLED).
 *   - getSignInResultFromIntent reads that extra: null when the intent is null or has no code; a
 *     success code gives the signed-in account (or SIGN_IN_REQUIRED if there is none by now); any
 *     other code gives a failed result with that code.
 *   - silentSignIn gives the signed-in account, or SIGN_IN_REQUIRED; always already done.
 *   - signOut clears the account (SUCCESS); revokeAccess clears it (SUCCESS), or answers
 *     SIGN_IN_REQUIRED when none is signed in.
 * Made by Auth; the constructor is public only because Auth is in another package.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    private static final String EXTRA_STATUS_CODE = "com.google.android.gms.auth.extra.STATUS_CODE";

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).putExtra(EXTRA_STATUS_CODE,
                GoogleSignIn.signedInAccount != null ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_STATUS_CODE)) return null;
        int statusCode = data.getIntExtra(EXTRA_STATUS_CODE, CommonStatusCodes.SIGN_IN_REQUIRED);
        if (statusCode == CommonStatusCodes.SUCCESS) return currentResult();
        return new GoogleSignInResult(null, new Status(statusCode));
    }

    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        return PendingResults.immediatePendingResult(currentResult());
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        GoogleSignIn.signedInAccount = null;
        return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        if (GoogleSignIn.signedInAccount == null) {
            return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
        }
        GoogleSignIn.signedInAccount = null;
        return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
    }

    private static GoogleSignInResult currentResult() {
        GoogleSignInAccount account = GoogleSignIn.signedInAccount;
        return account != null
                ? new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS))
                : new GoogleSignInResult(null, new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
    }
}
