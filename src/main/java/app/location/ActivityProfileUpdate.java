/*
 * Keeps the latest batch of detected activities as the last received update and decides, for each
 * condition plugin instance, whether its activity profile is active. The constructor logs every
 * probable activity whose type is enabled in preferences, then calls RequestQuerySetOk for
 * ActivityConfigActivityReported. update() stores a new batch through the shared static factory
 * and posts a ProfileChangedEvent, and getFromPlugin() reads the stored update back.
 * isAnyActivityActive() runs evaluateActivity() over the probable activities. evaluateActivity()
 * reads and rewrites one boolean per plugin instance, so the previous result decides whether a
 * change alert fires.
 */
package app.location;

import android.content.Context;

import com.google.android.gms.location.DetectedActivity;
import com.fenvolia.autolocation.activity.ActivityConfigActivityReported;
import com.fenvolia.autolocation.activity.ActivityConfigActivityReportedEvent;
import com.fenvolia.autolocation.intent.IntentActivityReported;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common8.LastReceivedUpdate;

import org.greenrobot.eventbus.EventBus;

import events.ProfileChangedEvent;

public class ActivityProfileUpdate extends LastReceivedUpdate<DetectedActivities> {
    /**
     * Prefix of the per-instance preference key, which getKey() completes with the plugin instance
     * ID.
     */
    private static String profileStatusKey = "lastprofilestatus";
    boolean activeOnly;
    /**
     * One factory is shared by every instance, so update() and getFromPlugin() work on the same
     * stored update.
     */
    private static ActivityProfileUpdateFactory factory = new ActivityProfileUpdateFactory();

    public ActivityProfileUpdate(Context context, DetectedActivities update, boolean userAction) {
        super(context, update, userAction);
        // When true, evaluateActivity() treats a matching activity as active whatever its
        // confidence.
        activeOnly = LocationTrackingUtil.hasLicense(context);
        // Only activity types enabled in preferences are logged. Each line pairs that activity's
        // confidence with the description of the whole update, not of the single activity.
        for (DetectedActivity activity : update.getResult().getProbableActivities())
            if (isActivityEnabled(activity))
                LocationTrackingUtil.logActivity(context, String.format("Confidence: %s; Activity Reported: %s;", activity.getConfidence(), this.getDescription()));
        IntentTaskerPlugin.RequestQuerySetOk(context, ActivityConfigActivityReported.class);
    }

    public static ActivityProfileUpdate getFromPlugin(IntentTaskerConditionPlugin plugin) {
        return factory.getLastUpdate(plugin);
    }

    public static void update(Context context, DetectedActivities update) {
        factory.setLastUpdate(context, update);
        EventBus.getDefault().post(new ProfileChangedEvent());
    }

