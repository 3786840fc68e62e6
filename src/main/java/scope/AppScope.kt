package scope

import kotlinx.coroutines.CoroutineScope

/**
 * The application's coroutine scope.
 */
class AppScope(scope: CoroutineScope) : CoroutineScope by scope
