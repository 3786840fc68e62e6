/*
 * Keeps the privacy-policy consent state and the Google sign-out helpers. Two preference-backed
 * flags record whether the user answered and whether they agreed. agreeToPrivacyPolicy sets both
 * flags from a blocking dialog, and the notification helper posts a reminder until an answer
 * exists. getAppShouldBeBlockedByGDPR checks the agreement flag against the cut-off in
 * isInGDPRDate. signOut signs out, revokes access if the args ask for it, and treats a
 * sign-in-required error as success.
 */
package com.fenvolia.retrofit.auth.google.startactivityforresult

import android.app.Activity
import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.fenvolia.common.BooleanPref
import com.fenvolia.common.CommonApplication
import com.fenvolia.common.Util
import com.fenvolia.common.getAppName
import com.fenvolia.common.toActionFireResult
import com.fenvolia.common.tasker.ActionFireResult
import com.fenvolia.common8.NotificationInfo
import com.fenvolia.reactive.rx.util.DialogRx
import com.fenvolia.retrofit.R
import actions.Action
import rxutil.fromAction
import io.reactivex.Single
import rx.RxUtils
import java.util.Date

private const val notificationId = "privacypolicyagree"
private const val SCOPE_EMAIL = "https://www.googleapis.com/auth/userinfo.email"

/**
 * Set only by Agree or Don't Agree, never by Read Policy, so reminders continue until a real
 * choice is made.
 */
var answeredToPrivacyPolicy by BooleanPref(prefName = "answeredToPrivacyPolicy")
var agreedToPrivacyPolicy by BooleanPref(prefName = "agreedToPrivacyPolicyyyyyyyy")

/**
 * Loops until the user picks Agree (emits true) or Don't Agree (emits false); Read Policy opens
 * the policy page and shows the dialog again.
 */
fun agreeToPrivacyPolicy(activity: Activity) = RxUtils.fromCallable C@{
    var activityCurrent = activity
    var agreed = false
    while (!agreed) {
        // Clears the reminder before each dialog because the user is answering now.
        NotificationInfo.cancelNotification(activityCurrent, notificationId)
        DialogRx.threeChoices(activityCurrent, "Privacy Policy", "Because of GDPR regulations you need to agree with this app's privacy policy to sign in.\n\nIf you don't agree you'll be signed out.",
                "Agree",
                "Don't Agree",
                "Read Policy").blockingGet().let {
            agreed = it == DialogRx.ThreeChoices.one
            // Written on every choice, so choosing Read Policy also stores "not agreed" until
            // Agree is tapped.
            agreedToPrivacyPolicy = agreed
            if (agreed) {
                answeredToPrivacyPolicy = true
                return@C true
            } else if (it == DialogRx.ThreeChoices.two) {
                answeredToPrivacyPolicy = true
                return@C false
            } else {
                // The policy address is built from the lowercased app identifier, or, when that is
                // null, from the package name with its prefix removed.
                val url = CommonApplication.getInstance().appIdentifier?.let { "https://apps.example/${it.lowercase()}/privacy-policy" }
                        ?: "https://apps.example/${activityCurrent.packageName.replace("com.fenvolia.", "")}/privacy-policy"
                Util.openUrl(activityCurrent, url)
                // Leaves only the let block, so the while loop repeats and shows the dialog again.
                return@let
            }
        }
        activityCurrent = activityCurrent
    }
    true
}

@JvmOverloads
fun <TDenied : Action, TAgree : ActionAgreeToPolicy<TDenied>> createNotificationIfNotAgreedToPrivacyPolicy(context: Context, actionAgreeToPolicy: TAgree, conditionsToShow:()->Boolean = {true}) : Boolean{
    // Returning true means the user already answered and no reminder is posted. Returning false
    // means a reminder may have been posted.
    if (answeredToPrivacyPolicy) return true
    fromAction t@{
        // The caller's condition can suppress the reminder, and the function still returns false.
        if(!conditionsToShow()) return@t
        NotificationInfo(context).apply {
            setId(notificationId)
            setTitle("Agree to Privacy Policy")
            setText("Because of GDPR regulations you need to agree to ${context.getAppName()}'s privacy policy ${if(isInGDPRDate) "" else "by May 25th"} to continue signed in. Click here.")
            setPriority(2)
            setStatusBarIcon(R.drawable.eye)
            setPersistent(true)
            setDefaultSound()
            setAction(actionAgreeToPolicy)
            setActionDelete(ActionAutomaticAgree())
            notifyAutomaticType()
        }
    }
    return false
}

/**
 * Blocks only after the cut-off time, and only while the user hasn't agreed.
 */
fun getAppShouldBeBlockedByGDPR(): Boolean {
    return !agreedToPrivacyPolicy && isInGDPRDate
}

fun ArgsGoogleAuth.getSignInOptions(account: String): GoogleSignInOptions {
    // Builds the sign-out client's options from these args' serverClientId, scopes and the given
    // account.
    return ArgsSignIn(clientId = serverClientId, extraScopes = scopes.toTypedArray(), account = account).signInOptions
}

private fun handleSignOut(task: Task<Void>) = task.toActionFireResult().onErrorResumeNext p@{
    if (it is ApiException) {
        // SIGN_IN_REQUIRED means no one is signed in, so sign-out counts as done and yields a
        // default ActionFireResult.
        if (it.statusCode == CommonStatusCodes.SIGN_IN_REQUIRED)
            return@p Single.just(ActionFireResult())
    }
    return@p Single.error(it)
}

val isInGDPRDate: Boolean
    get() {
        val GDPRReleaseDate = 1527206400000L
        // The constant is in epoch milliseconds, the same unit as Date().time.
        return Date().time > GDPRReleaseDate
    }

fun RxGoogleAuth.signOut(context: Context, account: String, argsGoogleAuth: ArgsGoogleAuth) = RxUtils.fromCallable C@{
    val client = GoogleSignIn.getClient(context, argsGoogleAuth.getSignInOptions(account))
    // Revoke runs only after a successful sign-out and only when isRevokeAccess is set; otherwise
    // the sign-out result is returned.
    handleSignOut(client.signOut()).blockingGet().let {
        if (!it.isSuccess) return@C it
        if (!argsGoogleAuth.isRevokeAccess) return@C it
        handleSignOut(client.revokeAccess()).blockingGet()
    }
}
