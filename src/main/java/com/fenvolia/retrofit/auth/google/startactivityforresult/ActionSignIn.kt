/*
 * Handles the "sign in needed" notification. The companion posts it with an ActionSignIn for the
 * given service class attached. Running that action later starts the Google sign-in flow for that
 * class. NOTIFICATION_ID is shared by posting and cancelling, so a successful sign-in clears the
 * same notification.
 */
package com.fenvolia.retrofit.auth.google.startactivityforresult

import android.content.Context
import com.fenvolia.common.CommonApplication
import com.fenvolia.common.Util
import com.fenvolia.common8.NotificationInfo
import com.fenvolia.retrofit.annotation.RetrofitFenvolia
import actions.Action

class ActionSignIn(val serviceClassName : String? = null) : Action() {

    companion object {
        private const val NOTIFICATION_ID = "needsignin"
        @JvmStatic
        fun postSignInNotification(serviceClass: Class<*>) {
            val serviceName = Util.getAnnotation(
                    serviceClass,
                    RetrofitFenvolia::class.java
            )?.ServiceName
            // If there is no RetrofitFenvolia annotation, the service name is left out of the
            // text.
            val serviceNameText = if(serviceName != null) " to $serviceName" else ""
            NotificationInfo(CommonApplication.getInstance())
                .setTitle("Sign In Needed")
                .setId(NOTIFICATION_ID)
                .setText("${Util.getAppName()} needs you to sign in${serviceNameText}. Click here.")
                .setAction(ActionSignIn(serviceClass.name))
                .setChannelId("Google Sign In")
                .setPriority(2)
                .setVibrationPattern("0,500,200,1000")
                .setDefaultSound()
                .setStatusBarIcon(com.fenvolia.retrofit.R.drawable.account_alert)
                .notifyAutomaticType()
        }
    }

    override fun execute(context: Context) {
        // A null name means there is no service to sign in to, so nothing happens.
        if (serviceClassName == null) return
        try{
            RxGoogleAuth.handleSignInIfNeededFromActivity(Class.forName(serviceClassName)).subscribe({
                // Only success removes the prompt; on error the notification stays and the message
                // is reported.
                NotificationInfo.cancelNotification(context, NOTIFICATION_ID)
            },{
                Util.reportError(CommonApplication.getInstance(), "Action Sign In: ${it.message}")
            })
        } catch (t: Throwable) {
            // A class name that can't be resolved ends up here and is only printed.
            t.printStackTrace()
        }
    }
}
