/*
 * Starts an activity for result inside an activity obtained through getWithActivity, using an
 * anonymous BaseActivityResultRx whose data, result conversion and Intent all come from the given
 * StartActivityArgs.
 */
package com.fenvolia.reactive.rx.startactivityforresult

import android.content.Intent
import com.fenvolia.reactive.getWithActivity

fun getWithActivity(args: StartActivityArgs) = getWithActivity {
    object : BaseActivityResultRx(this) {
        override val data: Any?
            get() = args.data
        override fun convertResult(intent: Intent): Any? {
            return args.convertResults(intent)
        }

        /**
         * Only IntentActivityStarter has a branch here, so another starter kind needs its own
         * case.
         */
        override fun createIntent(activityRequest: ActivityRequest): Intent? = when(val starter = args.activityStarter) {
            is IntentActivityStarter -> starter.intent
        }

        /**
         * Starts the request with the args' request code as soon as the object is built.
         */
        fun doIt() = startActivityForResult(ActivityRequest(args.requestCode))
    }.doIt()
}
