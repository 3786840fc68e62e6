/*
 * Supplies MapLauncher with a Google Maps web directions URL prefix, so open() appends the
 * destination address or coordinates after daddr=.
 */
package maps.launch;

import android.content.Context;

import app.functional.ArgRunnable;

public class DirectionsLauncher extends MapLauncher {
	
	public DirectionsLauncher(Context context, String latitude, String longitude, String address) {
		super(context, latitude, longitude, address);
	}

	@Override
	protected void provideUrlPrefix(ArgRunnable open) {
		open.run("http://maps.google.com/maps/?myl=saddr&layer=t&dirflg=d&daddr=");
	}
}
