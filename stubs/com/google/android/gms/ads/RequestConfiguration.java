/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. No ads are ever requested, so the test device ids are accepted and
 * not used.
 */
package com.google.android.gms.ads;

import java.util.List;

public final class RequestConfiguration {
    private RequestConfiguration() {
    }

    public static final class Builder {
        public Builder setTestDeviceIds(List<String> testDeviceIds) {
            return this;
        }
    }
}
