/*
 * Reverse-geocodes one latitude/longitude pair into at most five addresses and exposes each
 * address field to Tasker as an array variable. The constructors take the coordinates either as
 * doubles or as text. Text that is a Tasker variable reference still passes isValid, so LookupList
 * accepts it, but execute only calls performLookup once isReady sees both coordinates as parsed
 * values. performLookup fills fourteen parallel arrays, where index i of every array describes the
 * same Address, and the getters hand those arrays to Tasker.
 */
package maps.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.TaskerVariable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.location.LocationTrackingUtil;

public class AddressLookup extends LocationLookup {
    /**
     * Raw text given for each coordinate. Only the String constructor sets it, so isValid can
     * accept a % variable reference that did not parse as a number.
     */
    String latitudeVariable;
    String longitudeVariable;
    /**
     * Parsed coordinates. They are null when the Double constructor got null or when
     * Util.parseDouble returned its null fallback, and either case keeps isReady false.
     */
    Double latitude;
    Double longitude;

    @Override
    protected void performLookup() {
        // A new Geocoder is created on every run and bound to this lookup's context.
        Geocoder geocoder = new Geocoder(context);
        try {
            // Asks for at most 5 matches. The coordinates are unboxed here, which is why execute
            // only reaches this call after isReady confirmed both are non-null.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 5);
            // There is one list per exposed field. Each address appends exactly one element to
            // every list, nulls included, so the arrays stay index-aligned across fields.
            List<String> allAddresses = new ArrayList<String>();
            List<String> allAdminAreas = new ArrayList<String>();
            List<String> allCountryCodes = new ArrayList<String>();
            List<String> allCountryNames = new ArrayList<String>();
            List<String> allFeatureNames = new ArrayList<String>();
            List<String> allLocalities = new ArrayList<String>();
            List<String> allPhones = new ArrayList<String>();
            List<String> allPostalCodes = new ArrayList<String>();
            List<String> allPremises = new ArrayList<String>();
            List<String> allSubAdminAreas = new ArrayList<String>();
            List<String> allSubLocalities = new ArrayList<String>();
            List<String> allSubThoroughfares = new ArrayList<String>();
            List<String> allThoroughfares = new ArrayList<String>();
            List<String> allUrls = new ArrayList<String>();
            // A null result is treated like no matches: the loop is skipped, and every array below
            // is set to an empty array rather than left as it was.
            if (addresses != null) {
                for (Address current : addresses) {
                    StringBuilder sb = new StringBuilder();
                    // getMaxAddressLineIndex is -1 when the Address has no lines, so the loop runs
                    // zero times and the joined address is an empty string.
                    int maxAddressLineIndex = current.getMaxAddressLineIndex();
                    for (int i = 0; i <= maxAddressLineIndex; i++) {
                        String addressLine = current.getAddressLine(i);
                        // The separator is added by position before the null check, so a missing
                        // middle line still keeps its slot: lines "A", null, "C" become "A, , C".
                        if (i > 0) sb.append(", ");
                        if (addressLine != null)
                            sb.append(addressLine);
                    }
                    allAddresses.add(sb.toString());
                    // Any of these fields may be null on an Address. A null is stored as an
                    // element, not skipped, to keep alignment with allAddresses.
                    allAdminAreas.add(current.getAdminArea());
                    allCountryCodes.add(current.getCountryCode());
                    allCountryNames.add(current.getCountryName());
                    allFeatureNames.add(current.getFeatureName());
                    allLocalities.add(current.getLocality());
                    allPhones.add(current.getPhone());
                    allPostalCodes.add(current.getPostalCode());
                    allPremises.add(current.getPremises());
                    allSubAdminAreas.add(current.getSubAdminArea());
                    allSubLocalities.add(current.getSubLocality());
                    allSubThoroughfares.add(current.getSubThoroughfare());
                    allThoroughfares.add(current.getThoroughfare());
                    allUrls.add(current.getUrl());
                }
            }
            // The arrays are replaced only here, after the loop. When getFromLocation throws, none
            // of these lines run and the previous arrays remain.
            setAddresses(allAddresses.toArray(new String[allAddresses.size()]));
            setAdminAreas(allAdminAreas.toArray(new String[allAdminAreas.size()]));
            setCountryCodes(allCountryCodes.toArray(new String[allCountryCodes.size()]));
            setCountryNames(allCountryNames.toArray(new String[allCountryNames.size()]));
            setFeatureNames(allFeatureNames.toArray(new String[allFeatureNames.size()]));
            setLocalities(allLocalities.toArray(new String[allLocalities.size()]));
            setPhones(allPhones.toArray(new String[allPhones.size()]));
            setPostalCodes(allPostalCodes.toArray(new String[allPostalCodes.size()]));
            setPremises(allPremises.toArray(new String[allPremises.size()]));
            setSubAdminAreas(allSubAdminAreas.toArray(new String[allSubAdminAreas.size()]));
            setSubLocalitys(allSubLocalities.toArray(new String[allSubLocalities.size()]));
            setSubThoroughfares(allSubThoroughfares.toArray(new String[allSubThoroughfares.size()]));
            setThoroughfares(allThoroughfares.toArray(new String[allThoroughfares.size()]));
            setUrls(allUrls.toArray(new String[allUrls.size()]));
        } catch (IOException e) {
            // The IOException is only logged and not rethrown, so execute still goes on to record
            // its usage event.
            LocationTrackingUtil.logInfo(context, "Couldn't lookup addresses. Try rebooting, that usually helps: " + e.getMessage());
        }
    }

