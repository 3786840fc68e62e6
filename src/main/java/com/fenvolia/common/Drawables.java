package com.fenvolia.common;

/**
 * Icons of the file browser's source list, by the names it uses.
 */
public final class Drawables {
    public static final int appIcons = R.drawable.app_icons;
    public static final int ipackIcons = R.drawable.ipack_icons;
    public static final int files = R.drawable.files;
    public static final int url = R.drawable.url;

    private Drawables() {
    }
}
