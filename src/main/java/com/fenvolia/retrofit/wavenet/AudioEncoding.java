/*
 * Three audio encoding constants, with a cached Kotlin EnumEntries list that getEntries returns
 * for Kotlin-style iteration.
 */
package com.fenvolia.retrofit.wavenet;

import androidx.annotation.Keep;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

@Keep
public enum AudioEncoding {
    LINEAR16, MP3, OGG_OPUS;
    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries() {
        return ENTRIES;
    }
}
