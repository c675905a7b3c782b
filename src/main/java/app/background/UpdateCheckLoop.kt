/*
 * Asks the update manager to clear its pending update if that update is already installed.
 */
package app.background

import ca.restomenupro.restohive.MainActivity

internal class UpdateCheckLoop(
    private val activity: MainActivity,
) {
    suspend fun check() {
        activity.updateManager.clearPendingIfInstalled()
    }
}
