/*
 * Gets one fresh location from the fused location API of Google Play services. It hands the
 * location to a callback, or hands null once a timeout passes. The constructor connects a
 * GoogleApiClient and starts a CountDownTimer on the main thread. onConnected then requests
 * updates, and onLocationChanged passes on the first location under 10 seconds old.
 * locationReceived, guarded by lock, makes sure only the first of a location or the timeout
 * reaches deliverLocation. The static methods show notifications about disabled network location
 * or Wifi, and fetch a location synchronously through LocationFetcher.
 */
package com.fenvolia.common;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.fenvolia.common8.AndroidVersionHelper;
import com.fenvolia.common8.NotificationInfo;

import java.util.Date;
import java.util.concurrent.TimeoutException;

import app.functional.ArgRunnable;

public class TimedLocationListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener {

    private Context context;
    private ArgRunnable callback;
    private Integer timeoutMillis;
    private Integer priority;
    private boolean balancedPowerAccuracy;
    private Object lock = new Object();
    /**
     * Set under lock by whichever of onLocationChanged or the timer's onFinish acts first. The
     * other one then returns without delivering.
     */
    private Boolean locationReceived = false;
    /**
     * Assigned in a runnable posted to the main thread, so it can still be null when a location
     * arrives.
     */
    private CountDownTimer timer;
    private GoogleApiClient client;
    private LocationRequest locationRequest;

    public static void showLocationWarnings(Context context, String forWhat) {
        if (forWhat == null)
            forWhat = "Geofences might not work accurately";
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The notification appears only when the network provider is off and the user has not
        // ticked "don't show". The preference reads as false when unset.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !PreferenceStorage.getBoolean2(context, "config_dont_show_location_notification")) {
            new NotificationInfo(context)
                    .setTitle("Network Location is Off")
                    .setText(forWhat + " if you don't allow locations based on Wifi and mobile networks. Touch here to go to location settings.")
                    .setAction(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    .setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity)
                    .setId("networklocationoff")
                    .notifyAutomaticType();
        }
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean showNotificationWifi = false;
        String advancedBit = "";
        // With Wifi off, a notification is shown, except on API 18 and up when background scanning
        // is always available. On those versions, if scanning is not available, the text also
        // mentions that setting.
        if (!wm.isWifiEnabled()) {
            showNotificationWifi = true;
            if (AndroidVersionHelper.isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2)) {
                if (!wm.isScanAlwaysAvailable()) {
                    advancedBit = " or 'Scanning always available' from the advanced wifi settings";
                } else {
                    showNotificationWifi = false;
                }
            }
        }
        // Both notifications are suppressed by the same preference key.
        if (showNotificationWifi && !PreferenceStorage.getBoolean2(context, "config_dont_show_location_notification")) {
            new NotificationInfo(context)
                    .setTitle("Wifi is Off")
                    .setText(forWhat + " if you don't enable Wifi" + advancedBit + ". Touch here to go to wifi settings.")
                    .setAction(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS))
                    .setActionIntentType(NotificationInfo.NotificationInfoActionType.Activity)
                    .setId("wifioff")
                    .notifyAutomaticType();
        }
    }

    private void deliverLocation(Location location) {
        // The client is released before the callback runs, so connection callbacks stop reaching
        // this listener.
        client.unregisterConnectionCallbacks(this);
        client.disconnect();
        callback.run(location);
        if (timer != null)
            new MainThreadPoster().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    timer.cancel();
                }
            });
    }

    public TimedLocationListener(Context context, ArgRunnable callback, Integer priority, Integer timeoutMillis) {
        this.context = context;
        this.callback = callback;
        this.timeoutMillis = timeoutMillis;
        if (priority == null)
            priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        this.priority = priority;
        balancedPowerAccuracy = priority == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
        //Create the client we'll need
        client = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connecting is asynchronous. onConnected, onConnectionSuspended or onConnectionFailed is
        // called later.
        client.connect();
        // A null timeout means 60,000 ms, that is 60 seconds.
        final Integer timeout = timeoutMillis == null ? 60 * 1000 : timeoutMillis;
        new MainThreadPoster().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The tick interval equals the total time, so only onFinish matters. For example,
                // timeoutMillis 5000 fires onFinish about 5 seconds after start.
                timer = new CountDownTimer(timeout, timeout) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        // On timeout the callback gets null and the client is disconnected, unless
                        // a location was delivered first.
                        synchronized (lock) {
                            if (locationReceived) return;
                            locationReceived = true;
                        }
                        // Unlike a delivered location, this call runs outside the lock, once the
                        // flag has been claimed.
                        deliverLocation(null);
                    }
                };
                timer.start();
            }
        });
    }

    public static Location getCurrentLocation(Context context, Integer priority) {
        try {
            // A null timeout leads to the getNoExceptions branch of getCurrentLocationWithTimeout.
            return getCurrentLocationWithTimeout(context, priority, null);
        } catch (TimeoutException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Location getCurrentLocationWithTimeout(Context context, Integer priority, Integer timeoutMillis) throws TimeoutException {
        // The fetcher is built from context and priority. Only when a timeout is given does it
        // call getWithTimeout, the call that declares TimeoutException.
        LocationFetcher.LocationFetcherBuilder locationFetcherBuilder = new LocationFetcher.LocationFetcherBuilder(context, priority);
        if (timeoutMillis != null) {
            locationFetcherBuilder.setTimeOutMillis(timeoutMillis);
            return new LocationFetcher(new LocationFetcher.LocationFetcherTask(locationFetcherBuilder)).getWithTimeout();
        } else
            return new LocationFetcher(new LocationFetcher.LocationFetcherTask(locationFetcherBuilder)).getNoExceptions();
    }

    private synchronized LocationRequest getLocationRequest() {
        // Created once per listener under synchronization. The 1 ms interval asks for updates as
        // often as possible, at the priority chosen in the constructor.
        if (this.locationRequest == null) {
            this.locationRequest = new LocationRequest();
            this.locationRequest.setInterval(1);
            this.locationRequest.setPriority(this.priority);
            return this.locationRequest;
        } else
            return this.locationRequest;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The warnings are shown only when balancedPowerAccuracy is set.
        if (this.balancedPowerAccuracy)
            showLocationWarnings(context, "Your Location might not be returned");
        // This object receives the updates, so each one arrives in onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(client, this.getLocationRequest(), this);
    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    /**
     * A failed connection delivers nothing here. Only the timer's onFinish then calls back, with
     * null.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        synchronized (lock) {
            // Null locations are ignored, and locations after the first delivery are dropped.
            if (location != null) {
                if (locationReceived) return;
                //ignore locations older than 10 seconds
                if (location.getTime() + 10 * 1000 > new Date().getTime()) {
                    // A fix stamped 8 seconds ago passes, while one 11 seconds old is dropped and
                    // the listener waits for the next update or the timeout.
                    locationReceived = true;
                    // The callback runs while lock is held.
                    deliverLocation(location);
                }
            }
        }
    }
}
