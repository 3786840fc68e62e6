/*
 * Runs authorization again for a service class whose name arrives in the EXTRA_SERVICE_CLASS
 * intent extra, then tells the user how it went and closes. Work starts in onCreate and moves to a
 * background thread. There the class is loaded and checked for two annotations. A Google one
 * triggers a blocking sign-in through RxGoogleAuth, and an OAuth2-explicit one triggers a blocking
 * authenticate call. Each failing branch writes its message into one shared error variable. An
 * empty error cancels the permission-needed notification, and either way the activity finishes.
 */
package com.fenvolia.retrofit.activity;

import com.fenvolia.common.StringRes;

import threading.ThreadUtils;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.fenvolia.common.Util;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.retrofit.annotation.AuthorizationGoogle;
import com.fenvolia.retrofit.annotation.AuthorizationOAuth2Explicit;
import com.fenvolia.retrofit.auth.google.startactivityforresult.ArgsGoogleAuth;
import com.fenvolia.retrofit.auth.google.startactivityforresult.ExceptionSignInGoogle;
import com.fenvolia.retrofit.auth.google.startactivityforresult.RxGoogleAuth;
import com.fenvolia.retrofit.auth.oauth2explicit.AuthDetails;
import com.fenvolia.retrofit.auth.oauth2explicit.AuthManagerOAuth2Explicit;

public class ActivityGivePermission extends AppCompatActivity {
    public static final String EXTRA_SERVICE_CLASS = "EXTRA_SERVICE_CLASS";
    public static final String NOTIFICATION_ID_PERMISSION_NEEDED = "NOTIFICATION_ID_PERMISSION_NEEDED";
    /**
     * Returns null when no class of the given name can be loaded, which onCreate treats as a
     * reason to close at once.
     */
    public Class getServiceClass() {
        String serviceClassName = getIntent().getStringExtra(EXTRA_SERVICE_CLASS);
        try {
            return Class.forName(serviceClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs off the main thread because both auth paths below wait for their result with
        // blockingGet.
        ThreadUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                Class serviceClass = getServiceClass();
                if (serviceClass == null) {
                    finish();
                    return;
                }
                // Stays null unless a branch fails; when both annotations are present, a failure
                // in the OAuth2 branch replaces any Google error, while its success leaves that
                // error in place.
                String error = null;
                AuthorizationGoogle authorizationGoogle = Util.getAnnotation(serviceClass, AuthorizationGoogle.class);
                if (authorizationGoogle != null) {
                    RxGoogleAuth rxGoogleAuth = new RxGoogleAuth(ActivityGivePermission.this);
                    try {
                        // The args getFromAPI builds from the annotation: scopes, server client
                        // id and auth code, revoke and sign-out.
                        GoogleSignInResult result = rxGoogleAuth.signIn(ArgsGoogleAuth.getFromAPI(serviceClass)).blockingGet();
                        if (!result.isSuccess()) {
                            Status status = result.getStatus();
                            error = status.getStatusMessage();
                        }
                    } catch (ExceptionSignInGoogle exceptionSignInGoogle) {
                        error = exceptionSignInGoogle.getErrorMessage();
                    }
                }
                AuthorizationOAuth2Explicit authorizationSpotify = Util.getAnnotation(serviceClass, AuthorizationOAuth2Explicit.class);
                if (authorizationSpotify != null) {
                    AuthManagerOAuth2Explicit authManagerOAuth2Explicit = new AuthManagerOAuth2Explicit(authorizationSpotify);
                    AuthDetails authDetails = authManagerOAuth2Explicit.authenticate(true).blockingGet();
                    // Success here needs a non-empty refresh token, so a missing token result or
                    // an empty token both count as failure.
                    if (authDetails.getRefreshTokenResult() == null || Util.isEmpty(authDetails.getRefreshTokenResult().getRefresh_token()))
                        error = getString(StringRes.failed_spotify_connect_service);
                }

                // Only an empty error counts as success; the notification is cancelled by the same
                // id constant this class exposes.
                if (Util.isEmpty(error)) {
                    NotificationInfo.cancelNotification(getApplicationContext(), NOTIFICATION_ID_PERMISSION_NEEDED);
                    Util.showMessage(getApplicationContext(), getString(StringRes.permission_now_available));
                } else Util.showMessage(getApplicationContext(), error);
                finish();
            }
        });
    }
}
