/*
 * Serves as the base for Tasker actions that start, stop or toggle a monitor. The requested state
 * is a code stored under inputMonitoringState: "0" stops, "1" starts and "2" toggles. A missing
 * code counts as "0" and any other code also stops. isActive() turns the code into a yes/no, and
 * for a toggle it asks the subclass's isLocationAvailable(). The blurb puts a state line before
 * the subclass's details. Two flags also travel with the request: whether it came from the main
 * app, and whether toasts are shown.
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autolocation.R;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;

public abstract class IntentRequestReportBase extends IntentTaskerActionPlugin {
    protected boolean showToasts = false;
    /**
     * Unknown codes read as "Stopping", which matches isActive() returning false for them.
     */
    private String getStateDescription() {
        String stateCode = getStateCode();
        if (stateCode.equals("0")) {
            return "Stopping";
        } else if (stateCode.equals("1")) {
            return "Starting";
        } else if (stateCode.equals("2")) {
            return "Toggling";
        } else {
            return "Stopping";
        }
    }

    private String getStateCode() {
        String result = getTaskerValue(R.id.inputMonitoringState);
        // A missing value becomes "0", so callers can compare with equals without a null check.
        if (result == null) return "0";
        return result;
    }


    public boolean isFromMainApp() {
        return getTaskerValue("EXTRA_FROM_MAIN_APP", false);
    }

    public void setFromMainApp(boolean fromMainApp) {
        setTaskerValue("EXTRA_FROM_MAIN_APP", fromMainApp);
    }

    @Override
    public void setExtraStringBlurb() {
        StringBuilder sb = new StringBuilder();
        // For example, code "1" with a "Location" monitor gives "Starting Location Monitor",
        // followed by whatever appendDetails adds.
        sb.append(getStateDescription() + " " + getMonitorTypeName() + " Monitor");
        appendDetails(sb);
        super.setExtraStringBlurb(sb.toString());
    }

    @Override
    protected void addKeysToList() {
        addStringKey(R.id.inputMonitoringState);

    }

    public Boolean isActive() {
        String stateCode = getStateCode();
        if (stateCode.equals("0")) {
            return false;
        } else if (stateCode.equals("1")) {
            return true;
        } else if (stateCode.equals("2")){
            // A toggle starts only when nothing is listening: with isLocationAvailable() true this
            // returns false, and the caller stops the monitor.
            return !isLocationAvailable();
        } else {
            return false;
        }
    }

    protected void appendDetails(StringBuilder sb) {
    }

    public IntentRequestReportBase(Context context) {
        super(context);
    }

    public IntentRequestReportBase(Context context, String storedKey, boolean fromMainApp) {
        super(context, storedKey);
        // The fromMainApp argument is stored as EXTRA_FROM_MAIN_APP. The showToasts field keeps its
        // false value.
        this.setFromMainApp(fromMainApp);
    }

    public IntentRequestReportBase(Context context, Intent i) {
        super(context, i);
        // The flag comes from the Locale plugin bundle extra and is false when that bundle is
        // absent.
        setFromMainApp(i.hasExtra("com.twofortyfouram.locale.intent.extra.BUNDLE") && i.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE").getBoolean("EXTRA_FROM_MAIN_APP"));
        // showToasts is changed only when the intent carries the extra, so otherwise it stays
        // false.
        if (i.hasExtra("showtoasts")) {
            this.showToasts = i.getBooleanExtra("showtoasts", false);
        }
    }

    abstract public boolean isLocationAvailable();

    public void setStateCode(String stateCode) {
        setTaskerValue(R.id.inputMonitoringState, stateCode);
    }

    @Override
    public String toString() {
        // Holds only the detail lines, without the state line that the blurb starts with.
        StringBuilder sb = new StringBuilder();
        appendDetails(sb);
        return sb.toString();
    }

    protected abstract String getMonitorTypeName();
}
