/*
 * Wraps one activity-recognition result and exposes it as string values tagged for Tasker export.
 * The constructor walks the result's probable activities once. It fills three parallel arrays with
 * type codes, English names and confidences, all in the same order. The single-value getters
 * instead use the most probable activity, which is fetched lazily and cached. Two static tables
 * map activity type codes to English names and to string resource ids.
 */
package app.location;

import android.content.Context;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;
import com.fenvolia.autolocation.R;
import com.fenvolia.common.tasker.TaskerVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetectedActivities {
    /**
     * Keyed by Integer type code. A type missing from this table yields a null name, which the
     * constructor stores as is and getActivityDescription replaces with "None".
     */
    public static HashMap activityNames = new HashMap();
    /**
     * Parallel to activityNames, with the same eight keys, but holding string resource ids instead
     * of fixed English names.
     */
    public static HashMap activityStringIds = new HashMap();
    private String[] confidences;
    private String[] descriptions;
    private Context context;
    /**
     * Cache for mostProbableActivity; it stays null until the first lookup returns a non-null
     * activity.
     */
    DetectedActivity mostProbable = null;
    private ActivityRecognitionResult result;
    private String[] types;

    static {
        activityNames.put(Integer.valueOf(DetectedActivity.ON_BICYCLE), "On Bicycle");
        activityNames.put(Integer.valueOf(DetectedActivity.ON_FOOT), "On Foot");
        activityNames.put(Integer.valueOf(DetectedActivity.WALKING), "Walking");
        activityNames.put(Integer.valueOf(DetectedActivity.RUNNING), "Running");
        activityNames.put(Integer.valueOf(DetectedActivity.IN_VEHICLE), "In Vehicle");
        activityNames.put(Integer.valueOf(DetectedActivity.STILL), "Still");
        activityNames.put(Integer.valueOf(DetectedActivity.TILTING), "Tilting");
        activityNames.put(Integer.valueOf(DetectedActivity.UNKNOWN), "Unknown");
        activityStringIds.put(Integer.valueOf(DetectedActivity.ON_BICYCLE), R.string.activity_bicycle);
        activityStringIds.put(Integer.valueOf(DetectedActivity.ON_FOOT), R.string.activity_foot);
        activityStringIds.put(Integer.valueOf(DetectedActivity.WALKING), R.string.activity_walking);
        activityStringIds.put(Integer.valueOf(DetectedActivity.RUNNING), R.string.activity_running);
        activityStringIds.put(Integer.valueOf(DetectedActivity.IN_VEHICLE), R.string.activity_vehicle);
        activityStringIds.put(Integer.valueOf(DetectedActivity.STILL), R.string.activity_still);
        activityStringIds.put(Integer.valueOf(DetectedActivity.TILTING), R.string.activity_tilting);
        activityStringIds.put(Integer.valueOf(DetectedActivity.UNKNOWN), R.string.activity_unknown);
    }

    public DetectedActivities(Context context, ActivityRecognitionResult result) {
        this.result = result;
        this.context = context;
        List<String> typesList = new ArrayList<>();
        List<String> descriptionsList = new ArrayList<>();
        List<String> confidencesList = new ArrayList<>();
        // Index i of types, descriptions and confidences always describes the same activity, so
        // the three arrays stay aligned. An empty list gives three empty arrays.
        for (DetectedActivity activity : result.getProbableActivities()) {
            typesList.add(Integer.toString(activity.getType()));
            // An unmapped type code puts null into the descriptions array rather than a fallback
            // text.
            descriptionsList.add((String) activityNames.get(Integer.valueOf(activity.getType())));
            confidencesList.add(Integer.toString(activity.getConfidence()));
        }
        this.types = typesList.toArray(new String[typesList.size()]);
        this.descriptions = descriptionsList.toArray(new String[descriptionsList.size()]);
        this.confidences = confidencesList.toArray(new String[confidencesList.size()]);
    }

    /**
     * Reads the result only while the cache is null. If the result reports null, the cache stays
     * null and the next call asks the result again.
     */
    private DetectedActivity mostProbableActivity() {
        if (this.mostProbable == null) {
            this.mostProbable = getResult().getMostProbableActivity();
        }
        return this.mostProbable;
    }

    public ActivityRecognitionResult getResult() {
        return this.result;
    }

    @TaskerVariable(Label = "All detected Activities", Multiple = true, Name = "activities")
    public String[] getActivities() {
        return this.types;
    }

    @TaskerVariable(Label = "Activity", Name = "activity")
    public String getActivityCodeString() {
        // When there is no most probable activity, the whole variable is null rather than a code.
        if (mostProbableActivity() != null) {
            return Integer.toString(mostProbableActivity().getType());
        }
        return null;
    }

    @TaskerVariable(Label = "All detected Activity confidences", Multiple = true, Name = "activityconfidences")
    public String[] getActivityConfidences() {
        return this.confidences;
    }

    @TaskerVariable(Label = "Activity Description", Name = "activitydesc")
    public String getActivityDescription() {
        // The int type is autoboxed to Integer, so it matches the table's Integer keys. An
        // unmapped type becomes "None".
        String description = (String) activityNames.get(mostProbableActivity().getType());
        if (description == null) {
            description = "None";
        }
        return description;
    }

    @TaskerVariable(Label = "All detected Activity Descriptions", Multiple = true, Name = "activitydescs")
    public String[] getActivityDescs() {
        return this.descriptions;
    }

    @TaskerVariable(Label = "Confidence", Name = "activityconf")
    public String getConfidenceString() {
        // Confidence of the most probable activity as decimal text; for example, a confidence of
        // 75 gives "75".
        return Integer.valueOf(mostProbableActivity().getConfidence()).toString();
    }

    @Override
    public String toString() {
        // Gives, for example, "75 - Walking" for a walking activity at confidence 75.
        return getConfidenceString() + " - " + getActivityDescription();
    }
}
