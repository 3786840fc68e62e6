/*
 * Builds a bare Intent that carries only an action, with no extras or target.
 */
package com.fenvolia.common;

import android.content.Intent;

/**
 * Intent helpers.
 */
public final class IntentUtil {
    private IntentUtil() {
    }

    public static Intent forAction(String action) {
        return new Intent(action);
    }
}
