/*
 * Reuses the navigation URI prefix and adds &mode=w after the destination through getUrlSuffix,
 * which open() appends last.
 */
package maps.launch;

import android.content.Context;

public class WalkingNavigationLauncher extends NavigationLauncher {

	public WalkingNavigationLauncher(Context context, String latitude,
			String longitude, String address) {
		super(context, latitude, longitude, address);
	}
	
	@Override
	protected String getUrlSuffix() {
		return "&mode=w";
	}

}
