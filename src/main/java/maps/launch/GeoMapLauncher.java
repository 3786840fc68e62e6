/*
 * Supplies MapLauncher with a geo: URI query prefix, so open() appends the address or coordinates
 * and views the result.
 */
package maps.launch;

import android.content.Context;

import app.functional.ArgRunnable;

public class GeoMapLauncher extends MapLauncher {
	public GeoMapLauncher(Context context, String latitude,
			String longitude, String address) {
		super(context, latitude, longitude, address);
	}

	@Override
	protected void provideUrlPrefix(ArgRunnable open) {
		open.run("geo:0,0?q=");
	}
}
