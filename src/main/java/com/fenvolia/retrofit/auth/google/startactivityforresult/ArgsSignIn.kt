/*
 * Holds the choices for a Google sign-in request and builds new GoogleSignInOptions from them on
 * every read of signInOptions, starting from default sign-in with email.
 */
package com.fenvolia.retrofit.auth.google.startactivityforresult

import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope

class ArgsSignIn @JvmOverloads constructor(val name: String? = null, val clientId:String? = null, val requestServerAuthCode: Boolean = false, val extraScopes: Array<String> = arrayOf(
        "https://www.googleapis.com/auth/userinfo.email"), val account: String? = null, var handleErrors:Boolean = false) {
    val signInOptions:GoogleSignInOptions
        get() {
            val builder = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()

            // An ID token, and optionally a server auth code, is requested only for a non-null,
            // non-empty client ID, so requestServerAuthCode alone has no effect.
            if (clientId != null && clientId.isNotEmpty()) {
                builder.requestIdToken(clientId)
                if (requestServerAuthCode)
                    builder.requestServerAuthCode(clientId, true)
            }

            if (extraScopes.isNotEmpty()) {
                // requestScopes takes one Scope plus varargs, so the array is split: for [A, B,
                // C], A becomes scopeFirst and B and C go into scopesRest.
                val scopeFirst = Scope(extraScopes.first())
                val scopesRest = extraScopes.drop(1).map{ Scope(it) }.toTypedArray()
                builder.requestScopes(scopeFirst, *scopesRest)
            }

            // A null or empty account leaves the account name unset.
            if (account != null && account.isNotEmpty()) {
                builder.setAccountName(account)
            }

            return builder.build()
        }
}
