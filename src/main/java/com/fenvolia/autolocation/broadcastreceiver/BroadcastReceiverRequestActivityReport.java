/*
 * Tasker fire receiver that only supplies FireIntentFactory; the base BroadcastReceiverFire
 * handles the fired intent.
 */
package com.fenvolia.autolocation.broadcastreceiver;

import android.content.Context;

import com.fenvolia.common.tasker.BroadcastReceiverFire;

import factory.FireIntentFactory;

public class BroadcastReceiverRequestActivityReport extends BroadcastReceiverFire {

	@Override
	protected FireIntentFactory getIntentFactory(Context context) {
		return new FireIntentFactory(context);
	}

}
