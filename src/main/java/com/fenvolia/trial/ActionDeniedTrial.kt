package com.fenvolia.trial

import android.content.Context
import com.fenvolia.reactive.withActivity
import com.fenvolia.retrofit.auth.google.startactivityforresult.ArgsGoogleAuth
import com.fenvolia.retrofit.auth.google.startactivityforresult.RxGoogleAuth
import z1.Action

class ActionDeniedTrial : Action() {
    override fun execute(context: Context) {
        withActivity {
            // Blocks until the Google sign-out set up for ApiTrial finishes, so execute returns
            // only afterwards.
            RxGoogleAuth(it).signOut(ArgsGoogleAuth.getFromAPI(ApiTrial::class.java)).blockingGet()
        }
    }
}
