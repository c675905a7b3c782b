/*
 * Every 30 seconds, unless the activity is updating, busy or shutting down, it reads the
 * manifest's schedule and switches the content player to the scheduled playlist or menu. Nothing
 * changes while the player is active or a manual override is set. The player's sourceKey records
 * what is showing, so an unchanged schedule does not restart it.
 */
package app.background

import app.animation.ContentSession
import app.animation.ScheduleUtils
import ca.restomenupro.restohive.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class SchedulePoller(
    private val activity: MainActivity,
) {
    suspend fun poll(scope: CoroutineScope) {
        if (!scope.isActive) return
        delay(SCHEDULE_POLL_INTERVAL_MS)

        while (true) {
            if (!activity.isUpdating && !activity.isBusy && !activity.isShuttingDown) {
                activity.manifestEnvelope?.manifest?.let { manifest ->
                    val player = activity.contentPlayer
                    // The check uses != true, so a missing playback object or flag counts as no
                    // override.
                    if (!player.active && manifest.playback?.optBoolean("isManualOverride") != true) {
                        val playlistId = ScheduleUtils.findPlaylistId(manifest)
                        val menuId = ScheduleUtils.findMenuId(manifest)
                        val policy = manifest.raw.optJSONObject("playbackPolicy")
                        // The precedence falls back to PlaylistOverMenu when the policy or its key
                        // is absent, and with both ids set, any other value sends control to the
                        // menu branch.
                        val precedence = policy?.optString("schedulePrecedence", "PlaylistOverMenu") ?: "PlaylistOverMenu"
                        if (playlistId != null && (menuId == null || precedence.equals("PlaylistOverMenu", ignoreCase = true))) {
                            // The kind prefix keeps a playlist and a menu that share an id from
                            // comparing equal.
                            val key = "playlist:$playlistId"
                            if (key != player.sourceKey) {
                                // If the playlist is not found or has no playable items, sourceKey
                                // is left unchanged, so the next tick tries again.
                                manifest.playlists.firstOrNull { it.id.equals(playlistId, ignoreCase = true) }
                                    ?.takeIf { ContentSession.filterPlayableItems(manifest, it).isNotEmpty() }
                                    ?.let {
                                        // The generation is bumped on every switch, together with
                                        // the new sourceKey.
                                        player.generation++
                                        player.sourceKey = key
                                        player.startPlaylistItem(manifest, it, 0, false, null)
                                    }
                            }
                        } else if (menuId != null) {
                            val key = "menu:$menuId"
                            if (key != player.sourceKey) {
                                player.generation++
                                player.sourceKey = key
                                player.selectLayout(manifest, menuId)
                            }
                        }
                    }
                }
            }
            if (!scope.isActive) return
            delay(SCHEDULE_POLL_INTERVAL_MS)
        }
    }

    companion object {
        private const val SCHEDULE_POLL_INTERVAL_MS = 30_000L
    }
}
