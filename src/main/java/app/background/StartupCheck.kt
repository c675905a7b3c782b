/*
 * Polls the activity's status once, with no delay and no repeat.
 */
package app.background

import ca.restomenupro.restohive.MainActivity

class StartupCheck(
    private val activity: MainActivity,
) {
    suspend fun run() {
        activity.pollStatus()
    }
}
