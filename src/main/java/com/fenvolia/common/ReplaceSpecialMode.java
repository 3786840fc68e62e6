package com.fenvolia.common;

import p2.a_2;
import p2.b_2;

/**
 * Declaration order sets the order of values(), from which entries is built.
 */
enum ReplaceSpecialMode {
    Normal,
    Reverse,
    ToString;

    private static final a_2<ReplaceSpecialMode> entries = b_2.a(values());
    public static a_2<ReplaceSpecialMode> getEntries() {
        return entries;
    }
}
