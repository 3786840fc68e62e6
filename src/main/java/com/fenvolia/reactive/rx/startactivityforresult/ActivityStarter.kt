package com.fenvolia.reactive.rx.startactivityforresult

import android.content.Intent

/**
 * What an activity-for-result request starts.
 */
sealed class ActivityStarter

class IntentActivityStarter(val intent: Intent) : ActivityStarter()

/**
 * One activity-for-result request, identified by its request code.
 */
open class ActivityRequest(val requestCode: Int)
