/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here, so no activity is ever detected. requestActivityUpdates records the
 * PendingIntent with its detection interval in a static registry that tests can read with
 * getRequestedUpdates(); removeActivityUpdates drops it. Results have to be sent by hand to the
 * PendingIntent as the intent described in ActivityRecognitionResult. Both calls answer with an
 * already completed success Status.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActivityRecognitionApi {
    private static final Map<PendingIntent, Long> REQUESTS = new LinkedHashMap<>();

    ActivityRecognitionApi() {
    }

    public PendingResult<Status> requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        synchronized (REQUESTS) {
            REQUESTS.keySet().removeIf(callbackIntent::equals);
            REQUESTS.put(callbackIntent, detectionIntervalMillis);
        }
        return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        synchronized (REQUESTS) {
            // by equals: under Robolectric equal PendingIntents need not share a hash code
            REQUESTS.keySet().removeIf(callbackIntent::equals);
        }
        return PendingResults.immediatePendingResult(new Status(CommonStatusCodes.SUCCESS));
    }

    /** Not in Play services: a copy of the recorded requests (PendingIntent to interval in ms). */
    public static Map<PendingIntent, Long> getRequestedUpdates() {
        synchronized (REQUESTS) {
            return new LinkedHashMap<>(REQUESTS);
        }
    }
}
