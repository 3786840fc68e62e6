package com.fenvolia.retrofit.wavenet

open class InputSynthesize(
    val text: String,
    val voice: SythesizeVoiceBase,
    val useCache: Boolean = false,
    val encoding: AudioEncoding = AudioEncoding.MP3,
    val sampleRate: Int? = null
) {
    val voiceName: String
        get() =
          when (voice) {
              is SythesizeVoice -> voice.voice.name
              is SythesizeVoiceName -> voice.name
          } ?: throw RuntimeException("Voice name must be provided to synthesize")

    /**
     * Text, voiceName, encoding and sample rate feed the hash, and the hash names the cache file.
     * Reading voiceName throws when no name resolves.
     */
    override fun hashCode(): Int {
        return listOf(text, voiceName, encoding.name, sampleRate).hashCode()
    }
}
