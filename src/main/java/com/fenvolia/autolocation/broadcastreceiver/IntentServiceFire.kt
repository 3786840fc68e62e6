/*
 * Supplies the common IntentServiceFire base with a FireIntentFactory, built from the given
 * context on each call.
 */
package com.fenvolia.autolocation.broadcastreceiver

import android.content.Context
import factory.FireIntentFactory

class IntentServiceFire : com.fenvolia.common.tasker.IntentServiceFire() {
    override fun getIntentFactory(context: Context): FireIntentFactory {
        return FireIntentFactory(context)
    }
}
