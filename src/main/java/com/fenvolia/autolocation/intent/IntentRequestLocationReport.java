/*
 * Implements a Tasker action that starts, stops or toggles location monitoring, with every setting
 * kept as a Tasker value under a resource id. String settings are parsed into numbers with
 * fallbacks, and createLocationRequest combines them into a Play services LocationRequest. fire()
 * asks the base class isActive() for the start/stop decision, then starts or stops the monitor
 * built by LocationMonitor. When stopping with "retrieve first location" set, it creates a report
 * from the last known location. appendDetails supplies the lines that the base class puts into the
 * Tasker blurb and into toString().
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.activity.ActivityConfigRequestLocationReport;
import com.fenvolia.autolocation.service.ServiceLongRunningTaskerActionAutoLocation;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.SyncActionRequest;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.ArrayList;

import app.location.BalancedLocationRequest;
import app.location.LocationMonitor;
import app.location.LocationMonitorBase;
import app.location.LocationReport;

public class IntentRequestLocationReport extends IntentRequestReportBase {


	/**
	 * The blurb is built as soon as the plugin is constructed, from the state code and the detail
	 * lines appendDetails produces at that moment.
	 */
	public IntentRequestLocationReport(Context context) {
		super(context);
		setExtraStringBlurb();
	}

	public String getExpirationTime() {
		return getTaskerValue(R.id.inputLocationRequestExpirationSeconds);
	}

	/**
	 * Falls back to null when no expiration is stored, and createLocationRequest then sets no
	 * expiration duration.
	 */
	public Integer getExpirationSeconds() {
		return Util.parseInt(getExpirationTime(), null);
	}

	public String getInterval() {
		return getTaskerValue(R.id.inputLocationRequestInterval);
	}

	/**
	 * Falls back to 60 seconds, the same value fillDefaultValues registers as the default for this
	 * key.
	 */
	public int getIntervalSeconds() {
		return Util.parseInt(getInterval(), 60);
	}

	/**
	 * Seconds are turned into milliseconds here. With interval "30" and expiration "120", the
	 * request gets a 30000 ms interval and fastest interval and a 120000 ms expiration; the update
	 * count is applied only when it is above zero. Priority falls back to PRIORITY_NO_POWER and
	 * smallest displacement to 0 meters.
	 */
	public LocationRequest createLocationRequest() {
		Integer expirationSeconds = getExpirationSeconds();
		int intervalSeconds = getIntervalSeconds();
		// This is int arithmetic, so an interval above 2147483 seconds wraps around when
		// multiplied by 1000.
		int interval = intervalSeconds * 1000;

		Integer updateCount = getUpdateCount();
		Integer priority = getPriority();

		LocationRequest locationRequest = LocationRequest.create();
		if (expirationSeconds != null) locationRequest.setExpirationDuration(expirationSeconds * 1000);
		locationRequest.setInterval(interval);
		if (updateCount != null && updateCount > 0) locationRequest.setNumUpdates(updateCount);
		if (priority != null) locationRequest.setPriority(priority);
		locationRequest.setSmallestDisplacement(getSmallestDisplacementMeters());
		// With the fastest interval equal to the interval, Play services sends updates no faster
		// than the chosen interval, even when other requests ask for quicker ones.
		locationRequest.setFastestInterval(interval);
		return locationRequest;
	}

	public String getReportName()
	{
		return getTaskerValue(R.string.inputLocationRequestName);
	}

	public String getNumberOfUpdates() {
		return getTaskerValue(R.id.inputLocationRequestNumberOfUpdates);
	}

	public Integer getUpdateCount() {
		return Util.parseInt(getNumberOfUpdates(), null);
	}

	public String getUpdateTypeValue() {
		return getTaskerValue(R.id.inputLocationRequestPriority);
	}

	public Integer getPriority() {
		return Util.parseInt(getUpdateTypeValue(), LocationRequest.PRIORITY_NO_POWER);
	}

	/**
	 * The label comes from the raw stored priority string, not from the parsed Integer, so an
	 * unset value does not show the PRIORITY_NO_POWER fallback.
	 */
	public String getUpdateTypeName() {
		return LocationReport.getPowerLabel(getUpdateTypeValue());
	}

	public Boolean getRetrieveFirstLocation() {
		return getTaskerValue(R.id.inputRetrieveFirstLocation, false);
	}

	public String getSmallestDisplacement() {
		return getTaskerValue(R.id.inputSmallestDisplacement);
	}

	public int getSmallestDisplacementMeters() {
		return Util.parseInt(getSmallestDisplacement(), 0);
	}

	@Override
	protected void addKeysToList() {
		// The base class registers the monitoring-state key first, and these keys are added after
		// it.
		super.addKeysToList();

		addBooleanKey(R.id.inputRetrieveFirstLocation);
		addStringKey(R.id.inputLocationRequestExpirationSeconds);
		addStringKey(R.id.inputLocationRequestInterval);
		addStringKey(R.id.inputLocationRequestNumberOfUpdates);
		addStringKey(R.id.inputLocationRequestPriority);
		addStringKey(R.id.inputSmallestDisplacement);
		addStringKey(R.string.inputLocationRequestName);
	}

	@Override
	protected void fillDefaultValues(ArrayList defaultValues) {
		super.fillDefaultValues(defaultValues);
		defaultValues.add(new IntentTaskerPlugin.DefaultValue(context.getString(R.id.inputLocationRequestInterval), "60"));
	}

	@Override
	public ActionFireResult fire() {
		// Both branches use this monitor: it is started with this plugin instance or stopped, and
		// it is created with the toast flag taken from the intent.
		LocationMonitorBase monitoring = LocationMonitor.createMonitor(context, showToasts);
		Boolean retrieveFirstLocation = getRetrieveFirstLocation();
		// isActive() resolves a toggle through isLocationAvailable(), which reads the saved
		// listening status.
		if (isActive()) {
			monitoring.startMonitoring(this);
			if (retrieveFirstLocation)
			{
				// Starting with "retrieve first location" set also fetches the sync bundle for the
				// location-reported action. The result is the same TRUE as in the plain start
				// path.
				SyncActionRequest.fetchSyncActionBundle(context, "com.fenvolia.autolocation.ACTION_LOCATION_REPORTED");
				return new ActionFireResult(Boolean.TRUE);
			}
			return new ActionFireResult(Boolean.TRUE);
		} else {
			monitoring.stopMonitoring();
			if(retrieveFirstLocation) {
				// After stopping, the last known location is turned straight into a report instead
				// of waiting for a fresh fix.
				Location lastLocation = BalancedLocationRequest.getLastLocation(context);
				LocationReport.create(context, lastLocation, null);
				// The report marks the monitor as listening; it was just stopped.
				LocationMonitor.saveListeningStatus(context, false);
				// Stores the current time under the location report timestamp resource, which
				// records when this report was made.
				PreferenceStorage.setTimeNowForResource(context, R.id.inputLocationReportTimeStamp);
				return new ActionFireResult(Boolean.TRUE);
			}
			else
			{
				return new ActionFireResult(Boolean.TRUE);
			}
		}
	}

	@Override
	protected Class getConfigActivity() {
		return ActivityConfigRequestLocationReport.class;
	}

	@Override
	protected Object getLastReceivedUpdate() {
		// Only a request with "retrieve first location" set exposes the current LocationReport as
		// its last update. Otherwise the result is null.
		if (getRetrieveFirstLocation()) return LocationReport.getInstance();
		return null;
	}

	@Override
	public Class getLongRunningServiceClass() {
		return ServiceLongRunningTaskerActionAutoLocation.class;
	}

	@Override
	protected String getVarNamePrefix() {
		return "al";
	}

	@Override
	protected void appendDetails(StringBuilder sb) {
		appendIfNotNull(sb, "Retrieve First Location", getRetrieveFirstLocation());
		appendIfNotNull(sb, "Location Report Name", getReportName());
		appendIfNotNull(sb, "Expiration Time", getExpirationTime(), "seconds",true);
		appendIfNotNull(sb, "Interval", getInterval(), "seconds",true);
		appendIfNotNull(sb, "Number Of Updates", getNumberOfUpdates());
		appendIfNotNull(sb, "Update Type", getUpdateTypeName());
		appendIfNotNull(sb, "Smallest Displacement", getSmallestDisplacement(),"meters",true);
	}

	@Override
	public boolean isLocationAvailable() {
		// Availability is the stored listening flag, which startMonitoring/stopMonitoring and the
		// explicit reset in fire() keep current.
		return LocationMonitor.isListening(context);
	}

	@Override
	protected String getMonitorTypeName() {
		return "Location";
	}

	public IntentRequestLocationReport(Context context, Intent i) {
		super(context, i);
		setExtraStringBlurb();
	}

	/**
	 * Unlike the other two constructors, this one does not rebuild the blurb.
	 */
	public IntentRequestLocationReport(Context context, String storedKey, boolean fromMainApp) {
		super(context, storedKey, fromMainApp);
	}

}
