/*
 * Three replacement modes, with a Kotlin-style getEntries list built once from values().
 */
package com.fenvolia.common;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

enum ReplaceSpecialMode {
    Normal,
    Reverse,
    ToString;

    /**
     * Built once at class load and returned by getEntries, in declaration order.
     */
    private static final EnumEntries<ReplaceSpecialMode> entries = EnumEntriesKt.enumEntries(values());
    public static EnumEntries<ReplaceSpecialMode> getEntries() {
        return entries;
    }
}
