/*
 * Runs one update check behind a loading overlay and stores the result, or a failure message, as
 * the activity's update status.
 */
package app.background

import ca.restomenupro.restohive.MainActivity
import ca.restomenupro.restohive.R

class UpdateCheckTask(
    private val activity: MainActivity,
) {
    suspend fun run() {
        // One check at a time: the heartbeat starts none while this one runs.
        activity.updateInProgress = true
        activity.loadingOverlay.show(activity.getString(R.string.update_checking), null, null, null)
        activity.updateStatusMessage = try {
            activity.updateManager.checkForUpdate(true)
        } catch (error: Throwable) {
            // Any throwable becomes a failure message, and a null error message is shown as empty.
            activity.getString(R.string.update_status_failed, error.message ?: "")
        }
        activity.loadingOverlay.reset()
        activity.updateInProgress = false
    }
}
