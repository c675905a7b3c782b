/*
 * Polls the activity's status at once, then again 10 seconds after each poll returns, for as long
 * as the scope stays active.
 */
package app.background

import ca.restomenupro.restohive.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class TenSecondPoller(
    private val activity: MainActivity,
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            activity.pollStatus()
            delay(10_000)
        }
    }
}
