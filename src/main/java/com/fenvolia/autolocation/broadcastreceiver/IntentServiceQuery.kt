/*
 * Supplies the common IntentServiceQuery base with a QueryIntentFactory, built from the given
 * context on each call.
 */
package com.fenvolia.autolocation.broadcastreceiver

import android.content.Context
import factory.QueryIntentFactory

class IntentServiceQuery : com.fenvolia.common.tasker.IntentServiceQuery() {
    override fun getIntentFactory(context: Context): QueryIntentFactory {
        return QueryIntentFactory(context)
    }
}
