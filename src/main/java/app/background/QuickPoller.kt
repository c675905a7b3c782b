/*
 * Polls the activity at once, then again 2.5 s after each poll returns, for as long as the scope
 * stays active.
 */
package app.background

import ca.restomenupro.restohive.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class QuickPoller(
    private val activity: MainActivity,
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            activity.pollQuick()
            delay(2_500)
        }
    }
}
