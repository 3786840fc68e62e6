/*
 * Creates or edits the named geofence from intent values. The constructor reads latitude,
 * longitude and radius as nullable numbers and builds a description of those present. apply
 * creates a record when none matched the name, which requires all three values. Otherwise it
 * updates only the supplied fields and saves the record.
 */
package com.fenvolia.autolocation.db;

import com.fenvolia.autolocation.intent.IntentManageGeofence;

import app.location.LocationTrackingUtil;
import tracking.UsageTracker;

public class SaveGeofenceAction extends GeofenceAction {

	/**
	 * Null means the intent did not supply that value.
	 */
	Double latitude;
	Double longitude;
	Double radius;
	StringBuilder description;
	protected SaveGeofenceAction(IntentManageGeofence intent) {
		super(intent);

		this.latitude = intent.getLatitudeNumber();
		this.longitude = intent.getLongitudeNumber();
		this.radius = intent.getRadiusNumber();
		description = new StringBuilder();
		appendField(description, "Latitude", latitude);
		appendField(description, "Longitude", longitude);
		appendField(description, "Radius", radius);
	}
    public void appendField(StringBuilder builder, String name, Object value)
    {
        // Skips null values. For example, latitude 1.5 and radius 100 give "Latitude: 1.5;Radius:
        // 100.0;".
        if (value!=null) builder.append(name + ": " + value + ";");
    }
	@Override
	public boolean apply() {
		if(geofence==null)
		{
			return create();
		}
		else
		{
			return update();
		}
	}

	private boolean update() {
		// With no values supplied there is nothing to change, so no save or tracking happens.
		if(latitude==null&&longitude==null&&radius==null)
		{
			LocationTrackingUtil.alertGeofence(context, String.format("No need to update Geofence %s. Values didn't change", geofenceName));
			return false;
		}
		geofence.setLatitudeIfNotNull(latitude);
		geofence.setLongitudeIfNotNull(longitude);
		geofence.setRadiusIfNotNull(radius);

		// Saves only after all supplied fields are applied, so one row update covers the whole
		// edit.
		database.updateItem(geofence);
		UsageTracker.trackEvent(context, "GeofenceManager", "Edited");
		LocationTrackingUtil.alertGeofence(context, String.format("Updated Geofence %s with values: %s", geofenceName, description.toString()));
		return true;
	}

	private boolean create() {
		// A new geofence needs all three values, unlike an update.
		if(latitude==null||longitude==null||radius==null)
		{
			LocationTrackingUtil.alertGeofence(context, String.format("Can't create Geofence %s. It's missing a value: %s", geofenceName, description.toString()));
			return false;
		}
		// The record is assigned before insertion, and it starts as outside, as set by the
		// constructor.
		geofence = new GeofenceRecord(context, geofenceName, latitude, longitude, radius);
		database.insertItem(geofence);
		UsageTracker.trackEvent(context, "GeofenceManager", "Created");
		LocationTrackingUtil.alertGeofence(context, String.format("Created Geofence %s with values: %s", geofenceName, description.toString()));
		return true;
	}

}
