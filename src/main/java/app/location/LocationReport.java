/*
 * Turns one received location, plus optional tracking JSON, into string values tagged for Tasker
 * export, and keeps the newest report as a static instance. Creating a report logs it, marks
 * location monitoring active, requests the location config and broadcasts a location-reported
 * action. The monitor stores the current request name and accuracy as preference strings at start,
 * and this class reads them back. The accuracy string is a fused-location priority code that two
 * static tables turn into a label and a description. The distance is the sum of straight-line hops
 * between consecutive tracking points parsed from the JSON.
 */
package app.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.fenvolia.autolocation.util.TrackingData;
import com.fenvolia.common.GsonHolder;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.TaskerVariable;

import java.util.ArrayList;
import java.util.HashMap;

public class LocationReport {
    /**
     * Replaced on each create, and null until the first report.
     */
    private static LocationReport instance;
    private static HashMap accuracyDescriptions = new HashMap();
    private static HashMap powerLabels = new HashMap();
    private Context context;
    private Location location;
    /**
     * Snapshot of the stored accuracy taken at construction, so later changes to the preference do
     * not alter this report.
     */
    private String locationUpdateType;
    private TrackingData trackingData;
    private String trackingJson;

    private LocationReport(Context context, Location location, String trackingJson) {
        this.context = context;
        this.location = location;
        this.trackingJson = trackingJson;
        this.locationUpdateType = loadAccuracy(context);
        // describe runs inside the constructor after location is set; a null location logs an
        // empty description.
        LocationTrackingUtil.logLocation(context, String.format("New Location: %s;", new Object[]{describe()}));
        // Sets the listening flag to true on every report, whatever its prior value.
        LocationMonitor.saveListeningStatus(context, true);
        LocationTrackingUtil.requestLocationConfig(context);
        Util.sendBroadcast(context, "com.fenvolia.autolocation.ACTION_LOCATION_REPORTED");
    }

    private static void appendField(StringBuilder s, String prefix, String value) {
        Util.appendProperty(s, prefix, value, false);
    }

    public static String loadAccuracy(Context context) {
        return PreferenceStorage.getString2(context, "CurrentLocationRequestAccuracy");
    }

    public static String loadRequestName(Context context) {
        return PreferenceStorage.getString2(context, "CurrentLocationRequestName");
    }

    public static void saveAccuracy(Context context, String requestAccuracy) {
        PreferenceStorage.setString(context, "CurrentLocationRequestAccuracy", requestAccuracy);
    }

    public static void saveRequestName(Context context, String requestName) {
        PreferenceStorage.setString(context, "CurrentLocationRequestName", requestName);
    }

    public static LocationReport getInstance() {
        return instance;
    }

    public static String getAccuracyDescription(String accuracy) {
        // Text is parsed with PRIORITY_NO_POWER as the parseInt default argument. A number that is
        // not one of the four table keys yields null.
        return (String) accuracyDescriptions.get(Util.parseInt(accuracy, LocationRequest.PRIORITY_NO_POWER));
    }

    public static String getPowerLabel(String accuracy) {
        return (String) powerLabels.get(Util.parseInt(accuracy, LocationRequest.PRIORITY_NO_POWER));
    }

    static {
        accuracyDescriptions.put(Integer.valueOf(LocationRequest.PRIORITY_NO_POWER), "Only receive updates when other apps request them");
        accuracyDescriptions.put(Integer.valueOf(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY), "Updates with low battery consumption but not the most accurate");
        accuracyDescriptions.put(Integer.valueOf(LocationRequest.PRIORITY_HIGH_ACCURACY), "Updates are very accurate but consume more battery");
        accuracyDescriptions.put(Integer.valueOf(LocationRequest.PRIORITY_LOW_POWER), "City level accuracy is considered to be about 10km accuracy. Using this often consumes less power");
        powerLabels.put(Integer.valueOf(LocationRequest.PRIORITY_NO_POWER), "No Power");
        powerLabels.put(Integer.valueOf(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY), "Balanced");
        powerLabels.put(Integer.valueOf(LocationRequest.PRIORITY_HIGH_ACCURACY), "High Accuracy");
        powerLabels.put(Integer.valueOf(LocationRequest.PRIORITY_LOW_POWER), "Low Power");
    }

