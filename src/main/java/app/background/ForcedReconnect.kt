/*
 * Makes the activity reconnect at once, passing true for both flags.
 */
package app.background

import ca.restomenupro.restohive.MainActivity

class ForcedReconnect(
    private val activity: MainActivity,
) {
    suspend fun run() {
        activity.reconnect(true, true)
    }
}
