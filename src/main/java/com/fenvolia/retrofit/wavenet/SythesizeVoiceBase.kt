package com.fenvolia.retrofit.wavenet

/**
 * The voice to synthesize with: a Voice from the voices list, or just its name.
 */
sealed class SythesizeVoiceBase

class SythesizeVoice(val voice: Voice) : SythesizeVoiceBase()

class SythesizeVoiceName(val name: String?) : SythesizeVoiceBase()
