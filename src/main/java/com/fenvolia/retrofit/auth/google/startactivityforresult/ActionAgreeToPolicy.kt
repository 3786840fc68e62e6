/*
 * An Action that shows the privacy-policy dialog on a blank activity. If the user refuses, it
 * signs out of the Google auth set up for the named API class and then runs the optional follow-up
 * action.
 */
package com.fenvolia.retrofit.auth.google.startactivityforresult

import android.content.Context
import com.fenvolia.reactive.runWithBlankActivity
import actions.Action

abstract class ActionAgreeToPolicy<TIfDenied : Action> @JvmOverloads constructor(private val apiClassName:String? = null, private val actionIfDenied: TIfDenied? = null) : Action(){
    constructor(apiClass: Class<*>, actionIfDenied: TIfDenied) : this(apiClass.name, actionIfDenied)

    override fun execute(context: Context) {
        // Without an API class name there is nothing to sign out of, so the action does nothing.
        if (apiClassName == null) return

        runWithBlankActivity {
            try {
                // Class.forName runs first, so an unknown class name fails before any dialog is
                // shown.
                val api = Class.forName(apiClassName)
                val isAgreed = agreeToPrivacyPolicy(it).blockingGet()
                if (!isAgreed) {
                    RxGoogleAuth(it).run {
                        signOut(ArgsGoogleAuth.getFromAPI(api)).blockingGet()
                    }
                    actionIfDenied?.execute(context)
                }
            } catch (t:Throwable) {
                // Any failure, a missing class included, is only printed and never rethrown.
                t.printStackTrace()
            }
        }
    }

}
