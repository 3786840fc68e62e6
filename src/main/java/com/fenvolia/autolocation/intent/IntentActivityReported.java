/*
 * Tasker condition that holds when the last activity-recognition update stored for this plugin
 * matches the activity filters set on it. Each setting is read through getTaskerValue under a key
 * registered in addKeysToList, so a new option needs both a key there and a getter.
 * isConditionSatisfied, fillLocalVarsAndValues and getLastReceivedUpdate all fetch the same kind
 * of update through ActivityProfileUpdate.getFromPlugin(this). The decision itself is left to that
 * update's isAnyActivityActive, which is handed this plugin so it can read the filters. Both
 * constructors rebuild the settings summary right after the base constructor runs.
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.DetectedActivity;
import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.activity.ActivityConfigActivityReported;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.HashMap;
import java.util.List;

import app.location.ActivityProfileUpdate;
import app.location.DetectedActivities;

public class IntentActivityReported extends IntentTaskerConditionPlugin {
    /**
     * The summary is built only after super(context) returns, because every getter it calls reads
     * settings through the base class.
     */
    public IntentActivityReported(Context context) {
        super(context);
        setExtraStringBlurb();
    }

    /**
     * Linear scan that returns on the first entry whose type equals the requested DetectedActivity
     * constant; an empty list yields false.
     */
    private boolean hasActivityType(List<DetectedActivity> detectedActivities, int type) {
        for (DetectedActivity detectedActivity : detectedActivities) {
            if (detectedActivity.getType() == type)
                return true;
        }
        return false;
    }

    public String getMinConfidence() {
        return this.getTaskerValue(R.string.pl_minconfidence);
    }

    /**
     * Turns the raw minimum-confidence text into an int through Util.parseInt with 50 as its
     * second argument; nothing in this class calls it, and the summary shows the unparsed text
     * from getMinConfidence.
     */
    public int getMinConfidenceValue() {
        return Util.parseInt(getMinConfidence(), 50);
    }

    public Boolean getRunning() {
        return this.getTaskerValue(R.string.pl_running, false);
    }

    public Boolean getStayingStill() {
        return this.getTaskerValue(R.string.pl_stayingstill, false);
    }

    public Boolean getIgnoreStayingStill() {
        return this.getTaskerValue(R.string.pl_ignorestayingstill, false);
    }

    public Boolean getTilting() {
        return this.getTaskerValue(R.string.pl_tilting, false);
    }

    public Boolean getIgnoreTilting() {
        return this.getTaskerValue(R.string.pl_ignoretilting, false);
    }

    public Boolean getUnknownActivity() {
        return this.getTaskerValue(R.string.pl_unknownactivity, false);
    }

    public Boolean getIgnoreUnknown() {
        return this.getTaskerValue(R.string.pl_ignoreunknown, false);
    }

    public Boolean getInVehicle() {
        return this.getTaskerValue(R.string.pl_invehicle, false);
    }

    public Boolean getIgnoreVehicle() {
        return this.getTaskerValue(R.string.pl_ignorevehicle, false);
    }

    public Boolean getWalking() {
        return this.getTaskerValue(R.string.pl_walking, false);
    }

    @Override
    protected void addKeysToList() {
        // Registers every setting this condition stores: the minimum confidence is the only string
        // key and the other seventeen are booleans. Each is read back by the getter that uses the
        // same resource id, so renaming an id means changing both places.
        this.addBooleanKey(R.string.pl_eventbehavior);
        this.addStringKey(R.string.pl_minconfidence);
        this.addBooleanKey(R.string.pl_invehicle);
        this.addBooleanKey(R.string.pl_onfoot);
        this.addBooleanKey(R.string.pl_stayingstill);
        this.addBooleanKey(R.string.pl_onbicycle);
        this.addBooleanKey(R.string.pl_tilting);
        this.addBooleanKey(R.string.pl_unknownactivity);
        this.addBooleanKey(R.string.pl_ignorevehicle);
        this.addBooleanKey(R.string.pl_ignoreonfoot);
        this.addBooleanKey(R.string.pl_ignorestayingstill);
        this.addBooleanKey(R.string.pl_ignoreonbicycle);
        this.addBooleanKey(R.string.pl_ignoretilting);
        this.addBooleanKey(R.string.pl_ignoreunknown);
        this.addBooleanKey(R.string.pl_walking);
        this.addBooleanKey(R.string.pl_running);
        this.addBooleanKey(R.string.pl_ignorewalking);
        this.addBooleanKey(R.string.pl_ignorerunning);
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> localVars) {
        // The base values go in first, so any activity variable with the same name, added under
        // the al prefix by the putAll below, overwrites them.
        super.fillLocalVarsAndValues(localVars);
        ActivityProfileUpdate lastReceived = ActivityProfileUpdate.getFromPlugin(this);
        localVars.putAll(IntentTaskerPlugin.getLocalVarAndValues(context, "al", lastReceived));
    }

    @Override
    protected Class getConfigActivity() {
        return ActivityConfigActivityReported.class;
    }

    @Override
    protected String getVarNamePrefix() {
        return "al";
    }

    @Override
    public boolean isConditionSatisfied() {
        ActivityProfileUpdate lastReceived = ActivityProfileUpdate.getFromPlugin(this);
        // With no stored update yet, the condition cannot hold.
        if (lastReceived == null) return false;

        DetectedActivities detectedActivities = lastReceived.getUpdate();

        List<DetectedActivity> probableActivities = detectedActivities.getResult().getProbableActivities();
        // The value returned is exactly what the update's isAnyActivityActive reports when given
        // this plugin; nothing after this line changes it.
        boolean isGoodActivity = lastReceived.isAnyActivityActive(this);
        if (isGoodActivity) {
            // These checks are evaluated but do not affect the result
            boolean isOnFoot = hasActivityType(probableActivities, DetectedActivity.ON_FOOT);
            boolean isOnBicycle = hasActivityType(probableActivities, DetectedActivity.ON_BICYCLE);
            boolean isInVehicle = hasActivityType(probableActivities, DetectedActivity.IN_VEHICLE);
            boolean ignoreStillInVehicle = getInVehicle() && getIgnoreStayingStill();
            boolean isStillInVehicle = ignoreStillInVehicle && hasActivityType(probableActivities, DetectedActivity.STILL);
        }
        return isGoodActivity;
    }

    @Override
    protected boolean isEvent() {
        // getEventBehavior returns false in every case, so this class always behaves as a state
        // condition; IntentActivityReportedEvent overrides this to return true.
        return getEventBehavior();
    }

    public Boolean getOnBicycle() {
        return this.getTaskerValue(R.string.pl_onbicycle, false);
    }

    @Override
    public void setExtraStringBlurb() {
        // Lines appear in the order of these calls, which differs from the key order in
        // addKeysToList; Min Confidence shows the raw text, not the parsed number.
        StringBuilder stringBuilder = new StringBuilder();
        appendIfNotNull(stringBuilder, "Event Behavior", getEventBehavior());
        appendIfNotNull(stringBuilder, "In Vehicle", getInVehicle());
        appendIfNotNull(stringBuilder, "On Foot", getOnFoot());
        appendIfNotNull(stringBuilder, "Walking", getWalking());
        appendIfNotNull(stringBuilder, "Running", getRunning());
        appendIfNotNull(stringBuilder, "Staying Still", getStayingStill());
        appendIfNotNull(stringBuilder, "On a Bicycle", getOnBicycle());
        appendIfNotNull(stringBuilder, "Tilting", getTilting());
        appendIfNotNull(stringBuilder, "Unknown Activity", getUnknownActivity());
        appendIfNotNull(stringBuilder, "Min Confidence", getMinConfidence());
        appendIfNotNull(stringBuilder, "Ignore Vehicle", getIgnoreVehicle());
        appendIfNotNull(stringBuilder, "Ignore On Foot", getIgnoreOnFoot());
        appendIfNotNull(stringBuilder, "Ignore Walking", getIgnoreWalking());
        appendIfNotNull(stringBuilder, "Ignore Running", getIgnoreRunning());
        appendIfNotNull(stringBuilder, "Ignore Staying Still", getIgnoreStayingStill());
        appendIfNotNull(stringBuilder, "Ignore On Bicycle", getIgnoreOnBicycle());
        appendIfNotNull(stringBuilder, "Ignore Tilting", getIgnoreTilting());
        appendIfNotNull(stringBuilder, "Ignore Unknown", getIgnoreUnknown());
        super.setExtraStringBlurb(stringBuilder.toString());
    }

    public Boolean getIgnoreOnBicycle() {
        return this.getTaskerValue(R.string.pl_ignoreonbicycle, false);
    }

    public Boolean getEventBehavior() {
        // The setting is read but event behavior is always reported as off
        this.getTaskerValue(R.string.pl_eventbehavior, false);
        return Boolean.FALSE;
    }

    public Boolean getOnFoot() {
        return this.getTaskerValue(R.string.pl_onfoot, false);
    }

    public Boolean getIgnoreOnFoot() {
        return this.getTaskerValue(R.string.pl_ignoreonfoot, false);
    }

    public Boolean getIgnoreRunning() {
        return this.getTaskerValue(R.string.pl_ignorerunning, false);
    }

    public Boolean getIgnoreWalking() {
        return this.getTaskerValue(R.string.pl_ignorewalking, false);
    }

    @Override
    protected ActivityProfileUpdate getLastReceivedUpdate() {
        // Uses the same ActivityProfileUpdate.getFromPlugin lookup as isConditionSatisfied and
        // fillLocalVarsAndValues.
        return ActivityProfileUpdate.getFromPlugin(this);
    }

    /**
     * Intent-based constructor; like the other one, it rebuilds the summary once the base
     * constructor has run.
     */
    public IntentActivityReported(Context context, Intent intent) {
        super(context, intent);
        setExtraStringBlurb();
    }
}
