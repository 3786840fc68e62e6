/*
 * Builds a map URL from a prefix chosen by each subclass and starts an activity to view it. open()
 * asks for the prefix through provideUrlPrefix, which calls back the given ArgRunnable with it.
 * The callback appends either the encoded address or the latitude,longitude pair, then
 * getUrlSuffix(), logs a usage event named after the subclass and fires an ACTION_VIEW intent.
 * Subclasses may override getAddress and getUrlSuffix, or change the coordinates through the
 * setters, before calling back.
 */
package maps.launch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.functional.ArgRunnable;
import tracking.UsageTracker;

public abstract class MapLauncher {
	
	protected Context context;
	private String latitude;
	private String longitude;
	private String address;
	
	public MapLauncher(Context context, String latitude, String longitude, String address) {
		
		this.context = context;
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	protected String getCoordinates() {
		return latitude + "," + longitude;
	}
	
	protected String getUrlSuffix() {
		return "";
	}

	/**
	 * An empty address counts as none, so open() falls back to the coordinates.
	 */
	protected boolean hasAddress() {
		return address != null && !address.equals("");
	}

	public void open() {
		provideUrlPrefix(new ArgRunnable() {
			
			public void openWithPrefix(String urlPrefix) {
				// E.g. "geo:0,0?q=" + "1.5,2.5" + "" gives "geo:0,0?q=1.5,2.5". The address is
				// encoded, so "Flat #2" stays one value.
				String finalUrl = urlPrefix + (hasAddress() ? Uri.encode(getAddress(), ",") : getCoordinates()) + getUrlSuffix();
				// Uri.encode keeps the comma unencoded, so coordinates returned through getAddress
				// stay in the form "lat,lng".
				if (finalUrl != null) {
					UsageTracker.trackEvent(context, "OpenMap", MapLauncher.this.getClass().getSimpleName());
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);				

					intent.setData(Uri.parse(finalUrl));
					// NEW_TASK lets the view start from a context that is not an Activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}				
			}
			
			@Override
			public void run(Object arg) {
				openWithPrefix((String) arg);
				
			}
		});
	}
	
	/**
	 * Implementations must call open.run with the prefix string; open() builds nothing until they
	 * do.
	 */
	protected abstract void provideUrlPrefix(ArgRunnable open);

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
		
	}
}
