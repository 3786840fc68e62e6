/*
 * Stores geofence responsiveness as a string preference and reads it as an Int, using 1000 when it
 * is missing or non-numeric.
 */
@file:JvmName("GeofenceSettings")

package com.fenvolia.autolocation.db

import com.fenvolia.common.StringPref

val geofenceResponsivenessPref by StringPref("1000", prefName = "config_geofence_responsiveness")
val geofenceResponsiveness: Int
    get() = geofenceResponsivenessPref?.toIntOrNull() ?: 1000
