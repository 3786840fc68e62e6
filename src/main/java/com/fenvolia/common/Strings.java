package com.fenvolia.common;

/**
 * String resources of the file browser, by the names it uses.
 */
public final class Strings {
    public static final int addOrReplaceTitle = R.string.add_or_replace_title;
    public static final int add = R.string.add;
    public static final int replace = R.string.replace;
    public static final int url = R.string.url;
    public static final int pickImagePathInstructions = R.string.pick_image_path_instructions;

    private Strings() {
    }
}
