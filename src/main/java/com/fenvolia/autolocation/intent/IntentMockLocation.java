/*
 * Background service that feeds mock locations to the fused location provider: either a single
 * configured point or a replay of a recorded track. fire connects a GoogleApiClient on first use.
 * onConnected, or a later fire on an already connected client, calls runMockLocations, which
 * starts a thread that builds each Location and posts it to the main thread. There,
 * pushMockLocation turns on mock mode and sets the location. The googleApiClient field is shared
 * by the run thread and the callbacks: a security failure, a failed connection or the destroy
 * action sets it to null, and the replay loop stops when it sees null.
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.activity.ActivityConfigMockLocation;
import com.fenvolia.autolocation.service.ServiceMockLocations;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.IntentBackgroundServiceBase;
import com.fenvolia.common.MainThreadPoster;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.common8.AndroidVersionHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.location.LocationTrackingUtil;

import app.functional.ArgRunnable;

public class IntentMockLocation extends IntentBackgroundServiceBase
		implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks,
		com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Built by the first fire and reused by later ones; null means no connection is open or
	 * pending.
	 */
	GoogleApiClient googleApiClient;
	/**
	 * The running replay or single point. A new run interrupts it, and it ends without asking the
	 * service to stop.
	 */
	Thread runThread;

	public IntentMockLocation(Context context) {
		super(context);
	}

	public IntentMockLocation(Context context, Intent intent) {
		super(context, intent);
	}

	/**
	 * Runs on the main thread. A SecurityException means the provider refuses mock locations for
	 * this app; the client is dropped, which also ends a replay loop, and a notification opens the
	 * system settings.
	 */
	private void pushMockLocation(Location location) {
		// The client may be gone by the time a posted push runs.
		if (googleApiClient == null) return;
		try {
			LocationServices.FusedLocationApi.setMockMode(googleApiClient, true);
			LocationServices.FusedLocationApi.setMockLocation(this.googleApiClient, location);
		} catch (SecurityException e) {
			googleApiClient.disconnect();
			googleApiClient = null;
			new NotificationInfo(context).setTitle("Can't Set Mock Locations")
					.setText("Please enable Mock Locations in the Android Developer Options")
					.setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity)
					.setAction(new Intent("android.settings.SETTINGS")).notifyAutomaticType();
		}
	}

	public String getLongitude() {
		return getTaskerValue(R.string.key_mock_longitude);
	}

	public String getProvider() {
		return getTaskerValue(R.string.key_mock_altitude);
	}

	public String getEnabledValue() {
		return getTaskerValue(R.string.key_mock_enabled);
	}

	public String getEnabled() {
		return getEntryFromListValue(R.array.mock_enabled_values, R.array.mock_enabled,
				getEnabledValue());
	}

	@Override
	protected void addKeysToList() {
		super.addKeysToList();
		addStringKey(R.string.key_mock_enabled);
		addStringKey(R.string.key_mock_latitude);
		addStringKey(R.string.key_mock_longitude);
		addStringKey(R.string.key_mock_accuracy);
		addStringKey(R.string.key_mock_altitude);
		addStringKey(R.string.key_mock_reproduce_saved);
		addStringKey(R.string.key_mock_reproduce_data);
	}

	@Override
	public void fire(ArgRunnable<Object> addError) {
		if (googleApiClient == null) {
			// Registers this object for both connection callbacks, so the first run starts from
			// onConnected rather than here.
			googleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
					.addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();
			googleApiClient.connect();
		} else {
			// While the client exists but is still connecting, fire does nothing; onConnected will
			// start the run.
			if (googleApiClient.isConnected()) {
				runMockLocations(this);
			}
		}
	}

	@Override
	protected Class getConfigActivity() {
		return ActivityConfigMockLocation.class;
	}
	
	@Override
	protected String getDefaultNotificationText() {
		return "Setting Mock Locations...";
	}
	/**
	 * Handed to the base class as the service's cleanup; it only clears the shared client.
	 */
	@Override
	public ArgRunnable getDestroyAction() {
		return new ArgRunnable() {

			@Override
			public void run(Object addError) {
				disconnectClient((ArgRunnable) addError);
			}

			private void disconnectClient(ArgRunnable<Object> addError) {
				// Mock mode is turned off before disconnecting. A client still connecting is
				// disconnected too, so a late onConnected starts nothing.
				if (googleApiClient != null){
					if (googleApiClient.isConnected())
						LocationServices.FusedLocationApi.setMockMode(googleApiClient, false);
					googleApiClient.disconnect();
					googleApiClient=null;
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
		return "AutoLocation Mock Locations Service";
	}

	@Override
	public Class getLongRunningServiceClass() {
		return ServiceMockLocations.class;
	}

	@Override
	protected String getNotifierAction() {
		return "com.fenvolia.autolocation.action.MOCK_LOCATIONS_STATUS_CHANGED";
	}

	@Override
	public Boolean getPersistentNotification() {
		return true;
	}

	@Override
	public String getServiceName() {
		return "Mock Locations";
	}

	@Override
	protected void insertLogBackgroundService(String content) {
		LocationTrackingUtil.logMockLocation(context, content);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		LocationTrackingUtil.alertMockLocation(context, "Connected");
		// Each successful connection starts a run with the current config values.
		runMockLocations(this);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A failed connection is logged and its client dropped, so the next fire connects again.
		// The user gets no notification.
		LocationTrackingUtil.logMockLocation(context, "Couldn't start location client: " + result.toString());
		googleApiClient = null;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Only an alert is raised; the client and the run thread are kept.
		LocationTrackingUtil.alertMockLocation(context, "Disconnected");
	}

	@Override
	public void setExtraStringBlurb() {
		// The base blurb is built first and this action's fields are appended after its text.
		super.setExtraStringBlurb();
		StringBuilder builder = new StringBuilder(getExtraStringBlurb());
		appendIfNotNull(builder, "Enable/Disable", getEnabled());
		appendIfNotNull(builder, "Latitude", getLatitude());
		appendIfNotNull(builder, "Longitude", getLongitude());
		appendIfNotNull(builder, "Accuracy", getAccuracy());
		appendIfNotNull(builder, "Provider", getProvider());
		appendIfNotNull(builder, "Reproduce Saved", getReproduceSaved());
		appendIfNotNull(builder, "Reproduce Data", getReproduceData());
		super.setExtraStringBlurb(builder.toString());
	}

	/**
	 * Stamps the current wall-clock time and, on API 17 and later, elapsed-realtime nanos. A
	 * replayed point therefore carries the time it is sent, not its recorded time.
	 */
	public Location createLocation(double latitude, double longitude, float accuracy) {
		Location location = new Location("fused");
		if (AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
			location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		}
		location.setTime(System.currentTimeMillis());
		location.setAccuracy(accuracy);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	public void emitLocation(Location location) {
		if (googleApiClient != null) {
			// Called from the run thread. The push is posted to the main thread, and nothing is
			// posted once the client is gone.
			new MainThreadPoster().runOnMainThread(() -> pushMockLocation(location));
		}
	}

	public void runMockLocations(IntentMockLocation mock) {
		// Interrupting the old thread either makes its sleep throw or fails its loop check, so
		// only the newest run keeps emitting.
		if (runThread != null) runThread.interrupt();
		runThread = new Thread() {

			@Override
			public void run() {
				String saved = mock.getReproduceSaved();
				JSONObject json = null;
				// Inline data wins over a saved track name. If the inline JSON fails to parse, the
				// error is logged, the saved track is not tried, and the single-point branch runs
				// instead.
				if (mock.getReproduceData() != null) {
					try {
						json = new JSONObject(mock.getReproduceData());
					} catch (JSONException e) {
						LocationTrackingUtil.logTrackingError(context, e);
					}
				} else if (saved != null) {
					json = LocationTrackingUtil.loadLocationJson(context, saved);
				}
				if (json != null) {
					try {
						// The track is an object whose array "l" holds entries with y latitude, x
						// longitude, a accuracy and t time.
						JSONArray array = json.getJSONArray("l");
						// the index advances once per location, before waiting for the next one
						for (int i = 0, n = array.length(); i < n && googleApiClient != null && !isInterrupted();) {
							JSONObject locationJson = array.getJSONObject(i);
							double latitude = locationJson.getDouble("y");
							double longitude = locationJson.getDouble("x");
							float accuracy = (float) locationJson.getDouble("a");
							long actualTime = locationJson.getLong("t");
							Location location = createLocation(latitude, longitude, accuracy);
							emitLocation(location);
							i++;
							if (i < n) {
								JSONObject nextLocationJson = array.getJSONObject(i);
								// The wait is the gap between consecutive t values, so the replay
								// keeps the recorded pacing. For example, t of 1000 then 4000
								// sleeps 3000 ms. There is no wait after the last point.
								Thread.sleep(nextLocationJson.getLong("t") - actualTime);
							}
						}
					} catch (JSONException e) {
						// A malformed entry ends the replay here. Points already sent stay in
						// effect, and the stop request below still runs.
						LocationTrackingUtil.logTrackingError(context, e);
					} catch (InterruptedException e) {
						// a newer run took over
						return;
					}
					// After a replay ends or fails, the service asks to stop, unless a newer run took
					// over. Single-point mode leaves the service running.
					if (!isInterrupted()) requestStop();
				} else {
					String latitudeString = mock.getLatitude();
					String longitudeString = mock.getLongitude();
					String accuracyString = mock.getAccuracy();
					// Missing or unparseable values become -1, and the point is sent only when
					// none of the three equals -1. Otherwise the notification shows the raw
					// strings so the bad one can be spotted.
					double latitude = Util.parseDouble(latitudeString, -1.0d);
					double longitude = Util.parseDouble(longitudeString, -1.0d);
					float accuracy = Util.parseFloat(accuracyString, -1.0f);
					if ((latitude != -1.0) && (longitude != -1.0) && (accuracy != -1.0)) {
						Location location = createLocation(latitude, longitude, accuracy);
						emitLocation(location);
					} else {
						new NotificationInfo(context).setTitle("Mock Location Error")
								.setText(String.format("Check your values: Latitude - %s; Longitude - %s; Accuracy: %s",
										latitudeString, longitudeString, accuracyString))
								.notifyAutomaticType();
					}

				}
			}

		};
		runThread.start();

	}

	@Override
	public void fireWhenAlreadyRunning(ArgRunnable<Object> addError) {
		fire(addError);
	}

	public String getAccuracy() {
		return getTaskerValue(R.string.key_mock_accuracy);
	}

	public String getLatitude() {
		return getTaskerValue(R.string.key_mock_latitude);
	}

	public String getReproduceData() {
		return getTaskerValue(R.string.key_mock_reproduce_data);
	}

	public String getReproduceSaved() {
		return getTaskerValue(R.string.key_mock_reproduce_saved);
	}

}
