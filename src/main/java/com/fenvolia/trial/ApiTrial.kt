package com.fenvolia.trial

import rxutil.fromAction
import android.content.Context
import com.fenvolia.retrofit.annotation.AuthorizationGoogle
import com.fenvolia.retrofit.auth.google.startactivityforresult.RxGoogleAuth
import com.fenvolia.retrofit.auth.google.startactivityforresult.createNotificationIfNotAgreedToPrivacyPolicy

/**
 * The trial service: the user signs in with Google, and the trial server knows them by their email.
 */
@AuthorizationGoogle(Scopes = [RxGoogleAuth.SCOPE_EMAIL])
class ApiTrial

fun Context.createNotificationIfNotAgreedToPrivacyPolicyTrial() = fromAction {
    // Wrapped in fromAction, with UtilTrial::hasStartedTrial as the check and ActionAgreeTrial as
    // the action.
    createNotificationIfNotAgreedToPrivacyPolicy(
        this,
        ActionAgreeTrial(),
        UtilTrial::hasStartedTrial
    )
}
