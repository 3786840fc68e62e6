/*
 * Tasker action that starts geofence reporting when isActive is true and stops it otherwise. fire
 * always hands this to BackgroundRunner and returns success at once, whatever the outcome.
 * isLocationAvailable reports whether GeofenceReporting is listening.
 */
package com.fenvolia.autolocation.intent;

import background.BackgroundRunner;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autolocation.activity.ActivityConfigRequestGeofenceReport;
import com.fenvolia.common.tasker.ActionFireResult;

import app.location.GeofenceReporting;
import app.location.LocationMonitorBase;

public class IntentRequestGeofenceReport extends IntentRequestReportBase {

	public IntentRequestGeofenceReport(Context context, Intent intent) {
		super(context, intent);
	}

	private void requestGeofenceReport() {
		// In the active case startMonitoring is called through a GeofenceReporting cast, so create
		// must return that type.
		LocationMonitorBase reporter = GeofenceReporting.create(context, showToasts);
		if (isActive()) {
			((GeofenceReporting) reporter).startMonitoring(this);
		} else {
			reporter.stopMonitoring();
		}
	}

	@Override
	public ActionFireResult fire() {
		// Unlike the activity variant, this always goes through BackgroundRunner, even when called
		// off the main thread.
		BackgroundRunner.run(() -> requestGeofenceReport());
		return new ActionFireResult(true);
	}

	@Override
	protected Class getConfigActivity() {
		return ActivityConfigRequestGeofenceReport.class;
	}

	@Override
	public boolean isLocationAvailable() {
		return GeofenceReporting.isListening(context);
	}

	@Override
	protected String getMonitorTypeName() {
		return "Geofence";
	}

	public IntentRequestGeofenceReport(Context context, String storedKey, boolean fromMainApp) {
		super(context, storedKey, fromMainApp);
	}

	public IntentRequestGeofenceReport(Context context) {
		super(context);
	}

}
