package com.fenvolia.autolocation.util;

import com.fenvolia.common.CommonApplication;

/**
 * The app's Application, named by the manifest.
 */
public class AutoLocation extends CommonApplication {
    @Override
    public String getAppIdentifier() {
        return "AutoLocation";
    }
}
