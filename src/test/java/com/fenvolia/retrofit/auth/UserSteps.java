/*
 * Helpers that act as the user for the auth tests. Each helper waits by running the main looper
 * until the code under test has posted what it needs, then answers it. signIn expects the activity
 * to have started Google's sign-in for a result, while press and openBlankActivity handle dialogs
 * and blank activities.
 */
package com.fenvolia.retrofit.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.fenvolia.reactive.BlankActivity;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

/**
 * The user's part in the sign-in and agreement tests: runs the main thread until something
 * happens, answers Google's sign-in screen, presses dialog buttons, opens the blank activities the
 * app starts.
 */
public final class UserSteps {
    /**
     * The account whose email and name GoogleAuthTest reads back after signing in.
     */
    public static final GoogleSignInAccount ACCOUNT = new GoogleSignInAccount("user@example.com", "User", "token-1");

    private UserSteps() {
    }

    public static void until(BooleanSupplier condition) {
        // 15-second deadline; the 5 ms sleep gives background threads time between main-looper
        // runs, and an interrupt fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits for the sign-in screen the activity starts; the user picks the account there (null:
     * backs out).
     */
    public static void signIn(Activity activity, GoogleSignInAccount account) {
        ShadowActivity shadow = shadowOf(activity);
        // A one-element array, so the lambda can store the request it found.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        until(() -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", started[0].intent.getAction());
        // Set before the result is delivered so that GoogleSignIn reports this account when the
        // caller reads it; a null account leaves the user signed out.
        GoogleSignIn.setSignedInAccountForTest(account);
        // A null account answers with RESULT_CANCELED, as backing out of the screen would.
        shadow.receiveResult(started[0].intent, account != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                Auth.GoogleSignInApi.getSignInIntent(null));
    }

    public static void press(int button) {
        // Takes whichever dialog is latest and showing, so an earlier dialog that is still showing
        // would be pressed again.
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates the next blank activity the app starts, as Android would.
     */
    public static BlankActivity openBlankActivity() {
        Intent[] next = new Intent[1];
        until(() -> {
            // Each poll takes one started intent off the queue, so intents for other activities
            // are dropped until one for BlankActivity comes.
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null && BlankActivity.class.getName().equals(next[0].getComponent().getClassName());
        });
        // Only create runs, not start or resume.
        return Robolectric.buildActivity(BlankActivity.class, next[0]).create().get();
    }
}
