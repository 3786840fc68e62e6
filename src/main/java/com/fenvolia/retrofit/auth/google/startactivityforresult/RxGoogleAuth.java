/*
 * Wraps Google Sign-In in RxJava Singles and records who signed in for each service class and each
 * OAuth scope in PreferenceStorage. Instance methods run the sign-in UI through the
 * RxStartActivityForResult parent. A GoogleApiClient is built on the main thread and then
 * connected on a background thread. The sign-in flows can revoke and sign out first, check the
 * privacy policy, launch the activity and store the result. Static helpers turn the stored
 * scope-to-email mapping into OAuth2 tokens through GoogleAuthUtil.
 * handleSignInIfNeededFromActivity ties both halves together, falling back to interactive sign-in
 * inside a BlankActivity when no token can be fetched.
 */
package com.fenvolia.retrofit.auth.google.startactivityforresult;

import rxutil.RxUtil;

import io.reactivex.Single;

import io.reactivex.functions.Function;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.Util;
import com.fenvolia.reactive.BlankActivity;
import com.fenvolia.reactive.rx.startactivityforresult.RxStartActivityForResult;
import com.fenvolia.retrofit.annotation.AuthorizationGoogle;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The fragment from getNewFragment hosts the activity result and is also cast to the
 * connection-failure listener when the client is built.
 */
public class RxGoogleAuth extends RxStartActivityForResult {


    public static final String SCOPE_EMAIL = "https://www.googleapis.com/auth/userinfo.email";
    public static final String LASTSIGNINACCOUNT = "LASTSIGNINACCOUNT";
    private static final String TAG = "RxGoogleAuth";
    /**
     * Created lazily by getGoogleApiClient and reused for the life of this instance, so the scopes
     * and server client id of the first call's args fix its options and later args cannot change
     * them.
     */
    private GoogleApiClient googleApiClient;

