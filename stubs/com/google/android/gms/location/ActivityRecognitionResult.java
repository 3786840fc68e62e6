/*
 * Stand-in for Google Play services. The real library needs Google's Play services app on the
 * device and cannot run here, so activity results have to be sent by hand (e.g. by a test) to the
 * PendingIntent given to requestActivityUpdates, as an intent with these extras:
 *   - "com.google.android.gms.location.extra.ACTIVITY_TYPES" (int[]): DetectedActivity types;
 *   - "com.google.android.gms.location.extra.ACTIVITY_CONFIDENCES" (int[]): the confidence (0-100)
 *     of the type at the same index.
 * An intent carrying both arrays has a result; extra entries of the longer array are ignored.
 */
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ActivityRecognitionResult {
    private static final String EXTRA_TYPES = "com.google.android.gms.location.extra.ACTIVITY_TYPES";
    private static final String EXTRA_CONFIDENCES = "com.google.android.gms.location.extra.ACTIVITY_CONFIDENCES";

    /** Most probable first. */
    private final List<DetectedActivity> probableActivities;

    private ActivityRecognitionResult(List<DetectedActivity> probableActivities) {
        this.probableActivities = Collections.unmodifiableList(probableActivities);
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.getIntArrayExtra(EXTRA_TYPES) != null
                && intent.getIntArrayExtra(EXTRA_CONFIDENCES) != null;
    }

    /** Null when the intent carries no result. */
    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) return null;
        int[] types = intent.getIntArrayExtra(EXTRA_TYPES);
        int[] confidences = intent.getIntArrayExtra(EXTRA_CONFIDENCES);
        List<DetectedActivity> activities = new ArrayList<>();
        for (int i = 0; i < Math.min(types.length, confidences.length); i++) {
            activities.add(new DetectedActivity(types[i], confidences[i]));
        }
        // Stable sort, so equal confidences keep the order they were sent in.
        Collections.sort(activities, (a, b) -> Integer.compare(b.getConfidence(), a.getConfidence()));
        return new ActivityRecognitionResult(activities);
    }

    /** All detected activities, most probable first. */
    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }

    /** The activity with the highest confidence, or null when the intent listed none. */
    public DetectedActivity getMostProbableActivity() {
        return probableActivities.isEmpty() ? null : probableActivities.get(0);
    }
}
