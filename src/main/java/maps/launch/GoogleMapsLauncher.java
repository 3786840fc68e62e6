/*
 * Supplies MapLauncher with a Google Maps web URL prefix ending in q=, so open() appends the
 * address or coordinates as the query.
 */
package maps.launch;

import android.content.Context;

import app.functional.ArgRunnable;

public class GoogleMapsLauncher extends MapLauncher {
	public GoogleMapsLauncher(Context context, String latitude, String longitude, String address) {
		super(context, latitude, longitude, address);
	}

	@Override
	protected void provideUrlPrefix(ArgRunnable open) {
		open.run("http://maps.google.com/maps/?myl=saddr&t=k&q=");
	}

}