    public RxGoogleAuth(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Scopes() on the returned annotation lists the scopes a service needs; resetAccountForService
     * treats a null result as no annotation.
     */
    private static AuthorizationGoogle get(Class<?> serviceClass) {
        return Util.getAnnotation(serviceClass, AuthorizationGoogle.class);
    }

    /**
     * Reads the email that setAccountForService stored under the service class's key.
     */
    public static String getAccountForService(Class<?> serviceClass) {
        return PreferenceStorage.getString2(CommonApplication.getInstance(), getPrefKey(serviceClass));
    }

    /**
     * The client is created on the main thread, then observeOn moves to a background thread
     * because blockingConnect blocks until connected; a client that is already connected passes
     * straight through.
     */
    private Single<GoogleApiClient> getConnectedApiClient(final ArgsGoogleAuth argsGoogleAuth) {
        return getGoogleApiClient(argsGoogleAuth).observeOn(RxUtil.backgroundScheduler()).flatMap(googleApiClient -> {
            if (!googleApiClient.isConnected()) {
                googleApiClient.blockingConnect();
            }
            return Single.just(googleApiClient);
        });
    }

    /**
     * With revoke and sign-out both set, signIn(String) and signOut(String) discard any previous
     * grant, so the user starts from a fresh account choice.
     */
    private ArgsGoogleAuth getDefaultArgs(String serverClientId) {
        return new ArgsGoogleAuth(getClass())
                .setScopes(SCOPE_EMAIL)
                .setRevokeAccess(true)
                .setSignOut(true)
                .setServerClientId(serverClientId);
    }

    /**
     * synchronized covers only building the Single; the null check and creation inside map run
     * later on the main thread when it is subscribed.
     */
    private synchronized Single<GoogleApiClient> getGoogleApiClient(final ArgsGoogleAuth argsGoogleAuth) {
        return RxUtil.mainThreadSingle().map(new Function<Object, GoogleApiClient>() {
            @Override
            public GoogleApiClient apply(Object o) throws Exception {
                if (googleApiClient == null) {
                    GoogleSignInOptions.Builder gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail();

                    ArrayList<String> scopes = argsGoogleAuth.getScopes();
                    int scopeCount = scopes.size();
                    if (scopeCount > 0) {
                        Scope firstScope = new Scope(scopes.get(0));
                        // requestScopes takes one Scope plus varargs, so the first scope goes
                        // alone and the rest fill an array one shorter; three scopes give firstScope
                        // plus an array of two, and one scope gives an empty array.
                        Scope[] otherScopes = new Scope[scopeCount - 1];
                        for (int i = 1; i < scopes.size(); i++) {
                            otherScopes[i-1] = new Scope(scopes.get(i));
                        }
                        gso.requestScopes(firstScope,otherScopes);
                    }


                    // An ID token is requested only for a non-empty server client id; a server
                    // auth code is added only when the args also ask for one, and true forces a
                    // refresh token.
                    String serverClientId = argsGoogleAuth.getServerClientId();
                    if (Util.isNotEmpty(serverClientId)) {
                        gso.requestIdToken(serverClientId);
                        if (argsGoogleAuth.isRequestServerAuthCode())
                            gso.requestServerAuthCode(serverClientId,true);
                    }
                    GoogleSignInOptions signInOptions = gso.build();

                    // Build a GoogleApiClient with access to the Google Sign-In API and the
                    // options specified by signInOptions.
                    googleApiClient = new GoogleApiClient.Builder(getActivity())
                            .enableAutoManage(getActivity(), (GoogleApiClient.OnConnectionFailedListener) getFragment(argsGoogleAuth))
                            .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                            .build();
                }
                return googleApiClient;
            }
        });
    }

    private static String getPrefKey(Class<?> serviceClass) {
        return "ACCOUNT_FOR_GOOGLE_SERVICE_G" + serviceClass.getName();
    }

    private static String getPrefKeyName(Class<?> serviceClass) {
        return "ACCOUNT_FOR_GOOGLE_SERVICE_G_NAME" + serviceClass.getName();
    }

    /**
     * Keyed per scope rather than per service, so services sharing a scope share the stored email.
     */
    private static String getPrefKeyScopeAuthorized(String scope) {
        return "scopeauthorizedgooglerxauthh" + scope;
    }

    public static String getScopeAuthorizedUser(String scope) {
        return PreferenceStorage.getString2(CommonApplication.getInstance(), getPrefKeyScopeAuthorized(scope));
    }

    public static String getScopesAuthorizedUser(Class<?> serviceClass) {
        return getScopesAuthorizedUser(get(serviceClass).Scopes());
    }

    /**
     * Every space-separated scope must have a stored email, and the one for the last scope is
     * used; for "a b", a missing email for "b" throws even if "a" has one. The null check catches
     * a list with no scopes. GoogleAuthUtil.getToken blocks on the network, so this must run off
     * the main thread.
     */
    public static String getToken(final String scopeWithSpacesBetween) throws IOException, GoogleAuthException {
        String[] scopesList = Util.split(scopeWithSpacesBetween, " ");
        String email = null;
        for (String scope : scopesList) {
            email = getScopeAuthorizedUser(scope);
            if (Util.isEmpty(email))
                throw new GoogleAuthException("Not Authenticated");
        }
        if (email == null)
            throw new GoogleAuthException("Not Authenticated");

        return GoogleAuthUtil.getToken(CommonApplication.getInstance(), email, "oauth2:" + scopeWithSpacesBetween);
    }

    /**
     * Deferred until subscription, and checked exceptions are wrapped so the cause stays available
     * to doOnError in getToken(Class).
     */
    public static Single<String> getTokenSingle(final String scopeWithSpacesBetween) {
        return Single.fromCallable(() -> {
            try {
                return getToken(scopeWithSpacesBetween);
            } catch (Throwable e) {
                throw new RuntimeException(e);
            }
        });
    }

    public static String getUserNameForService(Class<?> serviceClass) {
        return PreferenceStorage.getString2(CommonApplication.getInstance(), getPrefKeyName(serviceClass));
    }

    /**
     * Defaults to refreshing, so a cached but expired token is not returned.
     */
    public static Single<String> handleSignInIfNeededFromActivity(Class<?> serviceClass) {
        return handleSignInIfNeededFromActivity(serviceClass, true);
    }


    /**
     * Blocks until the result arrives, so it must run off the main thread. SIGN_IN_REQUIRED is
     * accepted alongside success; any other failure throws.
     */
    private static Status handleSignOutOrRevoke(final PendingResult<Status> revokeAccess) {
        Status status = revokeAccess.await();
        if (status.isSuccess() || status.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED)
            return status;
        else
            throw new ExceptionSignInGoogle(status);
    }

    /**
     * Requires both a stored account and a stored email for every scope in the service's
     * annotation.
     */
    public static boolean isSignedInForService(Class<?> serviceClass) {
        return Util.isNotEmpty(getAccountForService(serviceClass)) && Util.isNotEmpty(getScopesAuthorizedUser(serviceClass));
    }

    public static void postSignInNotification(Class<?> serviceClass) {
        ActionSignIn.postSignInNotification(serviceClass);
    }

    /**
     * Fetches the current token, removes it from GoogleAuthUtil's cache, then fetches again so the
     * second call yields a new token; if the first fetch fails, nothing is cleared and the error
     * passes on.
     */
    public static Single<String> refreshToken(final Class<?> serviceClass) {
        return getToken(serviceClass).flatMap(token -> {
            GoogleAuthUtil.clearToken(CommonApplication.getInstance(), token);
            return getToken(serviceClass);
        });

    }

    /**
     * resetAccountForService passes nulls here, and it also clears each annotated scope's email.
     */
    public static void resetAccountForService(Class<?> serviceClass) {
        setAccountForService(serviceClass, null, null);
        AuthorizationGoogle authorizationGoogle = RxGoogleAuth.get(serviceClass);
        if (authorizationGoogle != null) {
            setScopesAuthorized(null, authorizationGoogle.Scopes());
        }
    }

    public static void setAccountForService(Class<?> serviceClass, String accountName, String name) {
        PreferenceStorage.setString(CommonApplication.getInstance(), getPrefKey(serviceClass), accountName);
        PreferenceStorage.setString(CommonApplication.getInstance(), getPrefKeyName(serviceClass), name);
    }

    public static void setScopeAuthorized(String accountName, String scope) {
        PreferenceStorage.setString(CommonApplication.getInstance(), getPrefKeyScopeAuthorized(scope), accountName);
    }

    private static void setScopesAuthorized(String accountName, String[] scopes) {
        for (String scope : scopes) {
            setScopeAuthorized(accountName, scope);
        }

    }

    /**
     * When isDone is true, a cached result is returned at once; otherwise the result callback
     * completes the Single. The Auth call and callback registration stay on the main thread.
     */
    private Single<GoogleSignInResult> silentSignIn(final ArgsGoogleAuth args) {
        return getConnectedApiClient(args)
                .observeOn(RxUtil.mainThreadScheduler())
                .flatMap(apiClient -> {
                    OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(apiClient);
                    if (opr.isDone()) {
                        return Single.just(opr.get());
                    } else {
                        return Single.<GoogleSignInResult>create(emitter -> {
                            opr.setResultCallback(emitter::onSuccess);
                        }).subscribeOn(RxUtil.mainThreadScheduler());
                    }
                });
    }

    public Single<GoogleSignInResult> signIn(String serverClientId) {
        return signIn(getDefaultArgs(serverClientId));
    }

    /**
     * Tries silent sign-in first and keeps its account. Otherwise it falls back to the interactive
     * flow without revoke or sign-out, so existing grants survive. Both paths end by emitting only
     * the account email.
     */
    public Single<String> signInIfNotAlready(final ArgsGoogleAuth args) {
        return silentSignIn(args).observeOn(RxUtil.backgroundScheduler()).flatMap(result -> {
            if (result.isSuccess() && result.getSignInAccount() != null) {
                setAccountForService(result, args);
                return Single.just(result);
            } else {
                return signIn(args.setRevokeAccess(false).setSignOut(false));
            }
        }).flatMap(result -> {
            GoogleSignInAccount signInAccount = result.getSignInAccount();
            String email = signInAccount.getEmail();
            return Single.just(email);
        });
    }

    /**
     * Order: connect, optionally revoke, sign out and reset stored data, then the privacy-policy
     * gate, then the sign-in activity, then store the result.
     */
    public Single<GoogleSignInResult> signIn(final ArgsGoogleAuth args) {
        Single<GoogleApiClient> signInFlow = getConnectedApiClient(args);
        if (args.isSignOut()) {
            signInFlow = signInFlow.observeOn(RxUtil.backgroundScheduler()).map(apiClient -> {
                if (args.isRevokeAccess()) {
                    // Revocation accepts SIGN_IN_REQUIRED, meaning no account was signed in, but
                    // sign-out below must succeed outright.
                    Status status = Auth.GoogleSignInApi.revokeAccess(apiClient).await();
                    if (!status.isSuccess() && status.getStatusCode() != CommonStatusCodes.SIGN_IN_REQUIRED)
                        throw new ExceptionSignInGoogle(status);
                }
                Status status = Auth.GoogleSignInApi.signOut(apiClient).await();
                if (!status.isSuccess())
                    throw new ExceptionSignInGoogle(status);

                Class<?> serviceClass = args.getServiceClass();
                if (serviceClass!=null)
                    resetAccountForService(serviceClass);
                return apiClient;
            });
        }

        // The stored agreement is read when the flow is assembled. If agreement is missing, defer
        // blocks on the dialog at subscription, and the connect and revoke steps run only after
        // the user agrees. Refusal ends the flow with status 999.
        if (!RxGoogleAuthUtilKt.getAgreedToPrivacyPolicy()) {
            final Single<GoogleApiClient> finalSignInFlow = signInFlow;
            signInFlow = Single.defer(() -> {
                if (!RxGoogleAuthUtilKt.agreeToPrivacyPolicy(getActivity()).blockingGet()) {
                    return Single.error(new ExceptionSignInGoogle(new Status(999,"User didn't agree with the privacy policy")));
                }
                return finalSignInFlow;
            });
        }
        return signInFlow.flatMap(apiClient -> {
            // The activity receives fresh args carrying only the service class and the connected
            // client.
            ArgsGoogleAuth argsGoogleAuth = new ArgsGoogleAuth(args.getServiceClass()).setGoogleApiClient(apiClient);
            return this.<GoogleSignInResult>startActivityForResult(argsGoogleAuth);
        }).flatMap(result -> {
            if (result.isSuccess()) {
                setAccountForService(result, args);
                return Single.just(result);
            } else {
                // A failed result becomes an error built from its status message, and nothing is
                // stored.
                return Single.error(new ExceptionSignInGoogle(result.getStatus().getStatusMessage()));
            }
        });
    }

    public Single<Status> signOut(String serverClientId) {
        return signOut(getDefaultArgs(serverClientId));
    }

    /**
     * Runs wholly on a background thread, so blocking for the connected client and awaiting each
     * status is allowed; an ExceptionSignInGoogle from handleSignOutOrRevoke becomes the Single's
     * error.
     */
    public Single<Status> signOut(final ArgsGoogleAuth args) {
        return RxUtil.backgroundSingle().flatMap(ignore -> {
            GoogleApiClient apiClient = getConnectedApiClient(args).blockingGet();
            try {
                if (args.isRevokeAccess())
                    handleSignOutOrRevoke(Auth.GoogleSignInApi.revokeAccess(apiClient));
                handleSignOutOrRevoke(Auth.GoogleSignInApi.signOut(apiClient));
                resetAccountForService(args.getServiceClass());
                return Single.just(new Status(CommonStatusCodes.SUCCESS));
            } catch (Exception e) {
                return Single.error(e);
            }
        });

    }

    /**
     * Any missing piece returns silently and leaves stored data unchanged. The scopes recorded are
     * the ones requested in args.
     */
    private void setAccountForService(GoogleSignInResult result, ArgsGoogleAuth args) {
        if (result == null) return;
        GoogleSignInAccount signInAccount = result.getSignInAccount();
        if (signInAccount == null) return;
        String email = signInAccount.getEmail();
        if (email == null) return;
        setAccountForService(args.getServiceClass(), email, signInAccount.getDisplayName());
        setScopesAuthorized(email, args.getScopes());
    }

    private static void setScopesAuthorized(String accountName, ArrayList<String> scopes) {
        for (String scope : scopes) {
            setScopeAuthorized(accountName, scope);
        }
    }

    /**
     * Returns the last scope's email only if every scope has one; it returns null at the first
     * missing scope or for an empty array. An empty string counts as present here, unlike in
     * getToken(String).
     */
    public static String getScopesAuthorizedUser(final String[] scopes) {
        String userName = null;
        for (String scope : scopes) {
            userName = getScopeAuthorizedUser(scope);
            if (userName==null)
                return null;
        }
        return userName;
    }

    /**
     * isSignedInForService is read when this method is called, not when the Single is subscribed.
     * If fetching a token for a stored account throws, the stored account is dropped and
     * interactive sign-in runs. BlankActivity hosts that UI and is closed in finally even when
     * sign-in fails.
     */
    public static Single<String> handleSignInIfNeededFromActivity(final Class<?> serviceClass, final boolean refreshToken) {
        boolean isSignedInForService = isSignedInForService(serviceClass);
        return RxUtil.backgroundSingle().map(ignore -> {
            boolean useExistingAccount = isSignedInForService;
            String token = null;
            if (useExistingAccount) {
                try {
                    if (refreshToken)
                        token = refreshToken(serviceClass).blockingGet();
                    else
                        token = getToken(serviceClass).blockingGet();
                    Log.v(TAG,"Is signed in with!");
                } catch (Exception e) {
                    e.printStackTrace();
                    useExistingAccount = false;
                    Log.v(TAG,"Can't get token: not signed in...");
                }
            }
            String account = null;
            if (useExistingAccount) {
                account = getAccountForService(serviceClass);
            } else {
                BlankActivity activity = BlankActivity.start().blockingGet();
                try {
                    RxGoogleAuth rxSignIn = new RxGoogleAuth(activity);
                    ArgsGoogleAuth args = ArgsGoogleAuth.getFromAPI(serviceClass);
                    if (token == null)
                        rxSignIn.signOut(args).blockingGet();
                    account = rxSignIn.signInIfNotAlready(args).blockingGet();
                } finally {
                    activity.close();
                }
            }
            return account;
        });
    }

    /**
     * Supplies the fragment that RxStartActivityForResult uses to start the activity and receive
     * its result.
     */
    @Override
    protected RxFragmentGoogleAuth getNewFragment() {
        return new RxFragmentGoogleAuth();
    }


    /**
     * Scopes come from the service's API description and are joined with spaces, as
     * getToken(String) expects. On failure a sign-in notification is posted when notifications are
     * allowed, and the error still reaches the subscriber.
     */
    public static Single<String> getToken(final Class<?> serviceClass) {
        ArgsGoogleAuth argsGoogleAuth = ArgsGoogleAuth.getFromAPI(serviceClass);
        if (argsGoogleAuth == null)
            return Single.error(new RuntimeException("Couldn't get scopes from API"));

        return RxGoogleAuth.getTokenSingle(Util.join(argsGoogleAuth.getScopes(), " "))
                .doOnError(throwable -> {
                    if (!Util.isNotificationAllowed(CommonApplication.getInstance()))
                        return;
                    ActionSignIn.postSignInNotification(serviceClass);
                });
    }

}