    public static void create(Context context, Location location, String trackingJson) {
        instance = new LocationReport(context, location, trackingJson);
    }

    @TaskerVariable(Label = "Accuracy")
    public String getAccuracy() {
        return Float.toString(this.location.getAccuracy());
    }

    @TaskerVariable(Label = "Altitude")
    public String getAltitude() {
        // Zero counts as absent and gives null; bearing and speed follow the same rule.
        if (this.location.getAltitude() != 0.0d) {
            return Double.toString(this.location.getAltitude());
        }
        return null;
    }

    @TaskerVariable(Label = "Bearing (High-Accuracy Only)")
    public String getBearing() {
        if (this.location.getBearing() != 0.0f) {
            return Float.toString(this.location.getBearing());
        }
        return null;
    }

    public String describe() {
        if (this.location != null) {
            StringBuilder s = new StringBuilder();
            // Getters that return null are still passed to appendField, so Util.appendProperty
            // decides how a missing value is written.
            appendField(s, "Provider", getProvider());
            appendField(s, "Accuracy", getAccuracy());
            appendField(s, "Altitude", getAltitude());
            appendField(s, "Bearing", getBearing());
            appendField(s, "Latitude", getLatitude());
            appendField(s, "Longitude", getLongitude());
            appendField(s, "Speed", getSpeed());
            appendField(s, "Time", getTime());
            return s.toString();
        }
        return "";
    }

    @TaskerVariable(Label = "Latitude")
    public String getLatitude() {
        return Double.toString(this.location.getLatitude());
    }

    @TaskerVariable(Label = "Update Type (High Accuracy, Balanced, Low Power,No Power)", Name = "updatetype")
    public String getLocationUpdateType() {
        return this.locationUpdateType;
    }

    @TaskerVariable(Label = "Longitude")
    public String getLongitude() {
        return Double.toString(this.location.getLongitude());
    }

    @TaskerVariable(Label = "Provider")
    public String getProvider() {
        return this.location.getProvider();
    }

    @TaskerVariable(Label = "Speed in meters/second over ground (High-Accuracy Only)")
    public String getSpeed() {
        if (this.location.getSpeed() != 0.0f) {
            return Float.toString(this.location.getSpeed());
        }
        return null;
    }

    @TaskerVariable(Label = "Time")
    public String getTime() {
        return Long.toString(this.location.getTime());
    }

    @TaskerVariable(Label = "Tracking Data")
    public String getTrackingData() {
        return this.trackingJson;
    }

    @TaskerVariable(HtmlLabel = "Total distance in tracking data", Label = "Distance")
    public String getTrackingDistance() {
        TrackingData data = loadTrackingData();
        // The number of segments is the number of points minus one: three points give two hops,
        // while zero or one point gives a distance of 0.0.
        int segments = data.getL().size() - 1;
        if (segments > 0) {
            // Sum of the straight distances in meters between consecutive points.
            float distance = 0.0f;
            float[] results = new float[1];
            for (int j = 0; j < segments; j++) {
                TrackingData.Point from = data.getL().get(j);
                TrackingData.Point to = data.getL().get(j + 1);
                // Points hold latitude in y and longitude in x, so y comes first, as
                // Location.distanceBetween takes latitude before longitude.
                Location.distanceBetween(from.y, from.x, to.y, to.x, results);
                // results[0] is the hop length in meters; for example, hops of 120 and 80 add up
                // to "200.0".
                distance += results[0];
            }
            return Float.toString(distance);
        }
        return Float.toString(0.0f);
    }

    /**
     * Re-parses the JSON on every call and overwrites the cached field. A null JSON gives an empty
     * point list, so the distance code sees zero points.
     */
    private synchronized TrackingData loadTrackingData() {
        if (this.trackingJson != null) {
            this.trackingData = GsonHolder.getGson().fromJson(getTrackingData(), TrackingData.class);
        } else {
            this.trackingData = new TrackingData();
            this.trackingData.setL(new ArrayList());
        }
        return this.trackingData;
    }
}
