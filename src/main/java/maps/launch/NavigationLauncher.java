/*
 * Supplies MapLauncher with a google.navigation: URI prefix, so open() appends the address or
 * coordinates as the destination query.
 */
package maps.launch;

import android.content.Context;

import app.functional.ArgRunnable;

public class NavigationLauncher extends MapLauncher {

	public NavigationLauncher(Context context, String latitude, String longitude, String address) {
		super(context, latitude, longitude, address);
	}	

	@Override
	protected void provideUrlPrefix(ArgRunnable open) {
		open.run("google.navigation:q=");
	}

}
