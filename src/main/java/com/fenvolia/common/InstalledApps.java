/*
 * A list of AppInfo entries with lookups that scan it in order. Each lookup returns the first
 * entry that matches, or null when none does.
 */
package com.fenvolia.common;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Collection;

@Keep
public class InstalledApps extends ArrayList<AppInfo> {

    private static final long serialVersionUID = -4534275457447407103L;

    /**
     * Exact, case-sensitive comparison of the name.
     */
    public AppInfo getByName(String name) {
        for (AppInfo a : this) {
            if (a.getName().equals(name))
                return a;
        }
        return null;
    }

    public AppInfo getByNamePermissive(String name) {
        final CommonApplication app = CommonApplication.getInstance();
        // Delegates to CallbackCollections.firstMapped, which tests each entry with
        // Util.isPermissiveMatch against the name; its result is cast to AppInfo.
        return (AppInfo) CallbackCollections.firstMapped(app, this, v -> Util.isPermissiveMatch(app, ((AppInfo) v).getName(), name));
    }

    public AppInfo getByPackage(String packageName) {
        for (AppInfo a : this) {
            if (a.getPackageName().equals(packageName))
                return a;
        }
        return null;
    }

    /**
     * An app matches when every substring in at least one group appears in its package name. For
     * example, the groups {"com", "mail"} match "com.foo.mail". Apps form the outer loop, so the
     * first matching app in list order wins, whichever group matched. An empty group matches the
     * first app.
     */
    public AppInfo getByPartialPackage(String[]... partialPackages) {
        for (AppInfo a : this) {
            for (String[] partialPackageArray : partialPackages) {
                boolean allArePieces = true;
                for (String sub : partialPackageArray) {
                    if (!a.getPackageName().contains(sub)) {
                        allArePieces = false;
                    }
                }
                if (allArePieces)
                    return a;
            }
        }
        return null;
    }

    public InstalledApps(Collection<? extends AppInfo> collection) {
        super(collection);
    }

    public InstalledApps(int capacity) {
        super(capacity);
    }

    public InstalledApps() {
    }
}
