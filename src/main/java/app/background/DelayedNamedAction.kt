/*
 * Waits the given milliseconds, skipping non-positive delays, then asks the activity to perform
 * the named action.
 */
package app.background

import ca.restomenupro.restohive.MainActivity
import kotlinx.coroutines.delay

class DelayedNamedAction(
    private val delayMillis: Long,
    private val activity: MainActivity,
    private val name: String,
) {
    suspend fun run() {
        if (delayMillis > 0) delay(delayMillis)
        activity.performAction(name)
    }
}
