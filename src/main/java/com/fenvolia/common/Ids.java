package com.fenvolia.common;

/**
 * View ids of the item-list screen's layouts, by the names it uses.
 */
public final class Ids {
    public static final int rootView = R.id.rootView;
    public static final int swipeRefresh = R.id.swipeRefresh;
    public static final int bottomSheet = R.id.bottomSheet;
    public static final int actionsTitle = R.id.actionsTitle;
    public static final int actionsList = R.id.actionsList;

    private Ids() {
    }
}
