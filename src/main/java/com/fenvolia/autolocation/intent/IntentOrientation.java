/*
 * Tasker state condition that holds while the compass heading lies inside a configured min-max
 * range. Each query creates or updates a ValueRange in IntentOrientationService, keyed by this
 * plugin instance's ID. isConditionSatisfied reads that range's current state, which the service
 * updates from sensor readings.
 */
package com.fenvolia.autolocation.intent;

import android.content.Context;
import android.content.Intent;

import com.fenvolia.autolocation.R;
import com.fenvolia.autolocation.activity.ActivityConfigOrientation;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;

public class IntentOrientation extends IntentTaskerConditionPlugin {

	@Override
	protected void addKeysToList() {
		addStringKey(R.string.key_orientation_min);
		addStringKey(R.string.key_orientation_max);
	}

	@Override
	protected Class getConfigActivity() {
		return ActivityConfigOrientation.class;
	}
	
	
	@Override
	protected boolean isEvent() {
		return false;
	}
	@Override
	public boolean isConditionSatisfied() {
		// Looks up the range stored by the query handler below, so a query must have run for this
		// instance ID first.
		return IntentOrientationService.isInField(getPluginInstanceID());
	}

	@Override
	public boolean onCalledByBroadcastReceiverQuery(Intent intent) {
		// Sends the latest min and max to the shared range list on every query, so config changes
		// take effect without restarting the service.
		IntentOrientationService.getOrCreateField(getPluginInstanceID(),getMinInteger(),getMaxInteger());
		return false;
	}

	public String getMax() {
		return getTaskerValue(R.string.key_orientation_max);
	}

	public Integer getMaxInteger() {
		// A missing or unparseable bound becomes 0; getMinInteger does the same.
		return Util.parseInt(getMax(), 0);
	}
	
	@Override
	public void setExtraStringBlurb(){
		StringBuilder builder = new StringBuilder();
		appendIfNotNull(builder, "Min",getMin());
		appendIfNotNull(builder, "Max",getMax());
		super.setExtraStringBlurb(builder.toString());
	}

	public String getMin() {
		return getTaskerValue(R.string.key_orientation_min);
	}

	public Integer getMinInteger() {
		return Util.parseInt(getMin(), 0);
	}

	public IntentOrientation(Context context, Intent intent) {
		super(context, intent);
	}

	public IntentOrientation(Context context) {
		super(context);
	}
}
