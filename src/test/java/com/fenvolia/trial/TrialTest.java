/*
 * Drives the trial-start screen, the trial-date helpers and the privacy-policy agreement
 * notification under Robolectric. Before each test, the signed-in Google account is cleared and
 * the trial-server setting is pointed at a local web server, whose recorded requests lastRequest
 * reads back. The sign-in tests open ActivityStartTrial with the policy already agreed. They then
 * wait with until for a toast and check the screen's result code and what was saved. The
 * notification tests post the agreement notification, fire its content or delete intent, step
 * through the dialogs with press, and check the stored agreement flags.
 */
package com.fenvolia.trial;

import static com.fenvolia.retrofit.auth.UserSteps.ACCOUNT;
import static com.fenvolia.retrofit.auth.UserSteps.openBlankActivity;
import static com.fenvolia.retrofit.auth.UserSteps.press;
import static com.fenvolia.retrofit.auth.UserSteps.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.SystemClock;

import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.reactive.BlankActivity;
import com.fenvolia.retrofit.auth.UserSteps;
import com.fenvolia.retrofit.auth.google.startactivityforresult.RxGoogleAuth;
import com.fenvolia.retrofit.auth.google.startactivityforresult.RxGoogleAuthUtilKt;
import com.fenvolia.trial.activity.ActivityStartTrial;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import localserver.LocalWebServices;

/**
 * Starting a trial against the local trial server (which never grants one), the trial rules, and
 * the agreement to the privacy policy that the trial's sign-in needs.
 */
@RunWith(RobolectricTestRunner.class)
public class TrialTest {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the tests put the cached trial end one day ahead of or
     * behind the current time.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read through shadowOf to find the agreement notification by its tag "privacypolicyagree" and
     * id 0.
     */
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /**
     * Runs before every test, so no state carries over from an earlier test.
     */
    @Before
    public void localTrialServer() throws Exception {
        // Robolectric's Android clock (which Time.setToNow reads) starts in 1970
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // GoogleSignIn keeps the account in a static field, so a test that signs in would
        // otherwise leak that account into the next test.
        GoogleSignIn.setSignedInAccountForTest(null);
        // Points the stored trial-server setting at the local server's URL for the trial endpoint.
        PreferenceStorage.setString(app, CommunicatorTrial.TRIAL_SERVER_SETTING, LocalWebServices.get().urlFor(CommunicatorTrial.TRIAL_SERVER));
    }

    /**
     * The agreement is set before the activity is built because the trial's sign-in needs it;
     * setup() takes the activity through create, start and resume.
     */
    private ActivityStartTrial startTrialScreen() {
        RxGoogleAuthUtilKt.setAgreedToPrivacyPolicy(true);
        return Robolectric.buildActivity(ActivityStartTrial.class, ActivityStartTrial.getStartTrialIntent(null)).setup().get();
    }

    /**
     * Returns the newest request the local server recorded; with none recorded, get(-1) throws, so
     * call it only after a request was made.
     */
    private static LocalWebServices.Request lastRequest() throws Exception {
        List<LocalWebServices.Request> requests = LocalWebServices.get().requests();
        return requests.get(requests.size() - 1);
    }

