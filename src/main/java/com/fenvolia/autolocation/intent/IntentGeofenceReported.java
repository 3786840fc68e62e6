/*
 * Tasker condition that holds when a stored geofence matches the configured geofence and the
 * desired status. isConditionSatisfied resolves a display name through getGeofenceName, then walks
 * every record from GeofenceDatabase.getAllByName through matchesGeofence. For each record,
 * matchesGeofence checks the status with matchesTransition and then either the manual name or the
 * stored id. A matching geofence is kept in matchedGeofence, which getLastReceivedUpdate wraps, so
 * that update only means something after a check has matched. Status values are the strings "1",
 * "2" and "3", shown as Inside, Outside and Any.
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.activity.ActivityConfigGeofenceReported;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceList;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;

import app.location.GeofenceUpdate;
import app.location.LocationTrackingUtil;

public class IntentGeofenceReported extends IntentTaskerConditionPlugin {
    /**
     * Display name looked up in the database for the selected id. It is cached so later
     * getGeofenceName calls skip the lookup, and it stays null, so the lookup is tried again, when
     * the id has no record.
     */
    private String resolvedName = null;
    /**
     * Set by matchesGeofence on each match; when several records match, the last one in database
     * order is the one kept.
     */
    private GeofenceRecord matchedGeofence;

    public IntentGeofenceReported(Context context) {
        super(context);
    }

    public IntentGeofenceReported(Context context, Intent intent) {
        super(context, intent);
    }

    private void setMatchedId(String id) {
    }

    public String getStatusLabel() {
        // getStatus falls back to a default, so any value other than "1" or "2", "3" included, is
        // labelled Any.
        String status = getStatus();
        if (status != null) {
            if (status.equals("1")) {
                return "Inside";
            } else if (status.equals("2")) {
                return "Outside";
            } else {
                return "Any";
            }
        } else {
            return null;
        }
    }

    public boolean hasManualName() {
        String manualName = getManualName();
        // An empty manual name counts as none, so the list selection is used instead.
        return manualName != null && !manualName.equals("");
    }

    /**
     * A true value passed in stays true, so a match from an earlier geofence is kept. A manual
     * name is checked against the display name through Util.textMatches, optionally as a regex.
     * Otherwise the record id must equal the list selection, which holds a geofence id.
     */
    public boolean matchesGeofence(boolean matches, String name, boolean hasManualName, GeofenceRecord geofence) {
        boolean matchesTransition = matchesTransition(geofence);
        LocationTrackingUtil.alertGeofence(context, name + " matchesTransition: " + matchesTransition);
        if (hasManualName) {
            if (matchesTransition) {
                if (Util.textMatches(context, geofence.getName(), name, "OAkDSOI(=$(=JE", false, true, getUseRegex())) {
                    matchedGeofence = geofence;
                    setMatchedId(geofence.getId());
                    matches = true;
                }
            }
            LocationTrackingUtil.alertGeofence(context, name + " matches manual name: " + matches);
        } else {
            // Without a manual name, getNameForMatch returns the pl_name selection, which is
            // compared with the record id, not with its display name.
            if (matchesTransition && geofence.getId().equals(getNameForMatch())) {
                matchedGeofence = geofence;
                setMatchedId(geofence.getId());
                matches = true;
            }
            LocationTrackingUtil.alertGeofence(context, name + " matches name: " + matches);
        }
        return matches;
    }

    public boolean matchesTransition(GeofenceRecord geofence) {
        if (!isAnyStatus()) {
            int statusGeofence = geofence.getStatus();
            String statusDesired = getStatus();
            // The record's integer status is turned into text before comparing: status 2 against a
            // desired "1" compares "2" with "1" and fails.
            return Integer.toString(statusGeofence).equals(statusDesired);
        } else {
            return true;
        }
    }

    @Override
    protected void addKeysToList() {
        // pl_name holds the geofence picked from the list, as an id; pl_name2 holds a typed name
        // that takes precedence over it.
        this.addBooleanKey(R.string.pl_eventbehavior);
        this.addStringKey(R.string.pl_name);
        this.addStringKey(R.string.pl_status);
        this.addStringKey(R.string.pl_name2);
        this.addBooleanKey(R.string.pl_useregex);
    }

    @Override
    protected Class getConfigActivity() {
        return ActivityConfigGeofenceReported.class;
    }

    @Override
    protected String getVarNamePrefix() {
        return "al";
    }

    @Override
    public boolean isConditionSatisfied() {
        String name = getGeofenceName();
        LocationTrackingUtil.alertGeofence(context, "Checking state with name " + name);
        // A null name means there is no manual name and the selected id has no database record, so
        // nothing can match.
        if (name != null) {
            GeofenceList geofences = new GeofenceList(GeofenceDatabase.getInstance(context).getAllByName());
            boolean matches = false;
            boolean hasManualName = hasManualName();
            // The running result is passed back in, so a true from one record survives later
            // records that don't match. The loop never stops early, so every record is logged and
            // can update matchedGeofence. An empty database gives false.
            for (GeofenceRecord geofence : geofences) {
                matches = matchesGeofence(matches, name, hasManualName, geofence);
            }
            return matches;
        } else {
            LocationTrackingUtil.alertGeofence(context, "No name so no match");
            return false;
        }
    }

    @Override
    protected boolean isEvent() {
        return getEventBehavior();
    }

    public boolean isAnyStatus() {
        // The value "3" means any status, which lets matchesTransition skip the comparison.
        return getStatus().equals("3");
    }

    protected String getDefaultStatus() {
        // With no stored status the default is "1" (Inside); the event subclass uses "3" instead.
        return "1";
    }

    @Override
    public void setExtraStringBlurb() {
        StringBuilder stringBuilder = new StringBuilder();
        appendIfNotNull(stringBuilder, "Event Behavior", getEventBehavior());
        appendIfNotNull(stringBuilder, "Geofence Name", getGeofenceName());
        appendIfNotNull(stringBuilder, "Use Regex", getUseRegex());
        appendIfNotNull(stringBuilder, "Status", getStatusLabel());
        super.setExtraStringBlurb(stringBuilder.toString());
    }

    public Boolean getEventBehavior() {
        return this.getTaskerValue(R.string.pl_eventbehavior, false);
    }

    public String getManualName() {
        return this.getTaskerValue(R.string.pl_name2);
    }

    public Boolean getUseRegex() {
        return this.getTaskerValue(R.string.pl_useregex, false);
    }

    public String getNameForMatch() {
        String nameFromList = getTaskerValue(R.string.pl_name);
        return hasManualName() ? getManualName() : nameFromList;
    }

    @Override
    protected GeofenceUpdate getLastReceivedUpdate() {
        // matchedGeofence stays null until a check has matched, so before then this wraps null.
        return new GeofenceUpdate(context, matchedGeofence);
    }

    public String getGeofenceName() {
        if (hasManualName()) {
            return getManualName();
        } else {
            // Resolves only when nothing is cached yet and a selection exists.
            if (resolvedName == null && getNameForMatch() != null) {
                String nameForMatch = getNameForMatch();
                GeofenceRecord geofence = (GeofenceRecord) GeofenceDatabase.getInstance(context).getItem(nameForMatch);
                if (geofence != null) resolvedName = geofence.getName();
            }
            return resolvedName;
        }
    }

    public String getStatus() {
        String status = this.getTaskerValue(R.string.pl_status);
        return status == null ? getDefaultStatus() : status;
    }
}
