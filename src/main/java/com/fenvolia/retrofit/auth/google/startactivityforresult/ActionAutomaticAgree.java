/*
 * Action that, when executed, records that the user agreed to the privacy policy; the context is
 * not used.
 */
package com.fenvolia.retrofit.auth.google.startactivityforresult;

import android.content.Context;

import actions.Action;

public final class ActionAutomaticAgree extends Action {

    @Override
    public void execute(Context context) {
        RxGoogleAuthUtilKt.setAgreedToPrivacyPolicy(true);
    }
}
