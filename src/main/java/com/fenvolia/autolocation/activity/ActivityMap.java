/*
 * Shows a scrolling plain-text list of stored geofences instead of a map: the one whose id came in
 * EXTRA_GEOFENCE_ID or, with no id, every geofence getAllByName returns, in that order. Each
 * geofence gets one line with its name, latitude and longitude, radius in metres and status.
 */
package com.fenvolia.autolocation.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The geofences map. No map renderer is at hand here, so it lists the geofences it is handed (one
 * by EXTRA_GEOFENCE_ID, else all) with their centre, radius and status.
 */
public class ActivityMap extends Activity {
    public static final String EXTRA_GEOFENCE_ID = "EXTRA_GEOFENCE_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeofenceDatabase database = GeofenceDatabase.getInstance(this);
        String id = getIntent().getStringExtra(EXTRA_GEOFENCE_ID);
        List<GeofenceRecord> geofences = new ArrayList<>();
        // With no extra, all geofences are listed. An id the database doesn't know leaves the list
        // empty instead of failing.
        if (id == null) {
            geofences.addAll(database.getAllByName());
        } else if (database.getItem(id) != null) {
            geofences.add((GeofenceRecord) database.getItem(id));
        }
        StringBuilder text = new StringBuilder();
        for (GeofenceRecord geofence : geofences) {
            text.append(geofence.getName()).append(": ").append(geofence.getLatitude()).append(", ").append(geofence.getLongitude())
                    .append(" radius ").append(geofence.getRadius()).append(" m, ").append(geofence.getStatusDescription()).append("\n");
        }
        TextView textView = new TextView(this);
        // An empty list, from an empty database or an unknown id, shows "No geofences" rather than
        // a blank screen.
        textView.setText(text.length() == 0 ? "No geofences" : text);
        // The ScrollView lets a long list scroll.
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
    }
}
