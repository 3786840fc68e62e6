/*
 * Forward-geocodes a free-text address into parallel latitude and longitude arrays for Tasker,
 * where index i of both arrays comes from the same Address. The number of results is capped by
 * maxResults; the text constructor passes 5 to Util.parseInt as its fallback. The lookup is ready
 * and valid exactly when the address text is non-empty. An IOException shows a notification and
 * logs a line, leaving the arrays as they were.
 */
package maps.places;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.fenvolia.autolocation.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.TaskerVariable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.location.LocationTrackingUtil;

public class GeocodeLookup extends LocationLookup {
    String address;
    int maxResults;

    @Override
    protected void performLookup() {
        Geocoder geocoder = new Geocoder(context);
        List<Address> addresses = null;
        try {
            addresses = geocoder.getFromLocationName(address, maxResults);
            List<String> allLatitudes = new ArrayList<String>();
            List<String> allLongitudes = new ArrayList<String>();
            // A null result list is swapped for an empty one, so both arrays end up empty instead
            // of unchanged.
            for (Address current : addresses == null ? new ArrayList<Address>() : addresses) {
                // Coordinates are turned into text with Double.toString, so 37.422 becomes
                // "37.422".
                allLatitudes.add(Double.toString(current.getLatitude()));
                allLongitudes.add(Double.toString(current.getLongitude()));
            }
            setLatitudes(allLatitudes.toArray(new String[allLatitudes.size()]));
            setLongitudes(allLongitudes.toArray(new String[allLongitudes.size()]));
        } catch (IOException e) {
            // The failure is reported both as a user-visible notification and as a log line.
            // Nothing is rethrown.
            Util.showNotification(context, R.string.button_locate, "Couldn't lookup location", "Try rebooting, that usually helps.");
            LocationTrackingUtil.logInfo(context, "Couldn't lookup addresses. Try rebooting, that usually helps: " + e.getMessage());
        }
    }

    @Override
    public boolean isReady() {
        return isValid();
    }

    @Override
    public boolean isValid() {
        return hasText(address);
    }

    private String[] latitudes;
    private String[] longitudes;

    @TaskerVariable(Label = "Coordenate Lookup Latitude Array", Multiple = true)
    public String[] getCoordenateLatitudes(){
        return latitudes;
    }

    @TaskerVariable(Label = "Coordenate Lookup Longitude Array", Multiple = true)
    public String[] getCoordenateLongitudes(){
        return longitudes;
    }

    public void setLatitudes(String[] latitudes) {
        this.latitudes = latitudes;
    }

    public void setLongitudes(String[] longitudes) {
        this.longitudes = longitudes;
    }

    public GeocodeLookup(Context context, String address, String maxResults) {
        this(context, address, Util.parseInt(maxResults, 5));
    }

    public GeocodeLookup(Context context, String address, int maxResults) {
        super(context);
        this.address = address;
        this.maxResults = maxResults;
    }
}
