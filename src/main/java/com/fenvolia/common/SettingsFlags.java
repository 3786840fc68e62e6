/*
 * Reads four settings values through Util when constructed and keeps them. Later getters return
 * that snapshot, not fresh values.
 */
package com.fenvolia.common;

import android.content.Context;

public class SettingsFlags {
    private boolean flagOne;
    private boolean flagTwo;
    private boolean flagThree;
    /**
     * Stored as a boxed Boolean, unlike the three primitive flags.
     */
    private Boolean cachedFlag;

    public SettingsFlags(Context context) {
        flagOne = Util.readFlagOne(context);
        flagTwo = Util.readFlagTwo(context);
        flagThree = Util.readFlagThree(context);
        cachedFlag = Util.readCachedFlag(context);
    }

    public boolean getFlagThree() {

        return flagThree;
    }

    public boolean getFlagTwo() {

        return flagTwo;
    }
}
