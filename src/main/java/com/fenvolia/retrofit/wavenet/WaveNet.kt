/*
 * Plays synthesized speech, returns it as bytes, writes it to a file, or lists WaveNet voices
 * grouped by language. Every synthesis path goes through synthesizeBase64, which reads an optional
 * cache file named by the input's hash and otherwise blocks on the network call. Audio moves as
 * base64 and is decoded only at the edges.
 */
package com.fenvolia.retrofit.wavenet

import io.reactivex.Single

import android.content.Context
import android.media.MediaPlayer

import com.fenvolia.common.getCacheFile
import com.fenvolia.common.playBase64Mp3
import com.fenvolia.common.stringToBytes
import com.fenvolia.common.toBase64
import com.fenvolia.common.waitForCompletion

import java.io.File

import rx.RxUtils

class WaveNet constructor(val context: Context, val apiKey: String = "blablalba") {
    private val client by lazy {
        APIWaveNet.client
    }

    /**
     * The file is named by the input's hash, so inputs with the same text, voice name, encoding and
     * sample rate share one file.
     */
    private fun getCacheFile(synthesize: InputSynthesize) = context.getCacheFile(synthesize.hashCode().toString())

    private fun synthesizeBase64(synthesize: InputSynthesize) = RxUtils.fromCallable battleStations@{
        if (synthesize.useCache) {
            val cacheFile = getCacheFile(synthesize)
            // An empty cache file counts as missing, so a zero-length write leads to a new
            // request.
            if (cacheFile.exists() && cacheFile.length() > 0) {
                return@battleStations cacheFile.readBytes().toBase64
            }
        }
        // Only text that begins exactly with <speak is sent as SSML, so leading whitespace makes
        // it plain text.
        val isSSML = synthesize.text.startsWith("<speak")
        // SSML goes into the ssml field, plain text into the text field
        val (text, ssml) = if (isSSML) Pair(null, synthesize.text) else Pair(synthesize.text, null)
        val input = Input(text, ssml)
        val voiceName = synthesize.voiceName

        // The request voice takes its language code from the first two parts of the name, for
        // example en-US from en-US-Wavenet-A.
        val languageCode = Voice(null, voiceName).languageCodeFromName
        val voice = Voice(languageCode, voiceName)
        val audioConfig = AudioConfig(
            synthesize.encoding,
            sampleRate  = synthesize.sampleRate
        )
        val audioContent = client.synthesize(
            apiKey, RequestSynthesize(
                audioConfig, input = input, voice = voice
            )
        ).blockingGet().audioContent ?: throw RuntimeException("Couldn't get Wavenet Response")
        // A null audioContent has already thrown by this point, so only a returned result gets
        // cached.
        if (synthesize.useCache) {
            audioContent.toBytesFile(getCacheFile(synthesize))
        }
        audioContent
    }

    private fun String.toBytesFile(file: File) {
        val bytes = this.stringToBytes
        file.writeBytes(bytes!!)
    }

    /**
     * A null voices list throws, and voices are grouped under the language code taken from their
     * names.
     */
    val voices get() = RxUtils.fromCallable {
        val voices = client.voices(apiKey).blockingGet().voices ?: throw RuntimeException("No voices returned from WaveNet")
        val waveNetVoices = voices.filter { it.isWaveNet }
        val waveNetVoiceLanguages = waveNetVoices.groupBy {
            it.languageCodeFromName
        }
            .map {
                WaveNetVoiceLanguage(
                    it.key ?: throw RuntimeException("Voice must have language code"),
                    it.value.toTypedArray()
                )
            }
        WaveNetVoiceList().apply {
            addAll(waveNetVoiceLanguages)
        }
    }

    fun synthesizeOutLoud(input: InputSynthesize) = RxUtils.fromAction {
        // The action completes only after it gets the audio and then waits on the player's
        // completion.
        val base64EncodedContent = synthesizeBase64(input).blockingGet()
        val mp3Player = MediaPlayer()
        mp3Player.playBase64Mp3(base64EncodedContent!!)
        mp3Player.waitForCompletion().blockingAwait()
    }

    fun synthesizeToBytes(input: InputSynthesize): Single<ByteArray> {
        return synthesizeBase64(input).map {
            it.stringToBytes
        }
    }

    /**
     * The audio goes to the input's own file, apart from any cache file written along the way.
     */
    fun synthesizeToFile(input: InputSynthesizeFile)  = RxUtils.fromAction {
        val base64EncodedContent = synthesizeBase64(input).blockingGet()
        base64EncodedContent.toBytesFile(input.file)
    }

}
