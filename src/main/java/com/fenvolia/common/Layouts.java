package com.fenvolia.common;

/**
 * Layouts of the item-list screen, by the names it uses.
 */
public final class Layouts {
    public static final int activityItemList = R.layout.list_screen;
    public static final int actionsBottomSheet = R.layout.actions_bottom_sheet;

    private Layouts() {
    }
}
