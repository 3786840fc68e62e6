/*
 * Google sign-in on top of RxStartActivityForResult. It builds the sign-in intent from the
 * request's API client and turns the returned intent into a GoogleSignInResult. Failures are
 * reported as ExceptionSignInGoogle through onError or thrown from convertResults. It also serves
 * as the API client's connection-failure listener, reporting that message the same way.
 */
package com.fenvolia.retrofit.auth.google.startactivityforresult;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvolia.reactive.rx.startactivityforresult.ActivityRequest;
import com.fenvolia.reactive.rx.startactivityforresult.RxStartActivityForResult;

public class RxFragmentGoogleAuth extends RxStartActivityForResult implements GoogleApiClient.OnConnectionFailedListener {

    @Override
    protected Intent getIntent(ActivityRequest request) {
        // The request must be an ArgsGoogleAuth; any other ActivityRequest makes the cast throw
        // ClassCastException.
        return getIntent((ArgsGoogleAuth) request);
    }

    @Override
    protected String getResultNotOkMessage() {
        return "Couldn't sign in";
    }

    @Override
    protected void handleResultNotOk(Intent data) {
        // When the returned intent still holds a sign-in result, its status becomes the error;
        // otherwise the base class handles the not-OK result.
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null) {
            super.handleResultNotOk(data);
            return;
        }
        onError(new ExceptionSignInGoogle(result.getStatus()));
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        onError(new ExceptionSignInGoogle(connectionResult.getErrorMessage()));
    }

    @Override
    protected GoogleSignInResult convertResults(Intent results) throws Exception {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(results);
        if (result == null) throw new ExceptionSignInGoogle("No data returned from Google Sign-in");

        if (!result.isSuccess()) throw new ExceptionSignInGoogle(result.getStatus());
        GoogleSignInAccount googleAccount = result.getSignInAccount();
        if (googleAccount == null) throw new ExceptionSignInGoogle("Couldn't get sign in data from Google Sign-in");

        String email = googleAccount.getEmail();

        if (email == null) {
            throw new ExceptionSignInGoogle("Couldn't get email address from Google Sign-in");
        }

        return result;
    }

    /**
     * Reads the API client from the args, which getFromAPI leaves null, so the caller has to set
     * it first.
     */
    protected Intent getIntent(ArgsGoogleAuth args) {
        return Auth.GoogleSignInApi.getSignInIntent(args.getGoogleApiClient());
    }

}
