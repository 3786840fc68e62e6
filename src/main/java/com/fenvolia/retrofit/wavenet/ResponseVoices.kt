package com.fenvolia.retrofit.wavenet

import androidx.annotation.Keep

/**
 * Answer of voices.
 */
@Keep
class ResponseVoices(val voices: List<Voice>?)

/**
 * Answer of text:synthesize: the audio, base64 encoded.
 */
@Keep
class ResponseSynthesize(val audioContent: String?)
