/*
 * Opens street view at the stored coordinates, or at an address after geocoding it inside
 * provideUrlPrefix. When geocoding yields no coordinates, it falls back to a geo: query of the
 * address. The fixed view parameters from getUrlSuffix follow whichever location is appended.
 */
package maps.launch;

import android.content.Context;

import app.functional.ArgRunnable;
import maps.places.GeocodeLookup;

public class StreetViewLauncher extends MapLauncher {

	public StreetViewLauncher(Context context, String latitude,
			String longitude, String address) {
		super(context, latitude, longitude, address);
	}

	/**
	 * Set once geocoding succeeds. From then on getAddress returns the new coordinates, so open()
	 * puts "lat,lng" after cbll= instead of the address.
	 */
	boolean panoramaFound = false;
	
	@Override
	public String getAddress() {
		return panoramaFound ? getCoordinates() : super.getAddress();
	}

	@Override
	protected void provideUrlPrefix(ArgRunnable open) {
		if (hasAddress()) {
			// Street view needs coordinates, so the address is geocoded first
			GeocodeLookup geocodeLookup = new GeocodeLookup(context, getAddress(), 1);
			geocodeLookup.execute();
			// A null or empty result means no coordinates were found for the address.
			if (geocodeLookup.getCoordenateLatitudes() == null || geocodeLookup.getCoordenateLatitudes().length < 1) {
				open.run("geo:0,0?q=");
			} else {
				panoramaFound = true;
				setLatitude(geocodeLookup.getCoordenateLatitudes()[0]);
				setLongitude(geocodeLookup.getCoordenateLongitudes()[0]);
				open.run("google.streetview:cbll=");
			}
		} else {
			open.run("google.streetview:cbll=");
		}
	}

	@Override
	protected String getUrlSuffix() {
		return "&cbp=1,0,,0,1&mz=18";
	}

	@Override
	public void open() {
		super.open();
	}

}
