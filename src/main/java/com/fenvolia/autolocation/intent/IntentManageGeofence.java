/*
 * Tasker action that applies a geofence create/edit or delete built from its stored keys, then
 * starts geofence reporting. fire asks GeofenceAction.forIntent for an action from this intent's
 * values and runs it when one comes back. It then starts GeofenceReporting, whose callback calls
 * startMonitor on the monitor it hands back. The action key holds a string code; an unset code
 * reads as "0", and actionNames turns the code into the label shown in the blurb.
 * getLastReceivedUpdate returns the stored geofences as GeofenceDatabase.getAllByName gives them.
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.activity.ActivityConfigManageGeofence;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceAction;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;

import java.util.HashMap;

import app.location.GeofenceReporting;
import app.location.LocationMonitorBase;

import app.functional.ArgRunnable;

public class IntentManageGeofence extends IntentTaskerActionPlugin {

	/**
	 * Codes other than "0" and "1" have no entry, so getActionName returns null for them.
	 */
	static private HashMap actionNames = new HashMap();
	static{
		actionNames.put("0", "Create/Edit");
		actionNames.put("1", "Delete");
	}
	
	private String getActionName(){
		return (String) actionNames.get(getActionValue());
	}

	@Override
	protected void addKeysToList() {
		addStringKey(R.string.key_manage_geofence_name);
		addStringKey(R.string.key_manage_geofence_action);
		addStringKey(R.string.key_manage_geofence_latitude);
		addStringKey(R.string.key_manage_geofence_longitude);
		addStringKey(R.string.key_manage_geofence_radius);
	}

	@Override
	public ActionFireResult fire() {
		// When forIntent returns null, no geofence is changed, but reporting is still started
		// below.
		GeofenceAction action = GeofenceAction.forIntent(this);
		if (action != null){
			action.execute();
		}

		// Reporting starts whether or not an action ran. The callback casts the monitor to
		// GeofenceReporting, so start must hand back that type.
		GeofenceReporting.start(context, true, new ArgRunnable<LocationMonitorBase>() {

					@Override
					public void run(LocationMonitorBase monitor) {
						GeofenceReporting reporter = (GeofenceReporting) monitor;
						reporter.startMonitor();
					}
				});
		return new ActionFireResult(true);
	}

	@Override
	protected Class getConfigActivity() {
		return ActivityConfigManageGeofence.class;
	}
	
	@Override
	protected Object getLastReceivedUpdate() {
		return GeofenceDatabase.getInstance(context).getAllByName();
	}
	
	@Override
	protected String getVarNamePrefix() {
		return "al";
	}
	
	/**
	 * A config saved without an action counts as "0", so it reads as Create/Edit.
	 */
	public String getActionValue(){
		String action = getTaskerValue(R.string.key_manage_geofence_action);
		return action==null?"0":action;
	}

	public IntentManageGeofence(Context context, Intent intent) {
		super(context, intent);
		setExtraStringBlurb();
	}

	/**
	 * Coordinates, radius and action appear only when a geofence name is set; without a name the
	 * blurb is a fixed note.
	 */
	@Override
	public void setExtraStringBlurb(){
		StringBuilder builder = new StringBuilder();
		String geofenceName = getGeofenceName();
		if (geofenceName!=null){
			appendIfNotNull(builder, "Geofence Name",geofenceName);
			appendIfNotNull(builder, "Action",getActionName());
			appendIfNotNull(builder, "Latitude",getLatitude());
			appendIfNotNull(builder, "Longitude",getLongitude());
			appendIfNotNull(builder, "Radius",getRadius());
		}
		else{
			builder.append("Only getting Geofence info");
		}

		super.setExtraStringBlurb(builder.toString());
	}

	public IntentManageGeofence(Context context) {
		super(context);
		setExtraStringBlurb();
	}

	public String getLatitude() {
		return getTaskerValue(R.string.key_manage_geofence_latitude);
	}

	/**
	 * Parses the raw text with Util.parseDouble, passing null as the fallback; the longitude and
	 * radius variants below work the same way.
	 */
	public Double getLatitudeNumber() {
		return Util.parseDouble(getLatitude(), null);
	}

	public String getLongitude() {
		return getTaskerValue(R.string.key_manage_geofence_longitude);
	}

	public Double getLongitudeNumber() {
		return Util.parseDouble(getLongitude(), null);
	}

	public String getRadius() {
		return getTaskerValue(R.string.key_manage_geofence_radius);
	}

	public Double getRadiusNumber() {
		return Util.parseDouble(getRadius(), null);
	}

	public String getGeofenceName() {
		return getTaskerValue(R.string.key_manage_geofence_name);
	}

}