    @Override
    public boolean isReady() {
        // Both parsed values must exist. A variable reference alone is not enough to run the
        // lookup.
        return latitude != null && longitude != null;
    }

    @Override
    public boolean isValid() {
        // Passes when each coordinate either parsed or was given as a % variable reference. A
        // lookup with unparsed references is therefore admitted by LookupList even though isReady
        // will keep it from running.
        return hasValueOrVariable(latitude, latitudeVariable) && hasValueOrVariable(longitude, longitudeVariable);
    }

    private String[] addresses;
    private String[] adminAreas;
    private String[] countryCodes;
    private String[] countryNames;
    private String[] featureNames;
    private String[] localities;
    private String[] phones;
    private String[] postalCodes;
    private String[] premises;
    private String[] subAdminAreas;
    private String[] subLocalitys;
    private String[] subThoroughfares;
    private String[] thoroughfares;
    private String[] urls;

    /**
     * Each getter returns the stored array itself, not a copy, so a caller that modifies it
     * changes this lookup's results.
     */
    @TaskerVariable(Label = "1 - Looked up Addresses", Multiple = true)
    public String[] getAddresses() {
        return addresses;
    }

    @TaskerVariable(Label = "Administrative Area name i.e. \"CA\"", Multiple = true)
    public String[] getAdminAreas() {
        return adminAreas;
    }

    @TaskerVariable(Label = "Country code i.e. \"US\"", Multiple = true)
    public String[] getCountryCodes() {
        return countryCodes;
    }

    @TaskerVariable(Label = "Country Name of the address, for example \"Iceland\"", Multiple = true)
    public String[] getCountryNames() {
        return countryNames;
    }

    @TaskerVariable(Label = "Feature Name i.e. \"Golden Gate Bridge\"", Multiple = true)
    public String[] getFeatureNames() {
        return featureNames;
    }

    @TaskerVariable(Label = "Locality of the address, for example \"Mountain View\"", Multiple = true)
    public String[] getLocalities() {
        return localities;
    }

    @TaskerVariable(Label = "Phone number of if known", Multiple = true)
    public String[] getPhones() {
        return phones;
    }

    @TaskerVariable(Label = "Postal Code of the address, for example \"94110\"", Multiple = true)
    public String[] getPostalCodes() {
        return postalCodes;
    }

    @TaskerVariable(Label = "Premises", Multiple = true)
    public String[] getPremises() {
        return premises;
    }

    @TaskerVariable(Label = "Sub-administrative Area Name i.e. \"Santa Clara County\"", Multiple = true)
    public String[] getSubAdminAreas() {
        return subAdminAreas;
    }

    @TaskerVariable(Label = "Sub-Locality", Multiple = true)
    public String[] getSubLocalitys() {
        return subLocalitys;
    }

    @TaskerVariable(Label = "Sub-Thoroughfare Name", Multiple = true)
    public String[] getSubThoroughfares() {
        return subThoroughfares;
    }

    @TaskerVariable(Label = "Thoroughfare Name i.e. \"1600 Amphitheater Parkway\"", Multiple = true)
    public String[] getThoroughfares() {
        return thoroughfares;
    }

    @TaskerVariable(Label = "Public URL if known", Multiple = true)
    public String[] getUrls() {
        return urls;
    }

    public void setAddresses(String[] addresses) {
        this.addresses = addresses;
    }

    public void setAdminAreas(String[] adminAreas) {
        this.adminAreas = adminAreas;
    }

    public void setCountryCodes(String[] countryCodes) {
        this.countryCodes = countryCodes;
    }

    public void setCountryNames(String[] countryNames) {
        this.countryNames = countryNames;
    }

    public void setFeatureNames(String[] featureNames) {
        this.featureNames = featureNames;
    }

    public void setLocalities(String[] localities) {
        this.localities = localities;
    }

    public void setPhones(String[] phones) {
        this.phones = phones;
    }

    public void setPostalCodes(String[] postalCodes) {
        this.postalCodes = postalCodes;
    }

    public void setPremises(String[] premises) {
        this.premises = premises;
    }

    public void setSubAdminAreas(String[] subAdminAreas) {
        this.subAdminAreas = subAdminAreas;
    }

    public void setSubLocalitys(String[] subLocalitys) {
        this.subLocalitys = subLocalitys;
    }

    public void setSubThoroughfares(String[] subThoroughfares) {
        this.subThoroughfares = subThoroughfares;
    }

    public void setThoroughfares(String[] thoroughfares) {
        this.thoroughfares = thoroughfares;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    /**
     * Parses both texts through Util.parseDouble with null as the fallback and delegates to the
     * Double constructor. It then keeps the original texts for isValid.
     */
    public AddressLookup(Context context, String latitude, String longitude) {
        this(context, Util.parseDouble(latitude, null), Util.parseDouble(longitude, null));
        this.latitudeVariable = latitude;
        this.longitudeVariable = longitude;
    }

    /**
     * Coordinates are given directly. The text fields stay null, so isValid depends only on these
     * values.
     */
    public AddressLookup(Context context, Double latitude, Double longitude) {
        super(context);
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
