/*
 * Every 20 seconds, unless the activity is busy or shutting down, it checks each renderer player
 * for playback progress and keeps each player's last position and progress time in
 * renderer.playerStats. A player that reports playing, is neither ended nor idle and has made no
 * progress for 45 seconds is restarted from zero. The number restarted in a pass is written to
 * activity.status.
 */
package app.background

import android.os.SystemClock
import androidx.media3.common.Player
import app.animation.PlayerHealth
import ca.restomenupro.restohive.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.abs

internal class StalledPlayerWatchdog(
    private val activity: MainActivity,
) {
    suspend fun watch(scope: CoroutineScope) {
        if (!scope.isActive) return
        delay(WATCHDOG_INTERVAL_MS)

        while (true) {
            if (!activity.isBusy && !activity.isShuttingDown) {
                val renderer = activity.renderer
                val now = SystemClock.elapsedRealtime()
                var recovered = 0

                // The pass iterates over a copied list, so changes to renderer.players during the
                // pass do not affect it.
                renderer.players.toList().forEach { player ->
                    val positionMs = runCatching { player.currentPosition }.getOrDefault(0L)
                    // On first sight the current position and time are recorded, so a new player
                    // gets the full 45 seconds.
                    val health = renderer.playerStats.getOrPut(player) { PlayerHealth(positionMs, now) }
                    // Moving forward, or jumping back by more than a second, counts as progress.
                    val progressed = abs(positionMs - health.lastPositionMs) >= PROGRESS_EPSILON_MS || positionMs + 1000L < health.lastPositionMs

                    if (progressed) {
                        health.lastPositionMs = positionMs
                        health.lastProgressAtMs = now
                        health.recoveries = 0
                        return@forEach
                    }

                    val shouldBePlaying = runCatching { player.isPlaying }.getOrDefault(false)
                    if (!shouldBePlaying) return@forEach
                    val hasValidState = runCatching { player.playbackState != Player.STATE_ENDED && player.playbackState != Player.STATE_IDLE }.getOrDefault(false)
                    if (!hasValidState) return@forEach
                    // For example, with last progress at 100000 and now 130000, 30 s is under 45 s
                    // and the player is skipped; with 20 s ticks, a restart lands between 45 and
                    // 65 s after the last progress.
                    if (now - health.lastProgressAtMs < STALE_PROGRESS_MS) return@forEach

                    // Errors from the player calls are ignored, and the bookkeeping below is reset
                    // either way, so a further restart waits another 45 seconds.
                    runCatching {
                        player.pause()
                        player.seekTo(0L)
                        player.prepare()
                        player.playWhenReady = true
                    }
                    health.lastPositionMs = 0L
                    health.lastProgressAtMs = now
                    health.recoveries += 1
                    recovered += 1
                }

                if (recovered > 0) {
                    // For example, 2 restarts give "Recovered 2 stalled video players."
                    activity.status = "Recovered $recovered stalled video player${if (recovered == 1) "" else "s"}."
                }
            }
            if (!scope.isActive) return
            delay(WATCHDOG_INTERVAL_MS)
        }
    }

    companion object {
        private const val WATCHDOG_INTERVAL_MS = 20_000L
        private const val STALE_PROGRESS_MS = 45_000L
        private const val PROGRESS_EPSILON_MS = 250L
    }
}
