package com.fenvolia.retrofit.wavenet

import java.io.File

/**
 * Synthesis input whose audio is written to file.
 */
class InputSynthesizeFile(
    text: String,
    voice: SythesizeVoiceBase,
    val file: File,
    useCache: Boolean = false,
    encoding: AudioEncoding = AudioEncoding.MP3,
    sampleRate: Int? = null
) : InputSynthesize(text, voice, useCache, encoding, sampleRate)
