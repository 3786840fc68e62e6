/*
 * Lazily builds one AppScope on Dispatchers.IO with a SupervisorJob, so a failing child leaves its
 * siblings running.
 */
package com.fenvolia.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.plus
import scope.AppScope

class ScopeHolder(private val app: CommonApplication) {
    val scope by lazy {
        AppScope(CoroutineScope(Dispatchers.IO) + SupervisorJob())
    }
}
