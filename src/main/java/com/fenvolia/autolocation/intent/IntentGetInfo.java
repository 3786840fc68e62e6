/*
 * Tasker action that runs a fixed set of location lookups set up from the plugin's settings:
 * distance between two points, address from coordinates, coordinates from a search query, nearby
 * places, a geofence by name, geofence status, a static map image and a street view image.
 * getFetchers builds them once from the current settings and caches the list in infoFetchers. fire
 * runs them all and turns any throwable into a failed ActionFireResult. fillLocalVarsAndValues
 * then exports each lookup's values under the al prefix, which only happens once getFetchers has
 * been called on this instance.
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.activity.ActivityConfigGetInfo;
import com.fenvolia.autolocation.service.ServiceLongRunningTaskerActionAutoLocation;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;
import com.fenvolia.common.tasker.IntentTaskerPlugin;

import java.util.HashMap;

import maps.places.AddressLookup;
import maps.places.DistanceCalculator;
import maps.places.GeocodeLookup;
import maps.places.GeofenceLookup;
import maps.places.GeofenceStatusLookup;
import maps.places.LocationLookup;
import maps.places.LookupList;
import maps.places.NearbyPlacesSearch;
import maps.places.StaticMapImage;
import maps.places.StreetViewImage;

public class IntentGetInfo extends IntentTaskerActionPlugin {


    /**
     * Unlike the condition plugins, neither constructor here calls setExtraStringBlurb.
     */
    public IntentGetInfo(Context context) {
        super(context);
    }

    public String getDistanceLongitudeB() {
        return this.getTaskerValue(R.string.pl_distancelongitudeb);
    }

    public String getLocationName() {
        return this.getTaskerValue(R.string.pl_lookupname);
    }

    /**
     * Lookup list, null until getFetchers runs and never rebuilt afterwards, so settings changed
     * later on the same instance are not picked up. It is package-private, so classes in this
     * package can read it directly.
     */
    LookupList infoFetchers = null;

    /**
     * Called by fire; once it has run, fillLocalVarsAndValues has lookups to export.
     */
    public LookupList getFetchers() {
        if (infoFetchers == null) {
            // Each lookup receives the setting values as read at this moment, mostly as unparsed
            // strings taken straight from the settings.
            infoFetchers = new LookupList();
            infoFetchers.add(new DistanceCalculator(context, getDistanceLatitudeA(), getDistanceLongitudeA(), getDistanceLatitudeB(), getDistanceLongitudeB()));
            infoFetchers.add(new AddressLookup(context, getAddressLookupLatitude(), getAddressLookupLongitude()));
            infoFetchers.add(new GeocodeLookup(context, getCoordinatesSearchQuery(), getCoordinatesMaxResults()));
            infoFetchers.add(new NearbyPlacesSearch(context, getPoiLatitude(), getPoiLongitude(), getPoiRadius(), getPoiKeyword(), getPoiOpenNow(), getPoiRankBy(), getExtraText()));
            infoFetchers.add(new GeofenceLookup(context, getLocationName()));
            // Unboxed here, so the enabled flag reaches GeofenceStatusLookup as a primitive
            // boolean.
            infoFetchers.add(new GeofenceStatusLookup(context, getGeofenceStatusEnabled().booleanValue(), getGeofenceStatusLatitude(), getGeofenceStatusLongitude()));
            // Gets the raw stored map type value, not the display entry that getMapImageType
            // produces for the summary. The same extra text is also handed to the nearby search
            // and street view lookups.
            infoFetchers.add(new StaticMapImage(context, getMapImageCenter(), getMapImageZoom(), getMapImageWidth(), getMapImageHeight(), getMapImageTypeRaw(), getMapImageMarkers(), getMapImagePath(), getMapImageDownload(), getExtraText()));
            infoFetchers.add(new StreetViewImage(context, getStreetViewLocation(), getStreetViewFieldOfView(), getStreetViewWidth(), getStreetViewHeight(), getStreetViewHeading(), getStreetViewPitch(), getStreetViewDownload(), getExtraText()));
        }
        return infoFetchers;
    }

    public String getAddressLookupLatitude() {
        return this.getTaskerValue(R.string.pl_latitudeaddresslookup);
    }

    public String getAddressLookupLongitude() {
        return this.getTaskerValue(R.string.pl_longitudeaddresslookup);
    }

    public Boolean getMapImageDownload() {
        return this.getTaskerValue(R.string.pl_mapimagedownload, false);
    }

    public String getMapImageHeight() {
        return this.getTaskerValue(R.string.pl_mapimageheight);
    }

    public String getMapImageCenter() {
        return this.getTaskerValue(R.string.pl_mapimagecenter);
    }

    public String getMapImageMarkers() {
        return this.getTaskerValue(R.string.pl_mapimagemarkers);
    }

    public String getMapImagePath() {
        return this.getTaskerValue(R.string.pl_mapimagepath);
    }

    public String getMapImageTypeRaw() {
        return this.getTaskerValue(R.string.pl_mapimagetype);
    }

    public String getMapImageType() {
        // Converts the stored raw value into its display label using the two parallel arrays; only
        // the summary uses this, while the map lookup gets the raw value.
        return getEntryFromListValue(R.array.mapimagetype_values, R.array.mapimagetype_entries, getMapImageTypeRaw());

    }

    public String getMapImageWidth() {
        return this.getTaskerValue(R.string.pl_mapimagewidth);
    }

    public String getMapImageZoom() {
        return this.getTaskerValue(R.string.pl_mapimagezoom);
    }

    public String getPoiKeyword() {
        return this.getTaskerValue(R.string.pl_poikeyword);
    }

    public String getPoiLatitude() {
        return this.getTaskerValue(R.string.pl_poilatitude);
    }

    public String getPoiLongitude() {
        return this.getTaskerValue(R.string.pl_poilongitude);
    }

    public Boolean getPoiOpenNow() {
        return this.getTaskerValue(R.string.pl_poiopennow, false);
    }

    public String getPoiRadius() {
        return this.getTaskerValue(R.string.pl_poiradius);
    }

    public String getPoiRankBy() {
        return this.getTaskerValue(R.string.pl_poirankby);
    }

    public Boolean getStreetViewDownload() {
        return this.getTaskerValue(R.string.pl_streetviewdownload, false);
    }

    public String getStreetViewFieldOfView() {
        return this.getTaskerValue(R.string.pl_streetviewfieldofview);
    }

    public String getStreetViewHeading() {
        return this.getTaskerValue(R.string.pl_streetviewheading);
    }

    public String getStreetViewHeight() {
        return this.getTaskerValue(R.string.pl_streetviewheight);
    }

    public String getStreetViewLocation() {
        return this.getTaskerValue(R.string.pl_streetviewlocation);
    }

    public String getStreetViewPitch() {
        return this.getTaskerValue(R.string.pl_streetviewpitch);
    }

    public String getStreetViewWidth() {
        return this.getTaskerValue(R.string.pl_streetviewwidth);
    }

    @Override
    protected void addKeysToList() {
        // Keys are grouped per lookup, and each getter reads back through the same resource id.
        // Point B's longitude uses pl_distancelongitudeb, unlike the plain ids for the other
        // coordinates. Four keys are booleans and the rest are strings.
        this.addStringKey(R.string.pl_latitudea);
        this.addStringKey(R.string.pl_longitudea);
        this.addStringKey(R.string.pl_latitudeb);
        this.addStringKey(R.string.pl_distancelongitudeb);

        this.addStringKey(R.string.pl_latitudeaddresslookup);
        this.addStringKey(R.string.pl_longitudeaddresslookup);

        this.addStringKey(R.string.pl_poilatitude);
        this.addStringKey(R.string.pl_poilongitude);
        this.addStringKey(R.string.pl_poiradius);
        this.addStringKey(R.string.pl_poikeyword);
        this.addBooleanKey(R.string.pl_poiopennow);
        this.addStringKey(R.string.pl_poirankby);

        this.addStringKey(R.string.pl_searchquery);
        this.addStringKey(R.string.pl_maxresults);
        this.addStringKey(R.string.pl_lookupname);

        this.addStringKey(R.string.pl_geofencestatuslatitude);
        this.addBooleanKey(R.string.pl_trackgeofencestatus);
        this.addStringKey(R.string.pl_geofencestatuslongitude);

        this.addStringKey(R.string.pl_mapimagecenter);
        this.addStringKey(R.string.pl_mapimagezoom);
        this.addStringKey(R.string.pl_mapimagewidth);
        this.addStringKey(R.string.pl_mapimageheight);
        this.addStringKey(R.string.pl_mapimagetype);
        this.addStringKey(R.string.pl_mapimagemarkers);
        this.addStringKey(R.string.pl_mapimagepath);
        this.addBooleanKey(R.string.pl_mapimagedownload);

        this.addStringKey(R.string.pl_extratext);

        this.addStringKey(R.string.pl_streetviewlocation);
        this.addStringKey(R.string.pl_streetviewwidth);
        this.addStringKey(R.string.pl_streetviewheight);
        this.addStringKey(R.string.pl_streetviewfieldofview);
        this.addStringKey(R.string.pl_streetviewpitch);
        this.addStringKey(R.string.pl_streetviewheading);
        this.addBooleanKey(R.string.pl_streetviewdownload);
    }

    @Override
    public void fillLocalVarsAndValues(HashMap<String, String> localVars) {
        // Lookup values are added after the base values and in list order, so a later lookup's
        // variable overwrites an earlier one with the same name.
        super.fillLocalVarsAndValues(localVars);
        // Before getFetchers has run there are no lookups, and only the base values are exported.
        if (infoFetchers != null) {
            for (LocationLookup lookup : infoFetchers) {
                localVars.putAll(IntentTaskerPlugin.getLocalVarAndValues(context, "al", lookup));
            }
        }
    }

    @Override
    public ActionFireResult fire() {
        try {
            // getFetchers builds the list on first use, so the first fire fixes the settings that
            // the lookups use.
            this.getFetchers().executeAll();
        } catch (Throwable e) {
            // Catching Throwable means errors as well as exceptions from any lookup become a
            // failed result instead of escaping fire.
            return new ActionFireResult(e);
        }
        // Reached only when executeAll returns normally.
        return new ActionFireResult(Boolean.TRUE);

    }

    @Override
    protected Class getConfigActivity() {
        return ActivityConfigGetInfo.class;
    }

    @Override
    public Class getLongRunningServiceClass() {
        return ServiceLongRunningTaskerActionAutoLocation.class;
    }

    public String getExtraText() {
        return this.getTaskerValue(R.string.pl_extratext);
    }

    @Override
    public void setExtraStringBlurb() {
        // Covers every setting, grouped by lookup. The map type shows its display entry, and
        // nothing here builds or runs the lookups.
        StringBuilder stringBuilder = new StringBuilder();
        appendIfNotNull(stringBuilder, "Distance Latitude Point A", getDistanceLatitudeA());
        appendIfNotNull(stringBuilder, "Distance Longitude Point A", getDistanceLongitudeA());
        appendIfNotNull(stringBuilder, "Distance Latitude Point B", getDistanceLatitudeB());
        appendIfNotNull(stringBuilder, "Distance Longitude Point B", getDistanceLongitudeB());
        appendIfNotNull(stringBuilder, "Address Lookup Latitude", getAddressLookupLatitude());
        appendIfNotNull(stringBuilder, "Address Lookup Longitude", getAddressLookupLongitude());
        appendIfNotNull(stringBuilder, "POI Latitude", getPoiLatitude());
        appendIfNotNull(stringBuilder, "POi Longitude", getPoiLongitude());
        appendIfNotNull(stringBuilder, "POI Radius", getPoiRadius());
        appendIfNotNull(stringBuilder, "POI Keyword", getPoiKeyword());
        appendIfNotNull(stringBuilder, "POI Open Now", getPoiOpenNow());
        appendIfNotNull(stringBuilder, "POI Rank By", getPoiRankBy());
        appendIfNotNull(stringBuilder, "Name", getLocationName());
        appendIfNotNull(stringBuilder, "Coordinates Search Query", getCoordinatesSearchQuery());
        appendIfNotNull(stringBuilder, "Coordinates Max Results", getCoordinatesMaxResults());
        appendIfNotNull(stringBuilder, "Get Geofence Status", getGeofenceStatusEnabled());
        appendIfNotNull(stringBuilder, "Geofence Status Latitude", getGeofenceStatusLatitude());
        appendIfNotNull(stringBuilder, "Geofence Status Longitude", getGeofenceStatusLongitude());
        appendIfNotNull(stringBuilder, "Map Image Center", getMapImageCenter());
        appendIfNotNull(stringBuilder, "Map Image Zoom", getMapImageZoom());
        appendIfNotNull(stringBuilder, "Map Image Width", getMapImageWidth());
        appendIfNotNull(stringBuilder, "Map Image Height", getMapImageHeight());
        appendIfNotNull(stringBuilder, "Map Image Type", getMapImageType());
        appendIfNotNull(stringBuilder, "Map Image Markers", getMapImageMarkers());
        appendIfNotNull(stringBuilder, "Map Image Path", getMapImagePath());
        appendIfNotNull(stringBuilder, "Map Image Download", getMapImageDownload());
        // The only label here that comes from a string resource instead of being written inline.
        appendIfNotNull(stringBuilder, getString(R.string.label_extratext), getExtraText());
        appendIfNotNull(stringBuilder, "Street View Location", getStreetViewLocation());
        appendIfNotNull(stringBuilder, "Street View Width", getStreetViewWidth());
        appendIfNotNull(stringBuilder, "Street View Height", getStreetViewHeight());
        appendIfNotNull(stringBuilder, "Street View Field Of View", getStreetViewFieldOfView());
        appendIfNotNull(stringBuilder, "Street View Pitch", getStreetViewPitch());
        appendIfNotNull(stringBuilder, "Street View Heading", getStreetViewHeading());
        appendIfNotNull(stringBuilder, "Street View Download", getStreetViewDownload());
        super.setExtraStringBlurb(stringBuilder.toString());
    }


    public Boolean getGeofenceStatusEnabled() {
        return this.getTaskerValue(R.string.pl_trackgeofencestatus, false);
    }


    public String getGeofenceStatusLatitude() {
        return this.getTaskerValue(R.string.pl_geofencestatuslatitude);
    }

    public String getGeofenceStatusLongitude() {
        return this.getTaskerValue(R.string.pl_geofencestatuslongitude);
    }

    public String getCoordinatesMaxResults() {
        return this.getTaskerValue(R.string.pl_maxresults);
    }

    public String getCoordinatesSearchQuery() {
        return this.getTaskerValue(R.string.pl_searchquery);
    }

    public String getDistanceLatitudeA() {
        return this.getTaskerValue(R.string.pl_latitudea);
    }

    public String getDistanceLongitudeA() {
        return this.getTaskerValue(R.string.pl_longitudea);
    }

    public String getDistanceLatitudeB() {
        return this.getTaskerValue(R.string.pl_latitudeb);
    }

    public IntentGetInfo(Context context, Intent intent) {
        super(context, intent);
    }

}
