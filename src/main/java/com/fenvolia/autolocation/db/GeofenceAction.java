/*
 * Base for geofence-management commands built from an IntentManageGeofence. The constructor
 * resolves the database and the name, and looks up the existing record only when the name is
 * non-empty. forIntent picks the subclass from the action value, and execute rejects blank names
 * before running the subclass's apply.
 */
package com.fenvolia.autolocation.db;

import android.content.Context;

import com.fenvolia.autolocation.intent.IntentManageGeofence;

import app.location.LocationTrackingUtil;

public abstract class GeofenceAction {

	protected abstract boolean apply();

	/**
	 * Null when the name was blank or no stored record has that name; subclasses use null to mean
	 * "not found".
	 */
	protected GeofenceRecord geofence;


	protected GeofenceDatabase database;
	protected String geofenceName;
	protected Context context;
	protected IntentManageGeofence intent;

	protected GeofenceAction(IntentManageGeofence intent)
	{

		context = intent.getContext();
		database = GeofenceDatabase.getInstance(context);
		geofenceName = intent.getGeofenceName();
		// Returning early for a blank name leaves geofence and intent null; execute then rejects
		// the action before apply can use them.
		if(geofenceName==null) return;
		if(geofenceName.equals("")) return;

		this.geofence = database.findOneByName(geofenceName);
		context = intent.getContext();
		this.intent = intent;
	}

	public static GeofenceAction forIntent(IntentManageGeofence intent)
	{
		String action = intent.getActionValue();
		// "0" saves and "1" deletes; any other value returns null, so callers must check before
		// calling execute.
		if(action.equals("0"))
		{
			return new SaveGeofenceAction(intent);
		}
		else if(action.equals("1"))
		{
			return new DeleteGeofenceAction(intent);
		}
		return null;
	}
	public boolean execute()
	{
		if(geofenceName==null) 
		{
			LocationTrackingUtil.alertGeofence(context, "Can't manage Geofence with no name");
			return false;
		}
		if(geofenceName.equals("")) 
		{
			LocationTrackingUtil.alertGeofence(context, "Can't manage Geofence with no name");
			return false;
		}

		return apply();
	}
}
