package tracking;

import android.content.Context;
import android.util.Log;

/**
 * Records what features are used: one event per use, category and action, in the app's log output.
 */
public final class UsageTracker {
    private UsageTracker() {
    }

    public static void trackEvent(Context context, String category, String action) {
        Log.i("UsageTracker", category + ": " + action);
    }
}
