/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Banner sizes, with the real special values (-1 full width,
 * -2 automatic height); the stand-in AdView never shows an ad, so the size is not used.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final int AUTO_HEIGHT = -2;
    public static final AdSize SMART_BANNER = new AdSize(-1, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
