/*
 * Waits 180 ms, then asks the activity to start its runtime with the label "runtime-start".
 */
package app.background

import ca.restomenupro.restohive.MainActivity
import kotlinx.coroutines.delay

internal class RuntimeStarter(
    private val activity: MainActivity,
) {
    suspend fun start() {
        delay(180L)
        activity.startRuntime("runtime-start")
    }
}
