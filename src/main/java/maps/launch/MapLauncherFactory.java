/*
 * Maps a setting value to a MapLauncher subclass. Null or "0" gives GeoMapLauncher, "1" gives
 * NavigationLauncher, "5" gives WalkingNavigationLauncher, "2" gives StreetViewLauncher, "3" gives
 * DirectionsLauncher and "4" gives GoogleMapsLauncher. Any other value returns null, so callers
 * must check the result before calling open().
 */
package maps.launch;

import android.content.Context;

public abstract class MapLauncherFactory {

	public static MapLauncher create(String mapResultsAction, Context context, String latitude, String longitude, String address) {
		if (mapResultsAction == null || mapResultsAction.equals("0")) {
			return new GeoMapLauncher(context, latitude, longitude, address);
		} else if (mapResultsAction.equals("1")) {
			return new NavigationLauncher(context, latitude, longitude, address);
		} else if (mapResultsAction.equals("5")) {
			return new WalkingNavigationLauncher(context, latitude, longitude, address);			
		} else if (mapResultsAction.equals("2")) {
			return new StreetViewLauncher(context, latitude, longitude, address);
		} else if (mapResultsAction.equals("3")) {
			return new DirectionsLauncher(context, latitude, longitude, address);
		} else if (mapResultsAction.equals("4")) {
			return new GoogleMapsLauncher(context, latitude, longitude, address);
		} else {
			return null;
		}		
	}

}
