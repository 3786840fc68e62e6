package com.fenvolia.trial

import L1.fromAction
import android.content.Context
import com.fenvolia.retrofit.auth.google.startactivityforresult.createNotificationIfNotAgreedToPrivacyPolicy

fun Context.createNotificationIfNotAgreedToPrivacyPolicyTrial() = fromAction {
    // Wrapped in fromAction, with UtilTrial::hasStartedTrial as the check and ActionAgreeTrial as
    // the action.
    createNotificationIfNotAgreedToPrivacyPolicy(
        this,
        ActionAgreeTrial(),
        UtilTrial::hasStartedTrial
    )
}
