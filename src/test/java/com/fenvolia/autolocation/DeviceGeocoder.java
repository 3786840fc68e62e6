package com.fenvolia.autolocation;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The device's geocoding backend, for the host example and the tests: Robolectric's own Geocoder
 * shadow keeps its addresses per Geocoder, and the app makes its own. ADDRESSES are what the
 * device knows; from a point: those within 1 km, nearest first; from a name: those whose address
 * line or feature name contains it.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    public static final List<Address> ADDRESSES = new ArrayList<>();

    /**
     * An address from "lat|lng|address line|locality|postal code|country code|country".
     */
    public static Address address(String text) {
        String[] parts = (text + "||||||").split("\\|", -1);
        Address address = new Address(Locale.UK);
        address.setLatitude(Double.parseDouble(parts[0]));
        address.setLongitude(Double.parseDouble(parts[1]));
        address.setAddressLine(0, parts[2]);
        address.setFeatureName(parts[2].split(",")[0]);
        address.setLocality(parts[3]);
        address.setPostalCode(parts[4]);
        address.setCountryCode(parts[5]);
        address.setCountryName(parts[6]);
        return address;
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) throw new IllegalArgumentException("invalid point " + latitude + "," + longitude);
        List<Address> found = new ArrayList<>();
        for (Address address : ADDRESSES) {
            if (distance(address, latitude, longitude) <= 1000) found.add(address);
        }
        found.sort(Comparator.comparingDouble(address -> distance(address, latitude, longitude)));
        return found.subList(0, Math.min(maxResults, found.size()));
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude, double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
        List<Address> found = new ArrayList<>();
        for (Address address : ADDRESSES) {
            String text = (address.getAddressLine(0) + " " + address.getFeatureName()).toLowerCase(Locale.ROOT);
            if (found.size() < maxResults && text.contains(name.toLowerCase(Locale.ROOT))) found.add(address);
        }
        return found;
    }

    private static float distance(Address address, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), result);
        return result[0];
    }
}
