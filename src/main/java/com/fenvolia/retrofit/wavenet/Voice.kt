/*
 * Models one entry from the voices list and derives its locale, variant and WaveNet flag by
 * splitting its name on hyphens.
 */
package com.fenvolia.retrofit.wavenet

import androidx.annotation.Keep

import com.fenvolia.common.removeText
import com.fenvolia.common.removeTextIfNotNull

import java.util.Locale

@Keep
class Voice(val languageCode: String?, val name: String? = null, val ssmlGender: SsmlVoiceGender? = null) {
    val languageCodeFromName: String? get() {
        // For en-US-Wavenet-A the first two parts give en-US; with no name the result is null.
        val nameParts = name?.split("-") ?: return null
        return nameParts[0] + "-" + nameParts[1]
    }
    val locale get() = Locale(localeLanguage, localeCountry)
    val localeLanguage: String? get() = languageCodeFromName?.split("-")?.get(0)
    val localeCountry: String? get() = languageCodeFromName?.split("-")?.get(1)
    val variant: String get() = name?.removeTextIfNotNull(languageCodeFromName)?.removeText("-Wavenet-").toString()
    /**
     * WaveNet.voices keeps only voices where this is true, and a null name counts as false.
     */
    val isWaveNet: Boolean get() = name?.contains("Wavenet") ?: false

    override fun toString(): String {
        return "${locale.displayName} $variant ($ssmlGender)"
    }
}
