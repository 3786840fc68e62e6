/*
 * Request for a Google sign-in launched for an activity result, always under request code 62. It
 * carries the service class, scopes, server client id, API client and three flags: request server
 * auth code, sign out and revoke access. Setters return this so calls can be chained. getFromAPI
 * fills them from the service's AuthorizationGoogle annotation.
 */
package com.fenvolia.retrofit.auth.google.startactivityforresult;

import com.google.android.gms.common.api.GoogleApiClient;
import com.fenvolia.common.Util;
import com.fenvolia.reactive.rx.startactivityforresult.ActivityRequest;
import com.fenvolia.retrofit.annotation.AuthorizationGoogle;

import java.util.ArrayList;
import java.util.Arrays;

public class ArgsGoogleAuth extends ActivityRequest {
    /**
     * Gives the annotation's choice as a boolean via isRequest: yes maps to true, no to false.
     */
    public enum RequestServerAuthCode {
        yes(true), no(false);
        private boolean request;

        RequestServerAuthCode(boolean request) {
            this.request = request;
        }

        public boolean isRequest() {
            return request;
        }
    }

    /**
     * Passed to ActivityRequest so the returned activity result can be matched to this request.
     */
    public static final int REQUEST_CODE = 62;

    /**
     * Returns null when the class lacks the annotation; otherwise revoke and sign-out are always
     * true. The API client is left unset and must be supplied before RxFragmentGoogleAuth builds
     * the sign-in intent.
     */
    public static ArgsGoogleAuth getFromAPI(Class serviceClass) {
        AuthorizationGoogle authorizationGoogle = Util.getAnnotation(serviceClass, AuthorizationGoogle.class);
        if (authorizationGoogle == null) return null;
        return new ArgsGoogleAuth(serviceClass).setScopes(authorizationGoogle.Scopes())
                .setServerClientId(authorizationGoogle.CliendID()).setRequestServerAuthCode(authorizationGoogle.RequestServerAuthCode().isRequest())
                .setRevokeAccess(true).setSignOut(true);
    }

    private Class serviceClass;
    private String serverClientId;

    public String getServerClientId() {
        return serverClientId;
    }

    public ArgsGoogleAuth setServerClientId(String serverClientId) {
        this.serverClientId = serverClientId;
        return this;
    }

    private ArrayList<String> scopes;
    private GoogleApiClient googleApiClient;
    private boolean requestServerAuthCode;
    private boolean signOut;
    private boolean revokeAccess;

    public boolean isRevokeAccess() {
        return revokeAccess;
    }

    public ArgsGoogleAuth setRevokeAccess(boolean revokeAccess) {
        this.revokeAccess = revokeAccess;
        return this;
    }

    public boolean isSignOut() {
        return signOut;
    }

    public ArgsGoogleAuth setSignOut(boolean signOut) {
        this.signOut = signOut;
        return this;
    }

    public boolean isRequestServerAuthCode() {
        return requestServerAuthCode;
    }

    public ArgsGoogleAuth setRequestServerAuthCode(boolean requestServerAuthCode) {
        this.requestServerAuthCode = requestServerAuthCode;
        return this;
    }

    public ArgsGoogleAuth(Class serviceClass) {
        super(REQUEST_CODE);
        this.serviceClass = serviceClass;
    }

    public Class getServiceClass() {
        return serviceClass;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public ArgsGoogleAuth setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
        return this;
    }

    /**
     * Never returns null: an empty list is created and kept when none is set, so additions to the
     * returned list are stored.
     */
    public ArrayList<String> getScopes() {
        if (scopes == null) scopes = new ArrayList<>();
        return scopes;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show here; passing null falls back to
     * the lazy empty list.
     */
    public ArgsGoogleAuth setScopes(ArrayList<String> scopes) {
        this.scopes = scopes;
        return this;
    }

    /**
     * Copies into a new ArrayList because the list from Arrays.asList is fixed-size and the getter
     * hands out a list meant to be added to.
     */
    public ArgsGoogleAuth setScopes(String... scopes) {
        this.scopes = new ArrayList<>(Arrays.asList(scopes));
        return this;
    }
}
