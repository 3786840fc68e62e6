package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;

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
		addStringKey(2131755165);
		addStringKey(2131755166);
		addStringKey(2131755168);
		addStringKey(2131755161);
	}

	@Override
	public ActionFireResult fire() {
		// All values go to the factory as raw strings and may be null. The mode decides which
		// launcher is built.
		MapLauncherFactory.create(getMode(), context, getLatitude(), getLongitude(), getCustomSearch()).open();
		return new ActionFireResult(true);
	}

	@Override
	protected Class getConfigActivity() {
		return ActivityConfigMap.class;
	}
	
	@Override
	public Class getLongRunningServiceClass() {
		// This action runs through the AutoLocation long-running service.
		return ServiceLongRunningTaskerActionAutoLocation.class;
	}

	public String getCustomSearch() {
		return getTaskerValue(2131755161);
	}

	public String getLatitude() {
		return getTaskerValue(2131755165);
	}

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
		return getTaskerValue(2131755166);
	}

	public String getMode() {
		return getTaskerValue(2131755168);
	}

	public String getModeLabel() {
		// The blurb shows the label found for the stored mode value in the two array resources,
		// not the raw value.
		return getEntryFromListValue(2130903049, 2130903048, getMode());
	}

}
