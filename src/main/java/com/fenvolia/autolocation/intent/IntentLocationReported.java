/*
 * Tasker condition that reacts to a location report. It holds whenever LocationReport has an
 * instance and, if a report name is set, that name equals the request name saved through
 * LocationReport. isEvent always returns true. fillLocalVarsAndValues exports the report's values
 * under the al prefix, plus the saved request name.
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.activity.ActivityConfigLocationReported;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.HashMap;

import app.location.LocationReport;

public class IntentLocationReported extends IntentTaskerConditionPlugin {
    public IntentLocationReported(Context context) {
        super(context);
        setExtraStringBlurb();
    }

    @Override
    protected void addKeysToList() {
        // Unlike the other plugins, this one registers the base keys first and adds only the
        // report name.
        super.addKeysToList();
        addStringKey(R.string.pl_reportname);
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> localVars) {
        super.fillLocalVarsAndValues(localVars);
        LocationReport lastLocationReport = LocationReport.getInstance();
        localVars.putAll(IntentTaskerPlugin.getLocalVarAndValues(context, "al", lastLocationReport));
        // Added after the report values, so this alreportname entry wins over any entry of the
        // same name from them.
        localVars.put("alreportname", LocationReport.loadRequestName(context));
    }

    @Override
    protected Class getConfigActivity() {
        return ActivityConfigLocationReported.class;
    }

    @Override
    public boolean isConditionSatisfied() {
        String reportName = getReportName();
        String reportNameSaved = LocationReport.loadRequestName(context);
        if (LocationReport.getInstance() == null)
            return false;
        // An empty or missing configured name accepts any report; otherwise a configured "home"
        // with a saved "work" gives false. The saved name is loaded even when the method returns
        // early.
        if (reportName == null || reportName.equals(""))
            return true;
        return reportName.equals(reportNameSaved);
    }

    public String getReportName() {
        return this.getTaskerValue(R.string.pl_reportname);
    }

    @Override
    public void setExtraStringBlurb() {
        StringBuilder stringBuilder = new StringBuilder();
        String reportName = getReportName();
        if (reportName == null || reportName.equals("")) {
            stringBuilder.append("No Report Name Specified");
        } else {
            appendIfNotNull(stringBuilder, "Location Report Name", reportName);
        }
        super.setExtraStringBlurb(stringBuilder.toString());
    }

    public IntentLocationReported(Context context, Intent intent) {
        super(context, intent);
        setExtraStringBlurb();
    }

    @Override
    protected boolean isEvent() {
        return true;
    }
}
