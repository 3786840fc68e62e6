/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here. Entry point to the stand-in activity recognition, which only
 * records update requests (see ActivityRecognitionApi); no activity is ever detected.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class ActivityRecognition {
    public static final Api<Void> API = new Api<>("ActivityRecognition.API");

    public static final ActivityRecognitionApi ActivityRecognitionApi = new ActivityRecognitionApi();

    private ActivityRecognition() {
    }
}
