/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Acts on the account set by GoogleSignIn.setSignedInAccountForTest:
 * signOut() clears it and succeeds; revokeAccess() clears it and succeeds, or, when no account is
 * signed in, fails with an ApiException carrying SIGN_IN_REQUIRED. Tasks come back completed.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Task<Void> signOut() {
        GoogleSignIn.signedInAccount = null;
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        if (GoogleSignIn.signedInAccount == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        GoogleSignIn.signedInAccount = null;
        return Tasks.forResult(null);
    }
}
