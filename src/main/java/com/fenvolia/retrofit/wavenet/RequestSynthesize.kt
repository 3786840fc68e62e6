package com.fenvolia.retrofit.wavenet

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Body of text:synthesize.
 */
@Keep
class RequestSynthesize(val audioConfig: AudioConfig, val input: Input, val voice: Voice)

/**
 * Exactly one of text and ssml is set.
 */
@Keep
class Input(val text: String?, val ssml: String?)

@Keep
class AudioConfig(
    val audioEncoding: AudioEncoding,
    @SerializedName("sampleRateHertz") val sampleRate: Int? = null
)
