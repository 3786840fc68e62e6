package com.fenvolia.trial

import android.content.Context
import com.fenvolia.reactive.runWithBlankActivity
import com.fenvolia.retrofit.auth.google.startactivityforresult.ArgsGoogleAuth
import com.fenvolia.retrofit.auth.google.startactivityforresult.RxGoogleAuth
import actions.Action

class ActionDeniedTrial : Action() {
    override fun execute(context: Context) {
        runWithBlankActivity {
            // Blocks until the Google sign-out set up for ApiTrial finishes, so the blank activity
            // closes only afterwards.
            RxGoogleAuth(it).signOut(ArgsGoogleAuth.getFromAPI(ApiTrial::class.java)).blockingGet()
        }
    }
}
