/*
 * Stand-in for the in-app billing purchase check: Google Play's billing service can't be reached
 * here. Nothing is ever purchased unless a test's own call sets it with setPurchasedForTest.
 */
package com.fenvolia.common.billing;

import android.content.Context;

public final class PurchaseVerifier {
    private static boolean purchasedForTest;

    private PurchaseVerifier() {
    }

    public static boolean isPurchased(Context context, boolean checkSignature, String publicKey, String productPackage, String secondPublicKey) {
        return purchasedForTest;
    }

    /** Not in the billing library: lets a test's own call mark the product purchased. */
    public static void setPurchasedForTest(boolean purchased) {
        purchasedForTest = purchased;
    }
}