    /**
     * Works in two passes over the same flags. First, if the report ignores the current type, the
     * stored state is returned untouched and nothing is written. Otherwise the type must be one
     * the report selects, and it counts as active only if activeOnly is set or the confidence
     * meets the minimum. Example: WALKING at confidence 60, walking selected, minimum 75 and
     * activeOnly false gives inactive; if the stored value was true, an "inactive" alert fires.
     */
    public boolean evaluateActivity(IntentActivityReported report, DetectedActivity activity) {
        int currentType = activity.getType();
        int confidence = activity.getConfidence();
        // Read before any decision, so the ignore branch can return it unchanged and the final
        // step can detect a change.
        boolean wasActive = PreferenceStorage.getBoolean(context, getKey(report));
        boolean isUnknown = currentType == DetectedActivity.UNKNOWN;

        if (isUnknown) {
            isUnknown = isUnknown && report.getIgnoreUnknown();
        }

        boolean isBicycle = currentType == DetectedActivity.ON_BICYCLE;
        if (isBicycle) {
            isBicycle = isBicycle && report.getIgnoreOnBicycle();
        }

        boolean isFoot = currentType == DetectedActivity.ON_FOOT;
        if (isFoot) {
            isFoot = isFoot && report.getIgnoreOnFoot();
        }

        boolean isWalking = currentType == DetectedActivity.WALKING;
        if (isWalking)
            isWalking = isWalking && report.getIgnoreWalking();

        boolean isRunning = currentType == DetectedActivity.RUNNING;
        if (isRunning)
            isRunning = isRunning && report.getIgnoreRunning();

        boolean isStill = currentType == DetectedActivity.STILL;
        if (isStill)
            isStill = isStill && report.getIgnoreStayingStill();

        boolean isVehicle = currentType == DetectedActivity.IN_VEHICLE;
        if (isVehicle)
            isVehicle = isVehicle && report.getIgnoreVehicle();

        boolean isTilting = currentType == DetectedActivity.TILTING;
        if (isTilting)
            isTilting = isTilting && report.getIgnoreTilting();

        // an ignored activity leaves the stored profile state unchanged
        if (isUnknown || isBicycle || isFoot || isWalking || isRunning || isStill || isTilting || isVehicle) {
            LocationTrackingUtil.alertActivity(context, "Ignoring activity " + this.getDescription());
            return wasActive;
        }

        // Second pass: each flag is true only if the report selects that type and the current
        // activity has it, so at most one flag can be true.
        isUnknown = report.getUnknownActivity();
        if (isUnknown)
            isUnknown = isUnknown && currentType == DetectedActivity.UNKNOWN;

        isBicycle = report.getOnBicycle();
        if (isBicycle)
            isBicycle = isBicycle && currentType == DetectedActivity.ON_BICYCLE;

        isFoot = report.getOnFoot();
        if (isFoot)
            isFoot = isFoot && currentType == DetectedActivity.ON_FOOT;

        isWalking = report.getWalking();
        if (isWalking)
            isWalking = isWalking && currentType == DetectedActivity.WALKING;

        isRunning = report.getRunning();
        if (isRunning)
            isRunning = isRunning && currentType == DetectedActivity.RUNNING;

        isStill = report.getStayingStill();
        if (isStill)
            isStill = isStill && currentType == DetectedActivity.STILL;

        isVehicle = report.getInVehicle();
        if (isVehicle)
            isVehicle = isVehicle && currentType == DetectedActivity.IN_VEHICLE;

        isTilting = report.getTilting();
        if (isTilting)
            isTilting = isTilting && currentType == DetectedActivity.TILTING;

        // The comparison is inclusive: with a minimum of 75, a confidence of exactly 75 succeeds.
        boolean success = confidence >= report.getMinConfidenceValue();

        boolean actionable = isUnknown || isBicycle || isFoot || isWalking || isRunning || isStill || isVehicle || isTilting;
        boolean isActiveNew = actionable && (activeOnly || success);

        // Written on every non-ignored evaluation, even when unchanged, so the key always holds
        // the latest outcome.
        PreferenceStorage.setBoolean(context, getKey(report), isActiveNew);

        if (wasActive != isActiveNew) {
            if (isActiveNew) {
                LocationTrackingUtil.alertActivity(context,  "Profile changed to active with Activity " + this.getDescription());
            } else {
                LocationTrackingUtil.alertActivity(context,  "Profile changed to inactive with Activity " + this.getDescription());
            }
        }

        return isActiveNew;
    }

    public String getDescription() {
        return getUpdate().getActivityDescription();
    }

    /**
     * Keyed by plugin instance ID so that separate conditions keep separate active states.
     */
    private String getKey(IntentActivityReported report) {
        return profileStatusKey + report.getPluginInstanceID();
    }

    /**
     * Maps the type to a string resource ID through DetectedActivities.activityStringIds and reads
     * the preference stored for that resource. A type with no mapping is never enabled.
     */
    public boolean isActivityEnabled(DetectedActivity currentActivity) {
        int activityType = currentActivity.getType();
        Integer activityStringID = (Integer) DetectedActivities.activityStringIds.get(activityType);
        if (activityStringID != null) {
            return PreferenceStorage.getBooleanForResource(context, activityStringID);
        }
        return false;
    }

    /**
     * With no probable activities, the loop does not run, false is returned and nothing is stored.
     */
    public boolean isAnyActivityActive(IntentActivityReported report) {
        boolean isActivityActive = false;
        for (DetectedActivity activity : getUpdate().getResult().getProbableActivities()) {
            // Stops at the first active activity: each evaluation stores its result under the
            // same key, so the stored state is the returned one and alerts fire on real changes.
            isActivityActive = isActivityActive || this.evaluateActivity(report, activity);
        }

        return isActivityActive;
    }

    /**
     * Log text passed to insertLog is discarded for activity updates.
     */
    @Override
    protected void insertLog(String log) {
    }

    @Override
    protected Class getActivityConfigClass() {
        return ActivityConfigActivityReportedEvent.class;
    }
}
