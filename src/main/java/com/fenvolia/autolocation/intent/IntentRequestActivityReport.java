/*
 * Tasker action that turns activity-recognition reporting on or off. fire runs
 * requestActivityReport on a background thread when called on the main thread, and inline
 * otherwise. requestActivityReport creates the ActivityReporting monitor, then starts monitoring
 * with this intent when isActive is true and stops it otherwise. The report interval is stored as
 * a string of seconds, with 30 as the default.
 */
package com.fenvolia.autolocation.intent;

import background.BackgroundRunner;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.activity.ActivityConfigRequestActivityReport;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResult;

import app.location.ActivityReporting;
import app.location.LocationMonitorBase;

public class IntentRequestActivityReport extends IntentRequestReportBase {

	public IntentRequestActivityReport(Context context, Intent intent) {
		super(context, intent);
		setExtraStringBlurb();
	}
	
	private void requestActivityReport(){
		// Uses showToasts from the base class, so the monitor's toasts follow the action's
		// setting.
		LocationMonitorBase reporter = ActivityReporting.create(context, showToasts);
		if (isActive()){
			reporter.startMonitoring(this);
		}
		else{
			reporter.stopMonitoring();
		}		
	}
	
	public String getReportInterval(){
		return getTaskerValue(R.string.key_activity_report_interval);
	}
	
	public int getReportIntervalSeconds(){
		// A missing or unparseable interval gives 30 seconds.
		return Util.parseInt(getReportInterval(),30);
	}
	
	public void setReportInterval(String reportInterval){
		setTaskerValue(R.string.key_activity_report_interval, reportInterval);
	}

	@Override
	protected void addKeysToList() {
		super.addKeysToList();
		addStringKey(R.string.key_activity_report_interval);
	}

	@Override
	public ActionFireResult fire() {
		Runnable runnable = () -> requestActivityReport();
		// Only main-thread calls go through BackgroundRunner. A caller already on a worker thread
		// runs the request inline, and fire returns only after it finishes.
		if (Util.isMainThread()) {
			BackgroundRunner.run(runnable);
		} else {
			runnable.run();
		}
		return new ActionFireResult(true);
	}

	@Override
	protected Class getConfigActivity() {
		return ActivityConfigRequestActivityReport.class;
	}

	@Override
	protected void appendDetails(StringBuilder builder) {
		appendIfNotNull(builder, "Report Interval", getReportInterval() + " seconds");
	}

	@Override
	public boolean isLocationAvailable() {
		return ActivityReporting.isListening(context);
	}

	/**
	 * Unlike the other two constructors, this one does not build the blurb.
	 */
	public IntentRequestActivityReport(Context context, String storedKey, boolean fromMainApp) {
		super(context, storedKey, fromMainApp);
	}

	public IntentRequestActivityReport(Context context) {
		super(context);
		setExtraStringBlurb();
	}

	@Override
	protected String getMonitorTypeName() {
		return "Activity";
	}

}
