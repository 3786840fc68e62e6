/*
 * Background service that turns accelerometer and magnetometer events into a heading in degrees
 * and checks it against every registered ValueRange. ranges is static, so ranges added by
 * IntentOrientation queries are seen by the running service. Whenever a range's in/out state
 * flips, the service requests a Tasker query for the orientation condition and logs the change.
 * fire registers both sensors, and the destroy action unregisters them.
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.activity.ActivityConfigOrientation;
import com.fenvolia.autolocation.activity.ActivityConfigOrientationService;
import com.fenvolia.autolocation.service.ServiceOrientation;
import com.fenvolia.common.tasker.IntentBackgroundServiceBase;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import app.location.ValueRange;
import app.location.ValueRangeList;
import app.location.LocationTrackingUtil;

import app.functional.ArgRunnable;

public class IntentOrientationService extends IntentBackgroundServiceBase implements SensorEventListener {

	/**
	 * Shared by all instances and by the condition plugin; it holds one entry per plugin instance
	 * ID, found by name.
	 */
	private static ValueRangeList ranges = new ValueRangeList();

	private SensorManager sensorManager;

	float[] gravity;
	float[] geomagnetic;
	Sensor accelerometer;
	Sensor magnetometer;

	/**
	 * An existing entry is updated in place rather than replaced, so the service's loop keeps
	 * working on the same object.
	 */
	public static ValueRange getOrCreateField(String pluginInstanceID,Integer min,Integer max) {
		ValueRange field = ranges.findByName(pluginInstanceID);
		if (field==null){
			field = new ValueRange(pluginInstanceID, min, max);
			ranges.add(field);
		}
		else{
			field.setMin(min);
			field.setMax(max);
		}
		return field;
	}

	public static boolean isInField(String pluginInstanceID) {
		return ranges.findByName(pluginInstanceID).isInRange();
	}

	/**
	 * Compares each range's state before and after updateRange. One request is sent per range that
	 * changed, so two ranges flipping on one reading send two requests.
	 */
	private void updateOrientation(int orientation) {
		for (ValueRange f : ranges) {
			boolean wasIn = f.isInRange();
			f.updateRange(orientation);
			boolean isIn = f.isInRange();
			if (wasIn!=isIn){
				requestTaskerQuery();
				LocationTrackingUtil.logOrientation(context, String.format("%s field of orientation. Borders:\nleft: %s\nright: %s",isIn?"Entered":"Exited",f.getMin(),f.getMax()));
			}
		}
	}

	private void requestTaskerQuery() {
		IntentTaskerPlugin.RequestQuerySetOk(context, ActivityConfigOrientation.class);
	}

	public IntentOrientationService(Context context, Intent intent) {
		super(context, intent);
	}

	public IntentOrientationService(Context context){
		super(context);
	}

	@Override
	public void fire(ArgRunnable<Object> addError) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
		
		// Requests a query right after the sensors are registered, so Tasker re-evaluates the
		// condition now that the service is running.
		requestTaskerQuery();
	}

	@Override
	protected Class getConfigActivity() {
		return ActivityConfigOrientationService.class;
	}
	
	@Override
	protected String getDefaultNotificationText() {
		return "Detecting your orientation...";
	}
	@Override
	public ArgRunnable getDestroyAction() {
		return new ArgRunnable() {

			@Override
			public void run(Object addError) {
				// Unregisters this listener from both sensors at once and clears the manager, so a
				// second call does nothing.
				stopSensors((ArgRunnable) addError);
			}

			private void stopSensors(ArgRunnable<Object> addError) {
				if (sensorManager!=null){
					sensorManager.unregisterListener(IntentOrientationService.this);
					sensorManager=null;
				}				
			}
		};
	}
	@Override
	protected int getDefaultNotificationIcon() {
		return R.drawable.ic_notification;
	}
	@Override
	protected String getDefaultNotificationTitle() {
		return "AutoLocation Orientation";
	}

	@Override
	public Class getLongRunningServiceClass() {
		return ServiceOrientation.class;
	}

	@Override
	protected String getNotifierAction() {
		return "ORIENTATION_SERVICE_STATUS_CHANGED";
	}

	@Override
	public String getServiceName() {
		return "Orientation Service";
	}

	@Override
	protected void insertLogBackgroundService(String content) {
		LocationTrackingUtil.logOrientation(context, content);
	}


	@Override
	public void fireWhenAlreadyRunning(ArgRunnable<Object> addError) {
		//Nothing to update here
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//We don't need to know accuracy
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// The latest reading of each sensor is kept, so once both have reported, every event
			// from either sensor produces a new heading.
			gravity = event.values;
			}
		if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values;
			}
		if (gravity!=null && geomagnetic!=null) {
			float R[] = new float[9];
			float I[] = new float[9];
			// Returns false when no rotation matrix can be built from the two readings; that event
			// is then skipped.
			boolean success = SensorManager.getRotationMatrix(R, I, gravity, geomagnetic);
			if (success) {
				float orientation[] = new float[3];
				SensorManager.getOrientation(R, orientation);
				// orientation[0] is the azimuth in radians from -π to π, so the degrees run from
				// -180 to 180. For example, 1.57 rad gives 90. Ranges must be set on this signed
				// scale.
				int degree = (int) Math.round((Math.toDegrees(orientation[0])));
				updateOrientation(degree);
			}
		}		
	}

}
