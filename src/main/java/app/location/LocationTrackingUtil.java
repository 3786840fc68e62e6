/*
 * Static helpers for location, geofence and activity tracking: a license gate, network-error
 * alerts, permission prompts, report-intent creation and a per-register location history kept as
 * JSON in preference storage. The history path runs through buildStorageKey, which
 * addLocationToTracking, loadLocationJson and clearLocationData all use, so they must agree on the
 * key format. The three report URI strings set in the static block are shared by the store and
 * create methods of each report kind. The log and alert helpers all funnel into logToTab,
 * differing only in tab name and whether a notification is shown, and JSON failures in the history
 * helpers are reported through the Location tab.
 */
package app.location;

import reactive.SingleHelper;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;

import com.google.android.gms.location.Geofence;
import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.activity.ActivityConfigActivityReported;
import com.fenvolia.autolocation.activity.ActivityConfigGeofenceReported;
import com.fenvolia.autolocation.activity.ActivityConfigLocationReported;
import com.fenvolia.autolocation.activity.ActivityConfigLocationReportedEvent;
import com.fenvolia.autolocation.intent.IntentRequestActivityReport;
import com.fenvolia.autolocation.intent.IntentRequestGeofenceReport;
import com.fenvolia.autolocation.intent.IntentRequestLocationReport;
import com.fenvolia.common.AndroidUtilsKt;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.TimedLocationListener;
import com.fenvolia.common.Util;
import com.fenvolia.common.billing.PurchaseVerifier;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common8.AndroidVersionHelper;
import com.fenvolia.log.ActivityLogTabs;
import com.fenvolia.retrofit.direct.DirectPurchaseKt;
import com.fenvolia.trial.UtilTrial;
import config.BuildFlags;
import com.fenvolia.common.billing.LicenseChecker;
import result.EmptyResult;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LocationTrackingUtil {
	/**
	 * Raw map handed to Util.notifyException for exceptions that showNetworkError does not match
	 * by class; it is filled once in the static block with a single entry.
	 */
	private static HashMap errorMessages = new HashMap();
	/**
	 * Fixed strings used both when storing a report intent's URI and when creating a new report
	 * intent of the same kind, so both paths always see the same value for that kind.
	 */
	private static String activityReportUri;
	private static String locationReportUri;
	private static String geofenceReportUri;
	/**
	 * Read from a build-time flag; it decides which of the two license paths hasLicense takes.
	 */
	private static boolean isFreeBuild() {
		return BuildFlags.freeBuild;
	}

	static {
		// Runs once at class load, before any static method can read these fields.
		errorMessages.put("parse response from server", "Enable location sharing in location settings.");
		activityReportUri = "SETTINGS_ACTIVITIES_INTENT";
		locationReportUri = "SETTING_LOCATION_INTENT";
		geofenceReportUri = "SETTING_GEOFENCES_INTENT";
	}

	/**
	 * True means locked. Free builds check only the direct-purchase state. Other builds return at
	 * the first false step: purchase check, then trial period, then the last license check.
	 */
	public static boolean hasLicense(Context context) {
		// Free builds skip the purchase and trial checks entirely, so a false last direct-purchase
		// check yields true there.
		if(isFreeBuild())
			return !DirectPurchaseKt.getDirectPurchase().getLastLicenseCheck();
		else {
			// When checkLicense reports a purchase, result is false and the method returns false
			// at once, without consulting trial or license state.
			boolean result = !checkLicense(context);
			if (!result) return result;

			// Reached only when not purchased; an active trial period also returns false here.
			result = !UtilTrial.isInTrialPeriod();

			if (!result) return result;

			// Example: not purchased, trial over and last license check false gives true; the same
			// case with the last check true gives false.
			return !LicenseChecker.getLastLicenseCheck();
		}
	}

	/**
	 * Synchronized on the class, so concurrent callers run this purchase check one at a time;
	 * hasLicense calls it first on non-free builds.
	 */
	public synchronized static boolean checkLicense(Context context) {
		// Passes a fixed true flag, two long literal strings and a product identifier; the outcome
		// rests entirely on PurchaseVerifier.
		return PurchaseVerifier.isPurchased(
				context,
				true,
				"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEArcb3zT6QjjFkSnnE5IHr"
						+ "S1M91ZEVp6NkcRaq49Ml5IGw1VR7diIPVKeVViTkHjaziPMlP3cR3eGaREWYNOWM"
						+ "5VX9g8suyv1cpw5iReMp6BQTm3o2rSxULWlrLAUjrt0zf+f1UDKnYFhmPAv9MLc8"
						+ "CLrwUTprPUa01QcB8VoGPQkVzL0WtcwDmW7Qtvx1vlU3gMSWF8IECZhMhOtaQ7+1"
						+ "+f+VaynX1m4RPVrpwGQH7JAH309imU768Mc308fAR6Ejyh6l3fXSdzQmz6FiI1/4"
						+ "GRW4ZK1MaDWtYna+sXtjPHZkEwFFtX89y0yL4Pp6G1N3prw2xE2P8NCSAQoZ8REU"
						+ "eQIDAQAB",
				"com.example.autolocation.unlock",
				"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAl7p8254Tj7b0sMOVr8Bi"
						+ "h6EKR65RIPW8M8QwWtYay3Fbscu9qsNL46TPSs6P56KgjfG9Yr6RTB6+PtEeLlFz"
						+ "p34ctvjsGmxW/co5dLGtpbjkj48QY4gvma8Z2qUfzhbRUm6ecTuC199cLQsUDe6p"
						+ "EIRwPy8zZyQkU5/DjEPlQNrHypzWk6FrctwxjnMaay6N6XXsKSV8PyWaqCCLK9xJ"
						+ "L6o94HiCzwrQzXgUal/YNU7UH3qj6iSs1pq7a8VsJMmR4wXl7q0uRcV+kiF129gp"
						+ "UKoZV4yTkslEGgOdP/ApBOtAZsiI3KwjEU/htL5oi3M5OUbF4wBmz47DtzxDcJ7i"
						+ "6QIDAQAB");
	}

	public static void showNetworkError(Context context, Throwable e) {
		// Compares exact classes rather than using instanceof, so a subclass of any listed
		// exception falls through to the generic branch below.
		if (e.getClass().equals(UnknownHostException.class)) {
			alertError(context, "Can't connect to the Internet");
		} else if (e.getClass().equals(SocketTimeoutException.class)) {
			alertError(context, "Connection timed out");
		} else if (e.getClass().equals(ConnectTimeoutException.class)) {
			// Both timeout exception types produce the same message text.
			alertError(context, "Connection timed out");
		} else if (e.getClass().equals(HttpHostConnectException.class)) {
			alertError(context, "Having trouble connecting to the internet. ");
		} else if (e.getClass().equals(ClientProtocolException.class)) {
			alertError(context, "Request malformed ");
		} else {
			// Anything unmatched goes to Util.notifyException with the shared errorMessages map,
			// the notification icon, and fixed colour and title strings.
			Util.notifyException(context,
					errorMessages,
					e,
					false,
					R.drawable.ic_notification,
					null,
					"black",
					"AutoLocation");
		}
	}

    /**
     * Uses the application instance rather than a caller context, so it needs no Activity or
     * Context argument.
     */
    public static void notifyActivityRecognitionPermission() {
        AndroidUtilsKt.notifyActivityRecognitionPermission(CommonApplication.getInstance());
    }

    /**
     * The rationale text here matches the one passed in requestBackgroundPermission, so edits to
     * one should be mirrored in the other.
     */
    public static void showBackgroundLocationRationale() {
        AndroidUtilsKt.notifyLocationPermission(CommonApplication.getInstance(), "AutoLocation needs your permission to access background location in order to use the Geofence or the Location monitor, even when the AutoLocation app is not open.\n" +
                "\n" +
                "On the next screen, you will need to enable the \"Allow All the Time\" location permission in order for AutoLocation to access your background location. This is necessary for the app to use the Geofence or the Location monitor, even when the app is not open.\n" +
                "\n" +
                "Please note that AutoLocation will only obtain your location when you explicitly enable these monitors, either from the main AutoLocation app or through a Tasker action. We assure you that your location will never be shared with any third parties, as we prioritize your privacy.");
    }

	public static void logTrackingError(Context context, Exception e) {
		// Prefixes the exception's toString and writes it to the Location tab without a
		// notification; the JSON helpers below report their failures through here.
		logLocation(context, "Can't create location tracking: " + e.toString());
	}

	public static void requestActivityConfig(Context context) {
		// Passes the activity-report config class to IntentTaskerPlugin.RequestQuerySetOk; the
		// geofence and location variants below do the same for their own classes.
		IntentTaskerPlugin.RequestQuerySetOk(context, ActivityConfigActivityReported.class);
	}

	public static void requestGeofenceConfig(Context context) {
		IntentTaskerPlugin.RequestQuerySetOk(context, ActivityConfigGeofenceReported.class);
	}

	public static void requestLocationConfig(Context context) {
		IntentTaskerPlugin.RequestQuerySetOk(context, ActivityConfigLocationReported.class);
		// Location has two config classes, the reported one and its Event variant, so both are
		// passed in turn.
		IntentTaskerPlugin.RequestQuerySetOk(context, ActivityConfigLocationReportedEvent.class);
	}

	public static void clearLocationData(Context context, String register) {
		// A null or empty register is a no-op, the same guard addLocationToTracking and
		// loadLocationJson use, so none of them touches the bare prefix key.
		if (register != null && !register.equals("")) {
            // Writes null under the key that addLocationToTracking and loadLocationJson read for
            // this register.
            PreferenceStorage.setString(context, buildStorageKey(register), null);
		}
	}


	public static void storeActivityReportUri(Context context, IntentRequestActivityReport intent) {
		// Stores the fixed activity URI string, the same one createActivityReportIntent passes to
		// a new intent.
		intent.storeUri(activityReportUri);
	}

	public static void storeLocationReportUri(Context context, IntentRequestLocationReport intent) {
		// Stores the fixed location URI string, the same one createLocationReportIntent passes to
		// a new intent.
		intent.storeUri(locationReportUri);
	}

	// Appends the location to the stored tracking list and returns the updated JSON
	public static String addLocationToTracking(Context context, Location location, String register) {
		// Returns null without touching storage when there is no register name.
		if (register == null || register.equals("")) {
			return null;
		}
		try {
			String key = buildStorageKey(register);
			// Null here means nothing has been stored yet for this register.
			String stored = PreferenceStorage.getString(context, key);
			// Each entry holds y for latitude, x for longitude and a for accuracy; for example
			// latitude 51.5 and longitude -0.12 are stored as y 51.5 and x -0.12.
			JSONObject locationObject = new JSONObject();
			locationObject.put("y", location.getLatitude());
			locationObject.put("x", location.getLongitude());
			locationObject.put("a", location.getAccuracy());
			// The timestamp is added only on API 17 and later, so readers must treat t as
			// optional; it records when the entry was added, not the fix time carried by the
			// Location.
			if (AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
				locationObject.put("t", System.currentTimeMillis());
			}
			JSONObject tracking;
			JSONArray locations;
			// The first call for a register builds an object with an empty l array; the array is
			// attached before the put below, so the new entry ends up inside the stored object.
			if (stored == null) {
				tracking = new JSONObject();
				locations = new JSONArray();
				tracking.put("l", locations);
			} else {
				tracking = new JSONObject(stored);
				// Existing JSON must be an object with an array under l; otherwise a JSONException
				// is thrown and caught below, before anything is written back.
				locations = tracking.getJSONArray("l");
			}
			locations.put(locationObject);
			// The whole object is serialised again, so the stored string grows with every appended
			// entry.
			String trackingJson = tracking.toString();
			PreferenceStorage.setString(context, key, trackingJson);
			// Returns the full updated JSON, the same string just written to storage.
			return trackingJson;
		} catch (JSONException e) {
			// Parse and put failures are logged to the Location tab and reported to the caller as
			// null.
			logTrackingError(context, e);
			return null;
		}
	}

	public static void showLocationWarnings(Context context) {
		TimedLocationListener.showLocationWarnings(context, null);
	}

	public static void requestBackgroundPermission(Activity activity, Runnable onApproved) {
        // Subscribes to the background-location request with an empty first text and the rationale
        // text; the callback receives a boolean result.
        SingleHelper.subscribe(AndroidUtilsKt.requestBackgroundLocationWithRationale(activity, "", "AutoLocation needs your permission to access background location in order to use the Geofence or the Location monitor, even when the AutoLocation app is not open.\n" +
                "\n" +
                "On the next screen, you will need to enable the \"Allow All the Time\" location permission in order for AutoLocation to access your background location. This is necessary for the app to use the Geofence or the Location monitor, even when the app is not open.\n" +
                "\n" +
                "Please note that AutoLocation will only obtain your location when you explicitly enable these monitors, either from the main AutoLocation app or through a Tasker action. We assure you that your location will never be shared with any third parties, as we prioritize your privacy."), result -> {
            // A false result ends quietly and onApproved runs only on true; both paths return
            // EmptyResult.INSTANCE as the callback's value.
            if (!result) return EmptyResult.INSTANCE;
			onApproved.run();
			return EmptyResult.INSTANCE;
		});
	}

    public static boolean isLocationSharingEnabled(Context context) {
        // Reads a boolean preference by resource id; the value when unset is decided by
        // PreferenceStorage.
        return PreferenceStorage.getBoolean(context, R.string.pref_location_sharing);
	}

    public static boolean isLocationMonitorEnabled(Context context) {
        return PreferenceStorage.getBoolean(context, R.string.pref_location_monitor);
    }

    public static IntentRequestActivityReport createActivityReportIntent(Context context) {
		// The shared URI string and a true flag are passed unchanged; the geofence and location
		// variants below follow the same pattern with their own URI.
		return new IntentRequestActivityReport(context, activityReportUri, true);
	}

	public static IntentRequestGeofenceReport createGeofenceReportIntent(Context context) {
		return new IntentRequestGeofenceReport(context, geofenceReportUri, true);
	}

	public static IntentRequestLocationReport createLocationReportIntent(Context context) {
		return new IntentRequestLocationReport(context, locationReportUri, true);
	}

	public static JSONObject loadLocationJson(Context context, String ID) {
		// Same null or empty guard as addLocationToTracking, so both resolve the same key for the
		// same register.
		if (ID == null || ID.equals("")) {
			return null;
		}
		String locationJson = PreferenceStorage.getString(context, buildStorageKey(ID));
		// Null when nothing is stored under this register's key.
		if (locationJson == null) {
			return null;
		}

		try {
			// Returns the whole tracking object; callers find the entries under its l array.
			return new JSONObject(locationJson);
		} catch (JSONException e) {
			// A corrupt stored value is logged and treated as absent rather than thrown to the
			// caller.
			logTrackingError(context, e);
			return null;
		}
	}

	public static String buildStorageKey(String register) {
		// No separator is inserted: register "home" gives the key "locationTrackinghome"; add,
		// load and clear all derive their keys here.
		return "locationTracking" + register;
	}

	public static String getTransitionName(int transition) {
		// Enter and dwell both map to "entered"; exit and any other value, including unknown
		// codes, map to "exited".
		return transition == Geofence.GEOFENCE_TRANSITION_ENTER
				|| transition == Geofence.GEOFENCE_TRANSITION_DWELL ? "entered"
				: "exited";
	}

    public static boolean isDebugLogEnabled(Context context) {
        return PreferenceStorage.getBoolean(context, R.string.pref_debug_log);
    }

	private static void logToTab(Context context, String message, boolean showNotification, String tabName) {
		// Every tab uses the same colour resource; only the message, notification flag and tab
		// name vary between callers.
		ActivityLogTabs.log(context, message, showNotification, R.string.log_tab_tracking_color, tabName);
	}

	public static void logActivity(Context context, String message) {
		// The log helpers pass false for the notification flag and the alert helpers pass true,
		// each with a fixed tab name.
		logToTab(context, message, false, "Activities");
	}

	public static void alertActivity(Context context, String message) {
		logToTab(context, message, true, "Activities");
	}

	public static void logGeofence(Context context, String message) {
		logToTab(context, message, false, "Geofences");
	}

	public static void alertGeofence(Context context, String message) {
		logToTab(context, message, true, "Geofences");
	}

	public static void logInfo(Context context, String message) {
		logToTab(context, message, false, "Info");
	}

	public static void logLocation(Context context, String message) {
		logToTab(context, message, false, "Location");
	}

	public static void alertLocation(Context context, String message) {
		logToTab(context, message, true, "Location");
	}

	public static void logMockLocation(Context context, String message) {
		logToTab(context, message, false, "Mock Location");
	}

	public static void alertMockLocation(Context context, String message) {
		logToTab(context, message, true, "Mock Location");
	}

	public static void logOrientation(Context context, String message) {
		logToTab(context, message, false, "Orientation");
	}

	public static void alertOrientation(Context context, String message) {
		logToTab(context, message, true, "Orientation");
	}

	public static void alertError(Context context, String message) {
		// A null tab name is passed here; where ActivityLogTabs places the message is decided
		// there.
		logToTab(context, message, true, null);
	}
}
