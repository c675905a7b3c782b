/*
 * After 12 seconds, marks the connection badge as not offline and hides the status overlay if it
 * is visible.
 */
package app.background

import android.view.View
import ca.restomenupro.restohive.MainActivity
import kotlinx.coroutines.delay

class OnlineStatusRefresh(
    private val activity: MainActivity,
) {
    suspend fun run() {
        delay(12_000)
        activity.connectionBadge.setOffline(false)
        if (activity.statusOverlay.visibility == View.VISIBLE) {
            activity.statusOverlay.hide()
        }
    }
}
