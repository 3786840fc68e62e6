/*
 * Reports every stored geofence to Tasker as four index-aligned arrays: its name, its distance
 * from a given point, its status and its status description. performLookup wraps each
 * GeofenceRecord in a ReportEntry, sorts the entries with ReportEntry.createComparator, then
 * unpacks them, so position i in every array refers to the same geofence. Readiness depends only
 * on the hasLocation flag passed to the constructor, not on whether the coordinates parsed.
 */
package maps.places;

import android.content.Context;

import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.TaskerVariable;

import app.location.ReportEntry;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeofenceStatusLookup extends LocationLookup {
    Double latitude;
    Double longitude;

    String latitudeText;
    String longitudeText;
    private boolean hasLocation;

    @Override
    protected void performLookup() {
        AbstractCollection<GeofenceRecord> geofenceRecords = GeofenceDatabase.getInstance(context).getAllByName();
        List<ReportEntry> allGeofenceEntries = new ArrayList<>();
        for (GeofenceRecord current : geofenceRecords) {
            ReportEntry entry = new ReportEntry();
            entry.setLabel(current.getName());
            // The distance is computed only when both coordinates are present. Otherwise the
            // entry's score keeps whatever a new ReportEntry holds.
            if (latitude != null && longitude != null)
                entry.setScore(DistanceCalculator.distanceBetween(latitude, longitude, current.getLatitude(), current.getLongitude()));
            // The numeric status is carried as the rank and its description as the category. Both
            // are read back from those fields when the arrays are built below.
            entry.setRank(current.getStatus());
            entry.setCategory(current.getStatusDescription());
            allGeofenceEntries.add(entry);
        }
        // Sorting happens before the arrays are built, so all four arrays come out in the
        // comparator's order.
        Collections.sort(allGeofenceEntries, ReportEntry.createComparator());

        List<String> allGeofences = new ArrayList<String>();
        List<String> allDistances = new ArrayList<String>();
        List<String> allStatuses = new ArrayList<String>();
        List<String> allStatusDescriptions = new ArrayList<String>();

        for (ReportEntry current : allGeofenceEntries) {
            allGeofences.add(current.getLabel());
            // Distances are meters rounded to two decimals, so 1234.5678 becomes "1234.57".
            allDistances.add(DistanceCalculator.formatDistance(current.getScore()));
            allStatuses.add(Integer.toString(current.getRank()));
            allStatusDescriptions.add(current.getCategory());
        }
        setGeofences(allGeofences.toArray(new String[allGeofences.size()]));
        setDistances(allDistances.toArray(new String[allDistances.size()]));
        setStatuses(allStatuses.toArray(new String[allStatuses.size()]));
        setStatusDescriptions(allStatusDescriptions.toArray(new String[allStatusDescriptions.size()]));
    }

    @Override
    public boolean isReady() {
        // This relies on the caller's flag alone. With hasLocation true but null coordinates, the
        // lookup still runs and only the distances are skipped.
        return hasLocation;
    }

    @Override
    public boolean isValid() {
        return hasLocation;
    }

    private String[] distances;
    private String[] geofences;
    private String[] statusDescriptions;
    private String[] statuses;

    @TaskerVariable(Label = "Distances to Geofences", Multiple = true)
    public String[] getDistances() {
        return distances;
    }

    @TaskerVariable(Label = "Geofence Names", Multiple = true)
    public String[] getGeofences() {
        return geofences;
    }

    @TaskerVariable(Label = "Geofence Status Descriptions", Multiple = true, Name = "statusesdesc")
    public String[] getStatusDescriptions() {
        return statusDescriptions;
    }

    @TaskerVariable(Label = "Geofence Statuses", Multiple = true)
    public String[] getStatuses() {
        return statuses;
    }

    public void setDistances(String[] distances) {
        this.distances = distances;
    }

    public void setGeofences(String[] geofences) {
        this.geofences = geofences;
    }

    public void setStatusDescriptions(String[] statusDescriptions) {
        this.statusDescriptions = statusDescriptions;
    }

    public void setStatuses(String[] statuses) {
        this.statuses = statuses;
    }

    /**
     * Parses both texts with null as the fallback and keeps the raw texts alongside the parsed
     * values.
     */
    public GeofenceStatusLookup(Context context, boolean hasLocation, String latitude, String longitude) {
        this(context, hasLocation, Util.parseDouble(latitude, null), Util.parseDouble(longitude, null));
        this.latitudeText = latitude;
        this.longitudeText = longitude;
    }

    public GeofenceStatusLookup(Context context, boolean hasLocation, Double latitude, Double longitude) {
        super(context);
        this.hasLocation = hasLocation;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
