/*
 * Runs OAuth2's explicit grant and keeps the tokens. authenticate returns tokens stored under a
 * client-id key unless forceNew is set. Otherwise askForCode shows the authorize page in a WebView
 * on a supplied activity and waits for the redirect on the main thread. exchange then trades the
 * code for tokens on an io thread, and the tokens are stored as JSON before they are returned.
 */
package com.fenvolia.retrofit.auth.oauth2explicit

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import com.fenvolia.common.CommonApplication
import com.fenvolia.common.GsonHolder
import com.fenvolia.common.PreferenceStorage
import com.fenvolia.reactive.getWithActivity
import com.fenvolia.retrofit.annotation.AuthorizationOAuth2Explicit
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Signs in to an OAuth2 provider with the explicit grant: the provider's page opens in a WebView on
 * a blank activity, and the code it sends to the redirect URI is exchanged at the token endpoint for
 * the tokens, which are kept per client id.
 */
class AuthManagerOAuth2Explicit(private val authorization: AuthorizationOAuth2Explicit) {
    /**
     * Built again on each use, so services that share a client id also share their stored tokens.
     */
    private val prefKey get() = "oauth2explicit" + authorization.ClientID

    /**
     * The kept tokens when there are some, unless forceNew; else the user signs in.
     */
    fun authenticate(forceNew: Boolean): Single<AuthDetails> {
        val kept = PreferenceStorage.getString2(CommonApplication.getInstance(), prefKey)
        // expires_in is not checked here, so stored tokens come back as they are until forceNew is
        // passed.
        if (!forceNew && kept != null) return Single.just(AuthDetails(GsonHolder.getGson().fromJson(kept, RefreshTokenResult::class.java)))
        // The code arrives on the main thread; observeOn moves the blocking token request and the
        // storing off it.
        return getWithActivity { askForCode(this) }.observeOn(Schedulers.io()).map { code ->
            val tokens = exchange(code)
            PreferenceStorage.setString(CommonApplication.getInstance(), prefKey, GsonHolder.getGson().toJson(tokens))
            AuthDetails(tokens)
        }
    }

    private fun askForCode(activity: Activity) = Single.create<String> { emitter ->
        val webView = WebView(activity)
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // False lets the WebView go on loading every other page, such as the provider's
                // sign-in steps.
                if (!url.startsWith(authorization.RedirectUri)) return false
                val uri = Uri.parse(url)
                val code = uri.getQueryParameter("code")
                if (code != null) emitter.onSuccess(code)
                else emitter.onError(IOException(uri.getQueryParameter("error") ?: "No authorization code"))
                return true
            }
        }
        activity.setContentView(webView)
        // Scopes are joined with spaces, so {"read","write"} gives scope "read write", which the
        // Uri builder encodes.
        webView.loadUrl(Uri.parse(authorization.AuthorizeUrl).buildUpon()
            .appendQueryParameter("response_type", "code")
            .appendQueryParameter("client_id", authorization.ClientID)
            .appendQueryParameter("redirect_uri", authorization.RedirectUri)
            .appendQueryParameter("scope", authorization.Scopes.joinToString(" "))
            .build().toString())
    }.subscribeOn(AndroidSchedulers.mainThread())

    private fun exchange(code: String): RefreshTokenResult {
        val form = FormBody.Builder().add("grant_type", "authorization_code").add("code", code)
            .add("redirect_uri", authorization.RedirectUri).add("client_id", authorization.ClientID)
            .add("client_secret", authorization.ClientSecret).build()
        OkHttpClient().newCall(Request.Builder().url(authorization.TokenUrl).post(form).build()).execute().use {
            val body = it.body!!.string()
            // Thrown inside authenticate's map, this ends the Single with an error that carries
            // the status and body; use closes the response either way.
            if (!it.isSuccessful) throw IOException("HTTP ${it.code}: $body")
            return GsonHolder.getGson().fromJson(body, RefreshTokenResult::class.java)
        }
    }
}
