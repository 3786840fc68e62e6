/*
 * A stored geofence: a circle's centre and radius, a committed status, a loitering delay in
 * seconds, and a tentative status awaiting confirmation. applyStatus drives transitions. With no
 * loitering it commits at once and notifies GeofenceStatusUpdate. With loitering it records the
 * tentative transition and sets an alarm for BroadcastReceiverDelayedGeofence, which commits it
 * later via setStatusAndNotify. The annotated getters expose values as Tasker variables, and
 * toGoogleGeofence converts the record for Play services monitoring.
 */
package com.fenvolia.autolocation.db;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;

import com.google.android.gms.location.Geofence;
import com.fenvolia.autolocation.broadcastreceiver.BroadcastReceiverDelayedGeofence;
import com.fenvolia.common.AndroidUtilsKt;
import com.fenvolia.common.entities.BaseEntity;
import com.fenvolia.common.tasker.TaskerVariable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import maps.places.DistanceCalculator;
import app.location.GeofenceStatusUpdate;
import app.location.LocationTrackingUtil;

public class GeofenceRecord extends BaseEntity  {
	private String name;
	private double latitude;
	private double longitude;
	private double radius;
 	/**
 	 * Holds a Geofence transition constant; only ENTER counts as inside.
 	 */
 	private int status;
 	/**
 	 * Delay in seconds before a transition is confirmed; 0 means transitions commit immediately.
 	 */
 	private int loitering;
 	/**
 	 * The transition waiting for its alarm; the delayed receiver commits it only if it differs
 	 * from status.
 	 */
 	private int tentative;
 	/**
 	 * Serves as the record id, the Play services request id and the alarm intent action.
 	 */
 	private String requestId;
 	
 	public GeofenceRecord() {
 	}

	public static String getNameById(Context context, String id) {
		GeofenceDatabase database = GeofenceDatabase.getInstance(context);
		GeofenceRecord geofence = (GeofenceRecord) database.getItem(id);
		// Returns null when no record has that id.
		if (geofence==null) return null;
		return geofence.getName();
	}

	public void setTentative(int tentative) {
		this.tentative = tentative;
	}

	public void setLocation(double lat, double lon, double radius) {
		latitude = lat;
		longitude = lon;
		this.radius = radius;
	}
	public GeofenceRecord(Context context, String name, double latitude, double longitude, double radius) {
		super();
		this.name = name;
		setLocation(latitude, longitude, radius);
		// New records start as outside. The id is generated on the first getId call unless setId
		// runs first.
		this.setStatus(Geofence.GEOFENCE_TRANSITION_EXIT);
	}
	public Geofence toGoogleGeofence() {
		// The request id is the record id, so events map back to this row. Only ENTER and EXIT are
		// requested, and the region never expires.
		return new Geofence.Builder()
		.setRequestId(getId())
		.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
		.setCircularRegion(getLatitude(), getLongitude(), (float) getRadius())
		.setExpirationDuration(Geofence.NEVER_EXPIRE)
		.setNotificationResponsiveness(GeofenceSettings.getGeofenceResponsiveness())
		.build();
	}
	/**
	 * Decides inside or outside by distance and passes that through applyStatus. For example, with
	 * a radius of 100 and a distance of 80, the record goes to ENTER. With loitering set, this
	 * returns false even though a change was scheduled.
	 */
	public boolean updateFromLocation(Context context, Location location) {
		if(location==null) return false;
		double locationLatitude = location.getLatitude();
		double locationLongitude = location.getLongitude();
		double lat = getLatitude();
		double lng = getLongitude();
		double radius = getRadius();
		double distanceBetween = DistanceCalculator.distanceBetween(locationLatitude, locationLongitude, lat, lng);
		// A point exactly on the boundary counts as inside.
		boolean isInside = distanceBetween<=radius;
		boolean updated = applyStatus(context, isInside?Geofence.GEOFENCE_TRANSITION_ENTER:Geofence.GEOFENCE_TRANSITION_EXIT);
		if (updated) {
            LocationTrackingUtil.alertGeofence(context, "Set " + getName() + " to " + LocationTrackingUtil.getTransitionName(getStatus()) + " manually");
        }
		return updated;
	}

 	@Override
    public Object getKey() {
 		return getId();
    }

	@Override
	public String getId() {
		// A random UUID is created once and then reused, so the id stays stable for this object.
		if(requestId ==null){
			requestId = UUID.randomUUID().toString();
		}
		return requestId;
	}

