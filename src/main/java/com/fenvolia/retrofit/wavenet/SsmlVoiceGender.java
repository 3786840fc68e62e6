/*
 * Four SSML voice gender constants, including an unspecified value, with a cached Kotlin
 * EnumEntries list that getEntries returns.
 */
package com.fenvolia.retrofit.wavenet;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep
public enum SsmlVoiceGender {
    SSML_VOICE_GENDER_UNSPECIFIED, MALE, FEMALE, NEUTRAL;
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
