package license;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.PreferenceStorage;

/**
 * The paid build's licence check. getLastLicenseCheck is the answer of the last check; false until
 * a check succeeds.
 */
public final class LicenseChecker {
    private LicenseChecker() {
    }

    public static boolean getLastLicenseCheck() {
        return PreferenceStorage.getBoolean2(CommonApplication.getInstance(), "lastlicensecheck");
    }
}
