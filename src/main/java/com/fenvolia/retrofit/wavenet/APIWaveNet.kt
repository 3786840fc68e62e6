/*
 * Declares the text-to-speech voice list and synthesize calls as RxJava Singles, each keyed by an
 * API key query parameter, with one shared client in the companion.
 */
package com.fenvolia.retrofit.wavenet

import io.reactivex.Single

import com.fenvolia.retrofit.Client
import com.fenvolia.retrofit.annotation.RetrofitFenvolia

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

@RetrofitFenvolia(
    ServiceName = "WaveNet",
    BaseUrl = "https://texttospeech.googleapis.com/v1/"
)
interface APIWaveNet {
    companion object {
        val client: APIWaveNet = Client.getClient(ClientArgsWaveNet()) as APIWaveNet
    }

    @GET("voices")
    fun voices(@Query("key") apiKey: String): Single<ResponseVoices>

    /**
     * The leading ./ keeps the colon path resolved against the base URL rather than read as a
     * scheme.
     */
    @POST("./text:synthesize")
    fun synthesize(@Query("key") apiKey: String, @Body synthesizeRequest: RequestSynthesize): Single<ResponseSynthesize>
}
