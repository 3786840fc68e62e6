/*
 * Runs Google sign-in flows end to end in Robolectric. The code under test starts the sign-in
 * activity, UserSteps answers it the way the sign-in screen would, and the test then reads what
 * RxGoogleAuth stored for ApiTrial. Three entry points are covered: RxGoogleAuth with a caller
 * activity, the ActivityGivePermission screen, and the start and stop of the ServiceAuth
 * foreground service. Every test starts signed out with the policy already agreed.
 */
package com.fenvolia.retrofit.auth;

import static com.fenvolia.retrofit.auth.UserSteps.ACCOUNT;
import static com.fenvolia.retrofit.auth.UserSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.fenvolia.autolocation.R;
import com.fenvolia.retrofit.activity.ActivityGivePermission;
import com.fenvolia.retrofit.auth.google.startactivityforresult.ArgsGoogleAuth;
import com.fenvolia.retrofit.auth.google.startactivityforresult.RxGoogleAuth;
import com.fenvolia.retrofit.auth.google.startactivityforresult.RxGoogleAuthUtilKt;
import com.fenvolia.trial.ApiTrial;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

/**
 * Google sign-in and sign-out for a caller, the permission screen and the auth foreground service.
 * The agreement to the privacy policy, asked before a sign-in, is given here (see TrialTest).
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleAuthTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedOutAndAgreed() {
        // Clearing the test account keeps one test's sign-in from carrying into the next.
        GoogleSignIn.setSignedInAccountForTest(null);
        RxGoogleAuthUtilKt.setAgreedToPrivacyPolicy(true);
    }

    @Test
    public void signsInAndOutThroughRxGoogleAuthForACaller() {
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RxGoogleAuth auth = new RxGoogleAuth(caller);
        // The sign-in runs on an IO thread, which leaves this thread, the one running the main
        // looper, free to answer the sign-in screen below.
        TestObserver<GoogleSignInResult> signIn = auth.signIn(ArgsGoogleAuth.getFromAPI(ApiTrial.class)).subscribeOn(Schedulers.io()).test();
        UserSteps.signIn(caller, ACCOUNT);
        // The result arrives only after the screen's answer has been delivered.
        until(() -> signIn.valueCount() == 1);
        assertEquals("user@example.com", RxGoogleAuth.getAccountForService(ApiTrial.class));
        assertEquals("User", RxGoogleAuth.getUserNameForService(ApiTrial.class));
        assertTrue(RxGoogleAuth.isSignedInForService(ApiTrial.class));

        // Once sign-out emits its Status, the service's account, the email scope's user and
        // GoogleSignIn's last account are all cleared.
        TestObserver<Status> signOut = auth.signOut(ArgsGoogleAuth.getFromAPI(ApiTrial.class)).test();
        until(() -> signOut.valueCount() == 1);
        assertNull(RxGoogleAuth.getAccountForService(ApiTrial.class));
        assertNull(RxGoogleAuth.getScopeAuthorizedUser(RxGoogleAuth.SCOPE_EMAIL));
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }

    @Test
    public void permissionScreenSignsInForTheServiceItNames() {
        // The screen learns which service to sign in for from the class name in this extra.
        Intent intent = new Intent(app, ActivityGivePermission.class).putExtra(ActivityGivePermission.EXTRA_SERVICE_CLASS, ApiTrial.class.getName());
        ActivityGivePermission screen = Robolectric.buildActivity(ActivityGivePermission.class, intent).setup().get();
        UserSteps.signIn(screen, ACCOUNT);
        // After sign-in the screen finishes and then shows the permission_now_available toast.
        until(screen::isFinishing);
        until(() -> app.getString(R.string.permission_now_available).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("user@example.com", RxGoogleAuth.getAccountForService(ApiTrial.class));
    }

    @Test
    public void authServiceRunsInTheForegroundUntilStopped() {
        ServiceAuth.start();
        Intent started = shadowOf(app).getNextStartedService();
        // Builds the service from the intent that start() sent; startCommand(0, 1) passes no flags
        // and start id 1.
        ServiceController<ServiceAuth> service = Robolectric.buildService(ServiceAuth.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(app.getString(R.string.auth_service_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Authorizing...", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ServiceAuth.stop();
        // stop() sends a stopService for ServiceAuth, and destroying the service then ends
        // foreground mode.
        assertEquals(ServiceAuth.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }
}
