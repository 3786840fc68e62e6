package com.fenvolia.autolocation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.autolocation.activity.ActivityConfigGetInfo;
import com.fenvolia.autolocation.activity.ActivityConfigMap;
import com.fenvolia.autolocation.db.GeofenceDatabase;
import com.fenvolia.autolocation.db.GeofenceRecord;
import com.fenvolia.common.PreferenceStorage;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.google.android.gms.location.Geofence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import localserver.LocalWebServices;
import maps.places.DistanceCalculator;
import maps.places.GeocodeLookup;
import maps.places.GeofenceStatusLookup;
import maps.places.LocationLookup;
import maps.places.LookupList;
import maps.places.NearbyPlacesSearch;
import maps.places.StaticMapImage;
import maps.places.StreetViewImage;

/**
 * The get-info action's eight look-ups and the open-map action's modes as Tasker runs them (config
 * screen, saved bundle, fire, the action's service, Tasker's completion intent), then the rules
 * the look-ups rest on. The maps web APIs are the local stand-in; the device's geocoder knows the
 * addresses given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class GetInfoMapTest {
    private static final String KEY = "AIzaSyLocalStandInKey0123456789abcdefgh";
    private final Application app = RuntimeEnvironment.getApplication();
    private LocalWebServices server;

    @Before
    public void setUp() throws Exception {
        GeofencePluginTest.freshStore(app);
        server = LocalWebServices.get();
        PreferenceStorage.setString(app, LocationLookup.MAPS_API_SETTING, server.urlFor("https://maps.googleapis.com/"));
        DeviceGeocoder.ADDRESSES.clear();
        DeviceGeocoder.ADDRESSES.add(DeviceGeocoder.address("51.5081|-0.1281|Trafalgar Square, London WC2N 5DN|London|WC2N 5DN|GB|United Kingdom"));
        DeviceGeocoder.ADDRESSES.add(DeviceGeocoder.address("51.5089|-0.1283|National Gallery, Trafalgar Square, London|London|WC2N 5DN|GB|United Kingdom"));
        DeviceGeocoder.ADDRESSES.add(DeviceGeocoder.address("48.8584|2.2945|Eiffel Tower, Paris|Paris|75007|FR|France"));
    }

    /** Config screen, saved bundle, Tasker's fire, the service Android runs: the variables and "code". */
    private Bundle fire(Class<? extends Activity> screen, String... settings) throws Exception {
        Activity activity = Robolectric.buildActivity(screen, new Intent()).setup().get();
        for (int i = 0; i < settings.length; i += 2) HostExample.setPreference(activity, settings[i], settings[i + 1]);
        activity.finish();
        HostExample.sendOrdered(app, new Intent("com.twofortyfouram.locale.intent.action.FIRE_SETTING").setPackage(app.getPackageName())
                .putExtras(shadowOf(activity).getResultIntent())
                .putExtra("net.dinglisch.android.extras.PLUGIN_COMPLETION_INTENT", new Intent(HostExample.COMPLETE).toUri(Intent.URI_INTENT_SCHEME)));
        Object[] answer = HostExample.runFireService(app);
        Bundle variables = ((Bundle) answer[1]).getBundle(IntentTaskerPlugin.EXTRA_VARIABLES);
        variables.putInt("code", (Integer) answer[0]);
        return variables;
    }

    private static void geofence(String name, double latitude, double longitude, int status) {
        GeofenceRecord record = new GeofenceRecord(RuntimeEnvironment.getApplication(), name, latitude, longitude, 150);
        record.setStatus(status);
        GeofenceDatabase.getInstance(RuntimeEnvironment.getApplication()).insertItem(record);
    }

    private static float number(Bundle variables, String name) {
        return Float.parseFloat(variables.getString(name));
    }

    @Test
    public void getInfoRunsEveryLookupFilledIn() throws Exception {
        geofence("Home", 51.508, -0.1281, Geofence.GEOFENCE_TRANSITION_ENTER);
        geofence("Work", 51.5194, -0.127, Geofence.GEOFENCE_TRANSITION_EXIT);
        geofence("Paris", 48.8584, 2.2945, Geofence.GEOFENCE_TRANSITION_EXIT);
        Bundle v = fire(ActivityConfigGetInfo.class, "pl_latitudea", "51.5074", "pl_longitudea", "-0.1278", "pl_latitudeb", "48.8566", "pl_distancelongitudeb", "2.3522",
                "pl_latitudeaddresslookup", "51.508", "pl_longitudeaddresslookup", "-0.1281", "pl_searchquery", "trafalgar square", "pl_maxresults", "5",
                "pl_poilatitude", "51.508", "pl_poilongitude", "-0.1281", "pl_poiradius", "300", "pl_poikeyword", "food", "pl_extratext", KEY,
                "pl_lookupname", "work", "pl_trackgeofencestatus", "true", "pl_geofencestatuslatitude", "51.5143", "pl_geofencestatuslongitude", "-0.1268",
                "pl_mapimagecenter", "Trafalgar Square", "pl_mapimagewidth", "300", "pl_mapimageheight", "200", "pl_mapimagedownload", "true",
                "pl_streetviewlocation", "51.508,-0.128", "pl_streetviewwidth", "320", "pl_streetviewheight", "240", "pl_streetviewdownload", "true");
        assertEquals(Activity.RESULT_OK, v.getInt("code"));
        assertEquals(343.9f, number(v, "%aldistancekm"), 0.5f);
        assertEquals(number(v, "%aldistance") * 0.0006213712f, number(v, "%aldistancemiles"), 0.01f);
        assertEquals("Trafalgar Square, London WC2N 5DN", v.getString("%aladdresses1"));
        assertEquals("National Gallery, Trafalgar Square, London", v.getString("%aladdresses2"));
        assertNull(v.getString("%aladdresses3"));
        assertEquals("WC2N 5DN", v.getString("%alpostalcodes1"));
        assertEquals("51.5081", v.getString("%alcoordenatelatitudes1"));
        assertEquals("51.5089", v.getString("%alcoordenatelatitudes2"));
        assertEquals("Caffe Nero Strand", v.getString("%alpoinames1"));
        assertEquals("Costa Coffee Charing Cross", v.getString("%alpoinames2"));
        assertEquals("The Chandos", v.getString("%alpoinames3"));
        assertEquals("cafe,food,point_of_interest,establishment", v.getString("%alpoitypes1"));
        assertEquals("51.509", v.getString("%alpoilatitudes1"));
        assertTrue(number(v, "%alpoidistances3") > 150 && number(v, "%alpoidistances3") < 200);
        assertEquals("51.5194", v.getString("%allatitude"));
        assertArrayEquals(new String[]{"Work", "Home", "Paris"}, new String[]{v.getString("%algeofences1"), v.getString("%algeofences2"), v.getString("%algeofences3")});
        assertEquals("Outside", v.getString("%alstatusesdesc1"));
        assertEquals("1", v.getString("%alstatuses2"));
        assertTrue(number(v, "%aldistances1") < number(v, "%aldistances2"));
        assertTrue(v.getString("%almapurl").startsWith(server.urlFor("https://maps.googleapis.com/") + "maps/api/staticmap?center=Trafalgar%20Square&size=300x200&maptype=roadmap&sensor=true&zoom=14&key=" + KEY));
        BufferedImage map = ImageIO.read(new File(v.getString("%almaplocal")));
        assertEquals(300, map.getWidth());
        assertEquals(200, map.getHeight());
        assertTrue(v.getString("%alstreetviewurl").endsWith("streetview?location=51.508%2C-0.128&size=320x240&key=" + KEY));
        assertEquals(240, ImageIO.read(new File(v.getString("%alstreetviewlocal"))).getHeight());

        // without a point the geofences keep the store's order
        Bundle unplaced = fire(ActivityConfigGetInfo.class, "pl_trackgeofencestatus", "true");
        assertArrayEquals(new String[]{"Home", "Paris", "Work"}, new String[]{unplaced.getString("%algeofences1"), unplaced.getString("%algeofences2"), unplaced.getString("%algeofences3")});
    }

    @Test
    public void openMapStartsTheViewOfEachMode() throws Exception {
        String[][] modes = {{"Map", "geo:0,0?q=51.5,-0.12"}, {"Navigation", "google.navigation:q=51.5,-0.12"},
                {"Walking Navigation", "google.navigation:q=51.5,-0.12&mode=w"}, {"Directions", "http://maps.google.com/maps/?myl=saddr&layer=t&dirflg=d&daddr=51.5,-0.12"},
                {"Google Maps", "http://maps.google.com/maps/?myl=saddr&t=k&q=51.5,-0.12"}, {"Street View", "google.streetview:cbll=51.5,-0.12&cbp=1,0,,0,1&mz=18"}};
        for (String[] mode : modes) {
            assertEquals(Activity.RESULT_OK, fire(ActivityConfigMap.class, "pl_map_mode", mode[0], "pl_map_latitude", "51.5", "pl_map_longitude", "-0.12").getInt("code"));
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(mode[0], mode[1], started.getDataString());
        }
        // Street View of a place by name: geocoded first; a name the geocoder doesn't know is searched on the map
        fire(ActivityConfigMap.class, "pl_map_mode", "Street View", "pl_map_custom_search", "National Gallery");
        assertEquals("google.streetview:cbll=51.5089,-0.1283&cbp=1,0,,0,1&mz=18", shadowOf(app).getNextStartedActivity().getDataString());
        fire(ActivityConfigMap.class, "pl_map_mode", "Street View", "pl_map_custom_search", "Atlantis");
        assertEquals("geo:0,0?q=Atlantis&cbp=1,0,,0,1&mz=18", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void lookupsAreValidAndReadyByTheirSettings() {
        assertTrue(new DistanceCalculator(app, "%lat", "1", "2", "3").isValid());
        assertFalse(new DistanceCalculator(app, "%lat", "1", "2", "3").isReady());
        assertFalse(new DistanceCalculator(app, "north", "1", "2", "3").isValid());
        assertFalse(new NearbyPlacesSearch(app, "51.5", "-0.1", null, "cafe", false, null, KEY).isValid());
        assertTrue(new NearbyPlacesSearch(app, "51.5", "-0.1", null, "cafe", false, "distance", KEY).isReady());
        assertFalse(new GeofenceStatusLookup(app, false, "51.5", "-0.1").isValid());
        assertFalse(new GeocodeLookup(app, "", "2").isValid());
        LookupList list = new LookupList();
        list.add(new StaticMapImage(app, "", null, null, null, null, null, null, false, KEY));
        list.add(new StreetViewImage(app, "Paris", null, null, null, null, null, false, KEY));
        assertEquals(1, list.size());
    }

    @Test
    public void imageUrlsTakeDefaultsOnTheRealHostWithoutTheSetting() {
        PreferenceStorage.setString(app, LocationLookup.MAPS_API_SETTING, null);
        StaticMapImage map = new StaticMapImage(app, "Paris", "far", null, null, null, "Paris", null, false, KEY);
        map.execute();
        assertEquals("http://maps.googleapis.com/maps/api/staticmap?center=Paris&size=640x360&maptype=roadmap&sensor=true&zoom=14&markers=Paris&key=" + KEY, map.getMapUrl());
        StreetViewImage view = new StreetViewImage(app, "Paris", "90", null, null, "180", null, false, KEY);
        view.execute();
        assertEquals("http://maps.googleapis.com/maps/api/streetview?location=Paris&size=640x360&fov=90&heading=180&key=" + KEY, view.getMapUrl());
        try {
            new StaticMapImage(app, "Paris", null, null, null, null, null, null, false, "").execute();
            throw new AssertionError("no key");
        } catch (RuntimeException e) {
            assertEquals("Can't generate Google maps image without an API Key", e.getMessage());
        }
    }

    @Test
    public void nearbyRankedByDistanceFiltersTheRadiusItselfAndStopsOnTheServiceError() throws Exception {
        NearbyPlacesSearch search = new NearbyPlacesSearch(app, 51.508, -0.1281, "300", "cafe", false, "distance", KEY);
        search.execute();
        LocalWebServices.Request request = server.requests().get(server.requests().size() - 1);
        assertEquals("51.508,-0.1281", request.query.get("location"));
        assertFalse(request.query.containsKey("radius"));
        assertEquals("distance", request.query.get("rankby"));
        assertArrayEquals(new String[]{"Caffe Nero Strand", "Costa Coffee Charing Cross"}, search.getPoiNames());
        Bundle denied = fire(ActivityConfigGetInfo.class, "pl_poilatitude", "51.508", "pl_poilongitude", "-0.1281", "pl_poiradius", "300", "pl_extratext", "my-key");
        assertEquals(1, denied.getInt("code"));
        assertEquals("The provided API key is invalid.", denied.getString("%errmsg"));
        assertEquals("Can't check points of interest without an API Key", fire(ActivityConfigGetInfo.class, "pl_poilatitude", "51.5", "pl_poilongitude", "-0.1", "pl_poiradius", "300").getString("%errmsg"));
    }
}
