/*
 * Tasker action that opens a map at a configured position or search. fire passes the mode,
 * latitude, longitude and custom search to MapLauncherFactory as raw strings, opens the launcher
 * it gets back and always reports success. The class asks the base class for overlay permission
 * and names ServiceLongRunningTaskerActionAutoLocation as its long-running service class.
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.activity.ActivityConfigMap;
import com.fenvolia.autolocation.service.ServiceLongRunningTaskerActionAutoLocation;
import com.fenvolia.common.tasker.ActionFireResult;
import com.fenvolia.common.tasker.IntentTaskerActionPlugin;

import maps.launch.MapLauncherFactory;

public class IntentMap extends IntentTaskerActionPlugin {

	public IntentMap(Context context) {
		super(context);
	}

	public IntentMap(Context context, Intent intent) {
		super(context, intent);
	}

	@Override
	protected boolean needsOverlayPermission() {
		return true;
	}

	@Override
	protected void addKeysToList() {
		addStringKey(R.string.key_map_latitude);
		addStringKey(R.string.key_map_longitude);
		addStringKey(R.string.key_map_mode);
		addStringKey(R.string.key_map_custom_search);
	}

	@Override
	public ActionFireResult fire() {
		// Nothing is parsed or checked here; the factory gets the mode string as stored and picks
		// the launcher from it.
		MapLauncherFactory.create(getMode(), context, getLatitude(), getLongitude(), getCustomSearch()).open();
		return new ActionFireResult(true);
	}

	@Override
	protected Class getConfigActivity() {
		return ActivityConfigMap.class;
	}
	
	@Override
	public Class getLongRunningServiceClass() {
		return ServiceLongRunningTaskerActionAutoLocation.class;
	}

	public String getCustomSearch() {
		return getTaskerValue(R.string.key_map_custom_search);
	}

	public String getLatitude() {
		return getTaskerValue(R.string.key_map_latitude);
	}

	/**
	 * Shows the mode by its display label rather than its stored value, so the blurb matches what
	 * the config screen lists.
	 */
	@Override
	public void setExtraStringBlurb() {
		StringBuilder builder = new StringBuilder();
		appendIfNotNull(builder, "Latitude", getLatitude());
		appendIfNotNull(builder, "Longitude", getLongitude());
		appendIfNotNull(builder, "Mode", getModeLabel());
		appendIfNotNull(builder, "Custom Search", getCustomSearch());
		super.setExtraStringBlurb(builder.toString());
	}

	public String getLongitude() {
		return getTaskerValue(R.string.key_map_longitude);
	}

	public String getMode() {
		return getTaskerValue(R.string.key_map_mode);
	}

	/**
	 * Looks up the label for the stored mode through the paired map_modes_values and map_modes
	 * arrays.
	 */
	public String getModeLabel() {
		return getEntryFromListValue(R.array.map_modes_values, R.array.map_modes, getMode());
	}

}
