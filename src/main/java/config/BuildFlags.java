package config;

/**
 * The build flavour: the free build is unlocked by a direct purchase (DirectPurchase), the paid
 * build by its purchase, a trial or the licence check.
 */
public final class BuildFlags {
    public static boolean freeBuild = true;

    private BuildFlags() {
    }
}
