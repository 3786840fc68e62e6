package com.fenvolia.retrofit.wavenet

/**
 * The WaveNet voices of one language code ("en-US").
 */
class WaveNetVoiceLanguage(val languageCode: String, val voices: Array<Voice>)

class WaveNetVoiceList : ArrayList<WaveNetVoiceLanguage>()