	@Override
	public void setId(String id) {
		this.requestId = id;
	}
	

	
	@TaskerVariable(Label = "Time of the Report")
	public String getDateTime() {
		// Formats the current time at the moment of the call, not the time of a transition.
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date());
	}
	
	@TaskerVariable(Label = "Geofence Latitude", Name="latitude")
	public String getLatitudeString() {
		return Double.toString(latitude);
	}
	
	@TaskerVariable(Label = "Geofence Longitude", Name="longitude")
	public String getLongitudeString() {
		return Double.toString(longitude);
	}
	
	
	@TaskerVariable(Name = "geofence", Label="Geofence Name")
	@Override
	public String getName()
	{
		return name;
	}
	
	@TaskerVariable(Name = "radius", Label="Geofence Radius")
	public String getRadiusString()
	{
		return Double.toString(radius);
	}
	
	@TaskerVariable(Name = "status", Label="Geofence Status (Inside or Outside)")
	public String getStatusDescription()
	{
		// Any value other than ENTER, including DWELL, reads as "Outside".
		if (getStatus() == Geofence.GEOFENCE_TRANSITION_ENTER) return "Inside";
		else return "Outside";
	}

	@Override
	public void setName(String val) {
		this.name = val;
	}
	
	public double getLatitude()
	{
		return latitude;
	}

	public int getLoitering() {
		return loitering;
	}

	
	public double getLongitude()
	{
		return longitude;
	}
	
	public double getRadius() {
		final double defaultRadius = 1;
		// A radius of zero or less is reported as 1. For example, a stored 0 yields 1 for both the
		// distance test and the Play services region.
		if(radius>0) return this.radius;
		return defaultRadius;
	}
	
	public int getStatus()
	{
		return status;
	}

	public int getTentative() {
		return tentative;
	}

	public boolean isInside() {
		return getStatus()==Geofence.GEOFENCE_TRANSITION_ENTER;
	}

	public void setLatitude(double latitude)
	{
		this.latitude = latitude;
	}

	public void setLatitudeIfNotNull(Double latitude) {
		// Null leaves the field unchanged, which lets partial updates supply only some values.
		if (latitude!=null) this.latitude = latitude;
	}
	
	public void setLoitering(int loitering) {
		this.loitering = loitering;
	}

	public void setLongitude(double longitude)
	{
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return getName()+" - "+getStatusDescription();
	}

	public void setLongitudeIfNotNull(Double longitude) {
		if (longitude!=null) this.longitude = longitude;
	}
	public void setRadius(double radius) {
		this.radius = radius;
	}
	public void setRadiusIfNotNull(Double radius) {
		if (radius!=null) this.radius = radius;
	}
	public boolean applyStatus(Context context, int newTransition) {
		String transitionName = LocationTrackingUtil.getTransitionName(newTransition);
		// With no delay, a transition commits and returns true only when it differs from the
		// committed status.
		if(loitering==0) {
			if (getStatus() != newTransition) {
				LocationTrackingUtil.logGeofence(context, String.format("Geofence %s %s", getName(), transitionName));
				setStatusAndNotify(context, newTransition);
				return true;
			}
		}
		else
		{
			// The check is against tentative, not status, so a repeated report of the same pending
			// transition does not restart the delay. If the transition returns to the committed
			// status, the alarm is rescheduled, and the receiver finds nothing to commit when it
			// fires.
			if(getTentative()!=newTransition) {
				// Remember the pending transition and (re)schedule its confirmation after the loitering delay
				tentative = newTransition;
				AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context, BroadcastReceiverDelayedGeofence.class);
				// Setting the action to the record id makes each geofence's intent distinct, so
				// each geofence keeps its own alarm even though the request code is shared.
				intent.setAction(getId());
				int uniqueRequestCode = 231;
				// FLAG_NO_CREATE only looks up an existing alarm intent and returns null if there
				// is none.
				PendingIntent existingAlarm = PendingIntent.getBroadcast(context, uniqueRequestCode, intent, AndroidUtilsKt.getPendingIntentFlags(PendingIntent.FLAG_NO_CREATE, intent));
				if (existingAlarm != null) {
					am.cancel(existingAlarm);
				}
				// Elapsed-realtime time ignores wall-clock changes and wakes the device. For
				// example, a loitering value of 30 fires 30000 ms from now.
				am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + loitering*1000, PendingIntent.getBroadcast(context, uniqueRequestCode, intent, AndroidUtilsKt.getPendingIntentFlags(PendingIntent.FLAG_UPDATE_CURRENT, intent)));
				LocationTrackingUtil.logGeofence(context, String.format("Geofence %s not %s: delayed for %d seconds.", getName(), transitionName, loitering));
			}
		}
		// The delayed path also returns false, so callers count only immediate commits as updates.
		return false;
	}

	public void setStatusAndNotify(Context context, int newTransition) {
		// The status is set before the notification, so GeofenceStatusUpdate sees the new value.
		setStatus(newTransition);
		GeofenceStatusUpdate.update(context, this);
	}

	public void setStatus(int status)
	{
		this.status = status;
	}
}
