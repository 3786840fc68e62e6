package com.fenvolia.trial;

/**
 * Trial settings shared by the apps.
 */
public final class ConstantsCommonTrial {
    /**
     * Days of trial an app gets; the server sets the actual end date.
     */
    private static final int TRIAL_DAYS = 7;

    private ConstantsCommonTrial() {
    }

    public static Integer getAppTrialDays(String packageName) {
        return TRIAL_DAYS;
    }
}
