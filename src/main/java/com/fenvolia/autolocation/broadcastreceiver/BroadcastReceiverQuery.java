/*
 * Tasker condition receiver that supplies the app's query intent factory. When
 * LocationTrackingUtil.hasLicense returns true, it posts a notification whose intent targets the
 * unlock action and reports the condition unsatisfied. Otherwise it leaves the decision to the
 * base query logic.
 */
package com.fenvolia.autolocation.broadcastreceiver;

import android.content.Context;

import com.fenvolia.autolocation.R;
import com.fenvolia.common.IntentUtil;
import com.fenvolia.common.Util;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;

import factory.QueryIntentFactory;

import app.location.LocationTrackingUtil;

public class BroadcastReceiverQuery extends com.fenvolia.common.tasker.BroadcastReceiverQuery {

	@Override
	protected boolean isConditionSatisfied(Context context, IntentTaskerConditionPlugin intent) {
		if(LocationTrackingUtil.hasLicense(context)) {
			// A fixed notification id makes repeated queries replace one notification instead of
			// stacking new ones.
			Util.showNotification(context
					, 12321
					, R.drawable.ic_notification
					, "Using locked version"
					, "Tasker Conditions will never activate"
					, IntentUtil.forAction("com.fenvolia.autolocation.unlock"));
			return false;
		}
		return super.isConditionSatisfied(context, intent);
	}

	@Override
	protected QueryIntentFactory getIntentFactory(Context context) {
		// A new factory is built for each call.
		return new QueryIntentFactory(context);
	}
}
