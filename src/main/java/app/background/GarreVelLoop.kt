/*
 * Every 250 ms while the activity is neither paused nor suspended, polls garreVel and then syncs
 * the wall clock.
 */
package app.background

import ca.restomenupro.restohive.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class GarreVelLoop(
    private val activity: MainActivity,
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            if (!activity.isPaused && !activity.isSuspended) {
                // A failing poll is swallowed, so the clock sync and the loop still go on.
                runCatching { activity.garreVel.pollSync(false) }
                activity.syncWallClock()
            }
            delay(250)
        }
    }
}
