/*
 * Refreshes the activity once, after a delay given in seconds.
 */
package app.background

import ca.restomenupro.restohive.MainActivity
import kotlinx.coroutines.delay

class DelayedRefresh(
    private val delaySeconds: Int,
    private val activity: MainActivity,
) {
    suspend fun run() {
        // The delay is capped at 900, so a value of 1200 still waits only 900,000 ms.
        delay(delaySeconds.coerceAtMost(900) * 1_000L)
        activity.refreshNow()
    }
}
