/*
 * Runs the sign-in and trial-start flow as a short-lived activity. onCreate starts a Google
 * sign-in through RxGoogleAuth, and the signed-in account's email is saved so token requests use
 * it. UtilTrial.startTrial is then called with the server URL from the launching intent. A trial
 * date finishes the activity with RESULT_OK and an intent carrying the end date and email. An
 * error shows a toast and finishes with RESULT_CANCELED. The saved account name is cleared after a
 * successful finish or a zero result, but it is left in place when the request throws.
 */
package com.fenvolia.trial.activity;

import threading.ThreadUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.StringRes;
import com.fenvolia.common.Util;
import com.fenvolia.reactive.rx.util.DialogRx;
import com.fenvolia.retrofit.auth.google.startactivityforresult.ArgsGoogleAuth;
import com.fenvolia.retrofit.auth.google.startactivityforresult.RxGoogleAuth;
import com.fenvolia.trial.ApiTrial;
import com.fenvolia.trial.UtilTrial;

import java.io.IOException;

import progress.ProgressDialogHelper;

public class ActivityStartTrial extends FragmentActivity implements
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Matched in onActivityResult. signIn in this class does not launch an activity with this code
     * itself.
     */
    private static final int RC_SIGN_IN = 12;
    public static final String EXTRA_SERVER_URL = "EXTRA_SERVER_URL";
    RxGoogleAuth rxGoogleAuth;
    /**
     * Created lazily on first use and reused for later sign-ins.
     */
    private RxGoogleAuth getRxGoogleAuth() {
        if (rxGoogleAuth == null) {
            rxGoogleAuth = new RxGoogleAuth(this);
        }
        return rxGoogleAuth;
    }
    private GoogleApiClient googleApiClient;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        signIn();
    }

    /**
     * Builds an explicit intent from the application context. A null server is stored as-is, and
     * it later makes the URL come from preferences or the default.
     */
    public static Intent getStartTrialIntent(String trialServer) {
        Intent intent = new Intent(CommonApplication.getInstance(), ActivityStartTrial.class);
        intent.putExtra(EXTRA_SERVER_URL, trialServer);
        return intent;
    }

    /**
     * Reached from the background thread in signIn and from onActivityResult. Either way, the
     * trial request is handed to ThreadUtils.runInBackground.
     */
    private void handleSignInResult(GoogleSignInResult result) {
        if (result == null || !result.isSuccess())
        {
            finishWithError("Couldn't sign in with Google");
            return;
        }

        GoogleSignInAccount acct = result.getSignInAccount();
        if (acct == null)
        {
            finishWithError("Couldn't get account from Google");
            return;
        }
        final String email = acct.getEmail();
        UtilTrial.setSavedAccountName(email);

        final ProgressDialogHelper progress = ProgressDialogHelper.show(this, getString(StringRes.progressTitle), "Starting trial...");
        ThreadUtils.runInBackground(() -> {
            try {
                // When an end date is already cached, this returns it without a network call.
                long trialMillis = UtilTrial.startTrial(getIntent().getStringExtra(EXTRA_SERVER_URL));
                if (trialMillis != 0) {
                    ActivityStartTrial.this.finishWithDate(trialMillis, email);
                    Util.showToast(ActivityStartTrial.this.getApplicationContext(), "Started trial with " + email + "!");
                } else {
                    UtilTrial.setSavedAccountName(null);
                    ActivityStartTrial.this.finishWithError("Couldn't start the trial");
                }
            } catch (IOException e) {
                ActivityStartTrial.this.finishWithError(e.getMessage());
                return;
            } catch (GoogleAuthException e) {
                ActivityStartTrial.this.finishWithError(e.getMessage());
                return;
            } finally {
                // Runs on every exit from the try, so the dialog closes on success, on a zero
                // result and on exceptions alike.
                progress.dismiss();
            }
        });
    }
    private void signIn()
    {
        ThreadUtils.runInBackground(() -> {
            try {
                // blockingGet holds this thread until the sign-in result arrives. Any throwable is
                // reported through DialogRx and ends the activity with an error.
                GoogleSignInResult result = getRxGoogleAuth().signIn(ArgsGoogleAuth.getFromAPI(ApiTrial.class)).blockingGet();
                handleSignInResult(result);
            } catch (Throwable e) {
                DialogRx.handleError(e);
                finishWithError("User didn't sign in");
            }
        });
    }
    public static void startTrial(Activity activity, String server) {
        // The caller's onActivityResult sees request code 13, with the extras UtilTrial.DATE and
        // EXTRA_ACCOUNT_SIGNED_IN_FOR_TRIAL on success.
        activity.startActivityForResult(getStartTrialIntent(server), 13);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    private void finishWithError(String message) {
        Util.showToast(this.getApplicationContext(), "Error: " + message);
        setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code finishes the activity without setting a result.
        if (requestCode == RC_SIGN_IN){
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        else
        {
            this.finish();
        }
    }

    private void finishWithDate(long trialDate, String email) {
        Intent data = new Intent();
        data.putExtra(UtilTrial.DATE, trialDate);
        data.putExtra(UtilTrial.EXTRA_ACCOUNT_SIGNED_IN_FOR_TRIAL, email);
        setResult(Activity.RESULT_OK, data);
        // The account name is cleared only after the email has been copied into the result intent.
        UtilTrial.setSavedAccountName(null);
        this.finish();
    }
    

}
