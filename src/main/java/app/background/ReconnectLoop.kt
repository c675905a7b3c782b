/*
 * Asks the activity to reconnect, with both flags false, every 15 seconds while the scope stays
 * active; the first attempt also waits the full 15 seconds.
 */
package app.background

import ca.restomenupro.restohive.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class ReconnectLoop(
    private val activity: MainActivity,
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(15_000)
            activity.reconnect(false, false)
        }
    }
}