    @Test
    public void startTrialWithoutSigningInEndsWithoutTrial() {
        ActivityStartTrial screen = startTrialScreen();
        UserSteps.signIn(screen, null);
        // until polls until the latest toast has this text; only then are the cancelled result and
        // the absence of a trial checked.
        until(() -> "Error: User didn't sign in".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertFalse(UtilTrial.isInTrialPeriod());
    }

    @Test
    public void serverRefusesTheTrialOfASignedInUser() throws Exception {
        ActivityStartTrial screen = startTrialScreen();
        UserSteps.signIn(screen, ACCOUNT);
        until(() -> "Error: Couldn't start the trial".equals(ShadowToast.getTextOfLatestToast()));
        // showedToast matches any toast shown so far, not just the latest, so both the detailed
        // server message and the generic error can be checked.
        assertTrue(ShadowToast.showedToast("Error starting trial: No trial is available for " + app.getPackageName() + "."));
        assertEquals("PUT", lastRequest().method);
        // The refused start is sent as a PUT carrying the app's package name in the app query
        // parameter.
        assertEquals(app.getPackageName(), lastRequest().query.get("app"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        // After a refusal, neither a trial end date nor an account name is cached.
        assertNull(UtilTrial.getTrialDateCache());
        assertNull(UtilTrial.getSavedAccountName());
    }

    @Test
    public void trialPeriodAndExpiryComeFromTheCachedEndDate() throws Exception {
        // no trial and no account to ask the server with: not started, may start one
        assertFalse(UtilTrial.isInTrialPeriod());
        assertFalse(UtilTrial.hasStartedTrial());
        assertTrue(UtilTrial.isInTrialOrCanStartTrial());

        // End = now + 86,400,000 ms; with that cached, the trial is running and not finished, and
        // startTrial(null) returns that same end date.
        long end = System.currentTimeMillis() + DAY;
        UtilTrial.setTrialDateCache(end);
        assertTrue(UtilTrial.isInTrialPeriod());
        assertFalse(UtilTrial.hasFinishedTrial());
        assertEquals(end, UtilTrial.startTrial(null));

        // end - 2 * DAY is one day before now, so the trial counts as started and finished, and no
        // new trial may start.
        UtilTrial.setTrialDateCache(end - 2 * DAY);
        assertFalse(UtilTrial.isInTrialPeriod());
        assertTrue(UtilTrial.hasFinishedTrial());
        assertTrue(UtilTrial.hasStartedTrial());
        assertFalse(UtilTrial.isInTrialOrCanStartTrial());
    }

    @Test
    public void serverStatusWithoutTrialIsNoFinishedTrial() throws Exception {
        // With an account signed in and saved but no cached date, hasFinishedTrial asks the server
        // with a GET; its answer of no trial leaves nothing cached.
        GoogleSignIn.setSignedInAccountForTest(ACCOUNT);
        UtilTrial.setSavedAccountName(ACCOUNT.getEmail());
        assertFalse(UtilTrial.hasFinishedTrial());
        assertEquals("GET", lastRequest().method);
        assertFalse(UtilTrial.hasStartedTrial());
        assertNull(UtilTrial.getTrialDateCache());
    }

    /**
     * Caches an end date one day in the past, asks for the agreement notification, and waits until
     * it is posted.
     */
    private Notification agreementNotification() {
        UtilTrial.setTrialDateCache(System.currentTimeMillis() - DAY);
        ApiTrialKt.createNotificationIfNotAgreedToPrivacyPolicyTrial(app);
        until(() -> shadowOf(notifications).getNotification("privacypolicyagree", 0) != null);
        return shadowOf(notifications).getNotification("privacypolicyagree", 0);
    }

    @Test
    public void agreeingFromTheNotificationAfterReadingThePolicy() throws Exception {
        // Sending the content intent leads through two activities to the agreement dialog; the
        // neutral button opens the policy link.
        agreementNotification().contentIntent.send();
        openBlankActivity();
        openBlankActivity();
        press(AlertDialog.BUTTON_NEUTRAL);
        Intent[] policy = new Intent[1];
        // One-element array so the lambda can keep the intent it polled for.
        until(() -> (policy[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, policy[0].getAction());
        assertEquals("https://apps.example/autolocation/privacy-policy", policy[0].getDataString());
        // Opening the policy does not count as an answer; only the positive button records the
        // agreement and removes the notification.
        assertFalse(RxGoogleAuthUtilKt.getAnsweredToPrivacyPolicy());
        press(AlertDialog.BUTTON_POSITIVE);
        until(RxGoogleAuthUtilKt::getAnsweredToPrivacyPolicy);
        assertTrue(RxGoogleAuthUtilKt.getAgreedToPrivacyPolicy());
        assertNull(shadowOf(notifications).getNotification("privacypolicyagree", 0));
    }

    @Test
    public void denyingFromTheNotificationSignsOutOfTheTrialAccount() throws Exception {
        // Signs in and records the account for ApiTrial, so the test can check that denying clears
        // both.
        GoogleSignIn.setSignedInAccountForTest(ACCOUNT);
        RxGoogleAuth.setAccountForService(ApiTrial.class, ACCOUNT.getEmail(), "User");
        agreementNotification().contentIntent.send();
        openBlankActivity();
        openBlankActivity();
        press(AlertDialog.BUTTON_NEGATIVE);
        BlankActivity denied = openBlankActivity();
        // Waits until the activity opened after the denial has finished.
        until(denied::isFinishing);
        assertTrue(RxGoogleAuthUtilKt.getAnsweredToPrivacyPolicy());
        assertFalse(RxGoogleAuthUtilKt.getAgreedToPrivacyPolicy());
        assertNull(RxGoogleAuth.getAccountForService(ApiTrial.class));
        assertNull(GoogleSignIn.getLastSignedInAccount(app));
    }

    @Test
    public void dismissingTheNotificationCountsAsAgreeing() throws Exception {
        // The delete intent is what a dismissed notification sends.
        agreementNotification().deleteIntent.send();
        until(RxGoogleAuthUtilKt::getAgreedToPrivacyPolicy);
        assertFalse(RxGoogleAuthUtilKt.getAppShouldBeBlockedByGDPR());
        // agreed but not answered: asked again next time
        assertFalse(RxGoogleAuthUtilKt.getAnsweredToPrivacyPolicy());
        // Once the answered flag is also set, the generic notification call is expected to return
        // true.
        RxGoogleAuthUtilKt.setAnsweredToPrivacyPolicy(true);
        assertTrue(RxGoogleAuthUtilKt.createNotificationIfNotAgreedToPrivacyPolicy(app, new ActionAgreeTrial()));
    }
}
