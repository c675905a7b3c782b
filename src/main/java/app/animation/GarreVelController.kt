/*
 * Drives each screen of a wall through IDLE, PREPARING, ARMED, PLAYING and REJOINING, one pollSync
 * call at a time. All timing compares values on serverNowMs, which is elapsedRealtime plus the
 * offset reportReady learns. Armed starts run as PlayingStateTask posts on the main-thread
 * handler, one at a time through schedule. The master serves its position from lanServer; a
 * follower probes it on the IO dispatcher and passes the reply to syncTimeline, which steers
 * correctDrift, rejoinMasterSession and finally requestRecovery. refreshMenu runs before the phase
 * switch on each poll and wipes per-session state whenever the session id changes.
 */
package app.animation

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import app.model.HeartbeatResult
import app.pairing.ui.ScanGridView
import app.pairing.ui.WallStepView
import ca.restomenupro.restohive.MainActivity
import ca.restomenupro.restohive.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * A follower still in PLAYING turns REJOINING once no playing reply has come for longer than this;
 * rejoinMasterSession also trusts lastSample only while it is younger than this.
 */
private const val MASTER_LOST_MS = 2_000L
/**
 * The longest a REJOINING follower waits for the master before requestRecovery asks the dashboard
 * to restart.
 */
private const val REJOIN_TIMEOUT_MS = 10_000L
/**
 * A rejoin starts this far ahead on the server clock, at the master's position plus the same
 * amount, so the content can be prepared before it plays.
 */
private const val REJOIN_LEAD_MS = 1_500L
/**
 * Drift of this size or more triggers a fresh rejoin rather than a speed change; while rejoining,
 * drift below it returns to PLAYING.
 */
private const val HARD_DRIFT_MS = 1_500.0
/**
 * Drift up to this is tolerated, and the speed goes back to normal.
 */
private const val DRIFT_THRESHOLD_MS = 40f
/**
 * The speed stays within 1 plus or minus this, so between 0.95 and 1.05.
 */
private const val MAX_RATE_DELTA = 0.05f
/**
 * The least gap between two ready reports while PREPARING, so the dashboard is asked again about
 * once a second until it names a start.
 */
private const val READY_INTERVAL_MS = 1_000L
private const val TELEMETRY_INTERVAL_MS = 5_000L
/**
 * requestRecovery sends at most one restart per this interval.
 */
private const val RECOVERY_INTERVAL_MS = 30_000L
/**
 * How long the steps view stays after it stops showing, before its hide runnable runs.
 */
private const val HIDE_DELAY_MS = 600L

/**
 * Keeps the screens of one video wall in step ("GarreVel"). Every member prepares the session's
 * content, reports ready and arms the start time the dashboard answers with. The master publishes
 * its state on the LAN status server; followers probe it, correct drift by playback speed and
 * rejoin after losing it. The heartbeat hands in its reply as [heartbeat].
 */
class GarreVelController(
    private val activity: MainActivity,
    @JvmField val renderer: LayoutRenderer,
    @JvmField val content: ContentSession,
) {
    /**
     * A main-looper handler: armed starts are posted here and removed from it on a new session or
     * on stop.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())
    @JvmField val prefs: SharedPreferences = activity.getSharedPreferences("rmp_wall_sync", Context.MODE_PRIVATE)
    @JvmField val lanServer = StatusServer()
    @JvmField var phase = PlaybackState.IDLE
    @JvmField var syncSessionId: String? = null
    @JvmField var playingSessionId: String? = null
    @JvmField var contentKey: String? = null
    @JvmField var isLocalMaster = false
    /**
     * The one armed PlayingStateTask; schedule replaces it, and refreshMenu and stop cancel it.
     */
    @JvmField var scheduledSeekTask: Runnable? = null
    /**
     * In this class only stop touches it: it removes the posted callback and clears the field.
     */
    @JvmField var pendingTask: LatencyLearner? = null
    /**
     * Seeded from prefs at construction; armStart and rejoinMasterSession subtract it, rounded,
     * from the start, so the release is posted that much early.
     */
    @JvmField var learnedReleaseLatencyMs = prefs.getFloat("learned_release_latency_ms", 0f).toDouble()
    @JvmField var learnedReleaseSamples = prefs.getInt("learned_release_samples", 0)
    @JvmField var lastObservedReleaseLatencyMs = 0L
    @JvmField var lastScheduledReleaseLatenessMs = 0L
    /**
     * Until elapsedRealtime reaches this, syncTimeline skips drift correction, and the master-lost
     * timer counts from it when it is later than the last sample.
     */
    @JvmField var graceUntilMs = 0L
    /**
     * 0 means no rejoin is in progress; rejoinMasterSession sets it only when it is 0, so
     * REJOIN_TIMEOUT_MS counts from the first attempt of an episode.
     */
    @JvmField var rejoinStartMs = 0L
    /**
     * Held on the serverNowMs clock; while it is non-null, pollSync only keeps the content
     * prepared at rejoinDuePositionMs and neither probes nor publishes.
     */
    @JvmField var rejoinDueUnixMs: Long? = null
    @JvmField var rejoinDuePositionMs = 0L

    /** The latest heartbeat reply: its wall object (syncSessionId, syncPort) and master address. */
    @JvmField var heartbeat: HeartbeatResult? = null

    /** Dashboard time minus this device's elapsedRealtime, learned from the ready replies. */
    @JvmField var clockOffsetMs = 0L
    /**
     * The master's last playing reply; a rejoin uses it while it is fresh, and a new session
     * clears it.
     */
    @JvmField var lastSample: Sample? = null
    /**
     * The last drift correctDrift measured, sent with telemetry and with recovery requests.
     */
    @JvmField var lastDriftMs = 0.0
    @JvmField var playbackRate = 1f
    /**
     * Both are taken from each heartbeat by refreshMenu; with no host, a follower's probe is
     * skipped.
     */
    private var probeHost: String? = null
    private var probePort = 0
    private var lastSampleAtMs = 0L
    /**
     * Set after the first ready report; it moves the step index from place to align.
     */
    private var readyReported = false
    /**
     * The dashboard reply that armed the start; rejoins fall back to it when no fresh sample
     * exists.
     */
    private var startReply: JSONObject? = null
    /**
     * These three hold elapsedRealtime stamps for throttling; lastRecoveryAtMs 0 means no request
     * was sent yet.
     */
    private var lastReadyAtMs = 0L
    private var lastTelemetryAtMs = 0L
    private var lastRecoveryAtMs = 0L
    private var recoveryAttempts = 0
    /**
     * Serializes updateVisibility so that overlapping calls cannot add two step views or two
     * grids.
     */
    private val visibilityLock = Mutex()
    private var stepView: WallStepView? = null
    private var gridView: ScanGridView? = null

    /**
     * For example, elapsedRealtime 50_000 with an offset of 10_000 reads 60_000.
     */
    fun serverNowMs(): Long = SystemClock.elapsedRealtime() + clockOffsetMs

    /**
     * Keeps the field and the renderer's speed in step.
     */
    fun resetPlaybackRate() {
        playbackRate = 1f
        renderer.setSpeed(1f)
    }

    /** One step of the wall loop (every 250 ms); [force] sends telemetry at once. */
    suspend fun pollSync(force: Boolean) {
        val wall = heartbeat?.wall
        val session = activity.session
        // Without a wall, a session or a manifest, the device is off the wall: stop runs only if
        // something is running, and the steps hide only once they exist.
        if (wall == null || session == null || content.manifest == null) {
            if (phase != PlaybackState.IDLE || lanServer.running) stop()
            if (stepView != null) updateVisibility(false)
            return
        }
        // The role is rechecked on every poll; a master starts its status server on
        // session.syncPort the first time it is needed.
        isLocalMaster = session.role.equals("Master", true)
        if (isLocalMaster && !lanServer.running) lanServer.start(session.syncPort)
        // A missing key and JSON null both give an empty id, which shows the pairing step.
        val sessionId = if (wall.isNull("syncSessionId")) "" else wall.optString("syncSessionId")
        if (sessionId.isBlank()) {
            // The dashboard opens a session once every screen of the wall is paired.
            syncSessionId = null
            updateVisibility(true)
            return
        }
        // refreshMenu must come before the phase switch, since a new id resets phase to PREPARING
        // here; the heartbeat's master address and the wall's syncPort win over the session's.
        refreshMenu(sessionId, timelineKey(), session.role, heartbeat?.masterLocalIpAddress ?: session.masterLocalIpAddress, wall.optInt("syncPort", session.syncPort))
        when (phase) {
            PlaybackState.PREPARING -> prepareContent(sessionId)
            PlaybackState.PLAYING, PlaybackState.REJOINING -> {
                val host = probeHost
                // A due rejoin takes precedence over both roles and only re-prepares the content
                // at its target. Otherwise the master publishes and a follower probes on the IO
                // dispatcher; with no known host it passes null, which counts as a silent master.
                when {
                    rejoinDueUnixMs != null -> content.getPlaybackState(contentKey, rejoinDuePositionMs)
                    isLocalMaster -> publish(sessionId)
                    else -> syncTimeline(if (host == null) null else withContext(Dispatchers.IO, StatusProbe(host, probePort, sessionId, lanServer, null) as suspend CoroutineScope.() -> Sample?))
                }
            }
            else -> Unit
        }
        // The steps stay up while preparing or armed, and start to hide in any other phase.
        updateVisibility(phase == PlaybackState.PREPARING || phase == PlaybackState.ARMED)
        // Telemetry goes last, so it reports the phase this poll left.
        updateVideoState(force)
    }

    /** Takes the heartbeat's view of the session each poll; a new session id starts over. */
    suspend fun refreshMenu(sessionId: String, contentKey: String?, role: String?, masterHost: String?, masterPort: Int?) {
        // These run on every poll, so a change of master address or port takes effect without a
        // new session.
        isLocalMaster = role.equals("Master", true)
        probeHost = masterHost
        probePort = masterPort ?: 0
        if (sessionId == syncSessionId) return
        // For a new id, the previous session's armed start is cancelled first so it cannot fire
        // into this one; then all per-session state returns to its start values.
        scheduledSeekTask?.let(handler::removeCallbacks)
        scheduledSeekTask = null
        syncSessionId = sessionId
        this.contentKey = contentKey
        phase = PlaybackState.PREPARING
        readyReported = false
        startReply = null
        lastSample = null
        rejoinStartMs = 0L
        rejoinDueUnixMs = null
        recoveryAttempts = 0
        resetPlaybackRate()
        content.resetTimeline()
        updateVisibility(true)
    }

    /** Pauses the content at the session start and, once it is ready, reports ready. */
    suspend fun prepareContent(sessionId: String): WallPrepareResult {
        // Position 0 keeps the content prepared at the timeline start; the result is returned,
        // though pollSync ignores it.
        val info = content.getPlaybackState(contentKey, 0L)
        val now = SystemClock.elapsedRealtime()
        // While ready, a report goes out at most once a second; if the reply names no start, phase
        // stays PREPARING and the next second asks again.
        if (info.ready && now - lastReadyAtMs >= READY_INTERVAL_MS) {
            lastReadyAtMs = now
            val reply = reportReady(sessionId, info.bufferMs)
            readyReported = true
            armStart(reply, sessionId)
        }
        return info
    }

    /** Reports ready; the reply's serverNowUnixMs, less half the round trip, sets the clock offset. */
    suspend fun reportReady(sessionId: String, bufferMs: Long): JSONObject {
        val sentAt = SystemClock.elapsedRealtime()
        // The second argument is the gap between the synced clock and this device's wall clock.
        val reply = activity.api.reportReady(sessionId, (serverNowMs() - System.currentTimeMillis()).toDouble(), bufferMs)
        val receivedAt = SystemClock.elapsedRealtime()
        // Example: sent at 1_000 and received at 1_200, with the server at 50_000, gives an offset
        // of 50_000 + 100 - 1_200 = 48_900, so serverNowMs at receipt reads 50_100. A reply
        // without the field keeps the previous offset.
        if (!reply.isNull("serverNowUnixMs")) clockOffsetMs = reply.getLong("serverNowUnixMs") + (receivedAt - sentAt) / 2 - receivedAt
        return reply
    }

    /** Schedules the start once the dashboard names it (startAtUnixMs, at positionMs). */
    suspend fun armStart(json: JSONObject, sessionId: String) {
        // A reply without a start is ignored, as is one for a session that changed while the
        // report was in flight.
        if (json.isNull("startAtUnixMs") || syncSessionId != sessionId) return
        startReply = json
        val startAt = json.getLong("startAtUnixMs")
        // Too late for the common start (a screen joining a running wall): join where it is now.
        if (startAt <= serverNowMs()) return rejoinMasterSession(json, sessionId)
        // The task gets the release time, the start less the learned latency (10_000 less 30 gives
        // 9_970), plus the start and the dashboard's position.
        schedule(PlayingStateTask(this, sessionId, startAt - learnedReleaseLatencyMs.roundToLong(), startAt, json.optLong("positionMs", 0L)))
        // ARMED ends the ready reports, since pollSync calls prepareContent only in PREPARING.
        phase = PlaybackState.ARMED
    }

    /** Follower: takes one probe reply, or null when the master did not answer. */
    suspend fun syncTimeline(sample: Sample?) {
        val sessionId = syncSessionId ?: return
        val now = SystemClock.elapsedRealtime()
        // A reply whose master is not playing counts the same as no reply.
        if (sample == null || !sample.playbackState.equals("Playing", true)) {
            // Example: last sample at 10_000, grace over, now 12_001: 2_001 exceeds 2_000, so the
            // follower starts rejoining.
            if (phase == PlaybackState.PLAYING && now - maxOf(lastSampleAtMs, graceUntilMs) > MASTER_LOST_MS) {
                phase = PlaybackState.REJOINING
                rejoinStartMs = now
            } else if (phase == PlaybackState.REJOINING && now - rejoinStartMs > REJOIN_TIMEOUT_MS) {
                // This is reached on every poll after the timeout, but requestRecovery lets only
                // one request through per RECOVERY_INTERVAL_MS.
                requestRecovery("master-unreachable", true)
            }
            return
        }
        lastSample = sample
        lastSampleAtMs = now
        // The local timeline minus the master's, advanced by the sample's age: local 5_100 and
        // master 5_000, received 30 ms ago, give 70 ms ahead.
        val timelineDrift = content.elapsedPlaybackMs() - sample.wallElapsedAtReceiveMs - (now - sample.receivedAtElapsedMs)
        if (phase == PlaybackState.REJOINING) {
            // Back in reach: still close enough plays on, otherwise a new synchronized start.
            if (abs(timelineDrift) < HARD_DRIFT_MS) {
                phase = PlaybackState.PLAYING
                rejoinStartMs = 0L
            } else {
                rejoinMasterSession(startReply, sessionId)
            }
        } else if (now >= graceUntilMs) {
            correctDrift(sample, heartbeat?.wall, sessionId, timelineDrift.toDouble(), DRIFT_THRESHOLD_MS, MAX_RATE_DELTA)
        }
    }

    /**
     * Media drift (this video against the master's, on the same item) or else timeline drift:
     * ahead plays slower and behind faster, within [maxRateDelta]; past HARD_DRIFT_MS a rejoin.
     */
    suspend fun correctDrift(sample: Sample, wall: JSONObject?, sessionId: String, timelineDriftMs: Double, thresholdMs: Float, maxRateDelta: Float) {
        val masterMedia = sample.masterMediaPositionAtReceiveMs
        // Media positions are compared only when the master sent one, both play the same item and
        // this screen shows video; otherwise the timeline drift is used.
        val driftMs = if (masterMedia != null && sample.playlistItemId == content.itemId && renderer.getPlaybackState().hasVideo)
            (renderer.getPlaybackPosition() - masterMedia - (SystemClock.elapsedRealtime() - sample.receivedAtElapsedMs)).toDouble()
        else timelineDriftMs
        lastDriftMs = driftMs
        when {
            // The rejoin anchor is the start reply, or else the wall object.
            abs(driftMs) >= HARD_DRIFT_MS -> rejoinMasterSession(startReply ?: wall, sessionId)
            // Beyond the bound the rate is clamped: 300 ms ahead gives 0.3, cut to 0.05, so 0.95;
            // 60 ms behind gives 1.05.
            abs(driftMs) > thresholdMs -> {
                // 100 ms ahead with a 0.05 bound plays at 0.95.
                playbackRate = (1.0 - (driftMs / 1000.0).coerceIn(-maxRateDelta.toDouble(), maxRateDelta.toDouble())).toFloat()
                renderer.setSpeed(playbackRate)
            }
            // Within the threshold the speed is reset only if it was changed, so setSpeed is not
            // called on every poll.
            playbackRate != 1f -> resetPlaybackRate()
        }
    }

    /**
     * Prepares the content where the master will be REJOIN_LEAD_MS from now (from its last reply,
     * else from the session start in [start]) and arms a synchronized start there.
     */
    suspend fun rejoinMasterSession(start: JSONObject?, sessionId: String) {
        val now = SystemClock.elapsedRealtime()
        val sample = lastSample
        // The master's position now: from a sample younger than MASTER_LOST_MS plus its age, or
        // else from the start reply, e.g. position 0 started at 100_000 and read at 160_000 gives
        // 60_000. With neither, nothing changes.
        val masterElapsed = when {
            sample != null && now - sample.receivedAtElapsedMs < MASTER_LOST_MS -> sample.wallElapsedAtReceiveMs + now - sample.receivedAtElapsedMs
            start != null && !start.isNull("startAtUnixMs") -> start.optLong("positionMs", 0L) + serverNowMs() - start.getLong("startAtUnixMs")
            else -> return
        }
        // Both the time and the position move 1_500 ms ahead, so the local start lands where the
        // master will be at that moment.
        val due = serverNowMs() + REJOIN_LEAD_MS
        val position = masterElapsed + REJOIN_LEAD_MS
        phase = PlaybackState.REJOINING
        if (rejoinStartMs == 0L) rejoinStartMs = now
        rejoinDueUnixMs = due
        rejoinDuePositionMs = position
        resetPlaybackRate()
        // Prepares the content at the target before the start fires.
        content.getPlaybackState(contentKey, position)
        schedule(PlayingStateTask(this, sessionId, due - learnedReleaseLatencyMs.roundToLong(), due, position))
    }

    /** Asks the dashboard to restart the wall's playback, at most every RECOVERY_INTERVAL_MS. */
    suspend fun requestRecovery(reason: String, failedLocalRejoin: Boolean) {
        val time = SystemClock.elapsedRealtime()
        // The first request always passes, since lastRecoveryAtMs starts at 0.
        if (lastRecoveryAtMs != 0L && time - lastRecoveryAtMs < RECOVERY_INTERVAL_MS) return
        lastRecoveryAtMs = time
        // The attempt count is sent with the request and resets on a new session.
        recoveryAttempts++
        activity.api.restartPlayback(reason, lastDriftMs, failedLocalRejoin, recoveryAttempts)
    }

    /** Reports telemetry every TELEMETRY_INTERVAL_MS while in a session, or at once when [force]. */
    suspend fun updateVideoState(force: Boolean) {
        // With no session there is no telemetry; force skips only the five-second throttle.
        val sessionId = syncSessionId ?: return
        val now = SystemClock.elapsedRealtime()
        if (!force && now - lastTelemetryAtMs < TELEMETRY_INTERVAL_MS) return
        lastTelemetryAtMs = now
        val snapshot = renderer.getPlaybackState()
        activity.api.reportTelemetry(sessionId, (serverNowMs() - System.currentTimeMillis()).toDouble(), lastDriftMs, snapshot.bufferMs, content.elapsedPlaybackMs(), phase.name)
    }

    /**
     * While the wall waits for its peers the set-up steps show: pair (no session yet), place
     * (preparing), align (ready, waiting for the start) with the alignment grid on top.
     */
    suspend fun updateVisibility(visible: Boolean) = visibilityLock.withLock {
        // The steps view is made on the first call and stays in the content root; later calls only
        // change it.
        val root = activity.requireViewById<ViewGroup>(android.R.id.content)
        val steps = stepView ?: WallStepView(activity).also {
            stepView = it
            root.addView(it, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        }
        // Hiding waits HIDE_DELAY_MS through the view's hide runnable, while the grid goes at
        // once.
        if (!visible) {
            if (steps.showing) {
                steps.showing = false
                steps.postDelayed(steps.hideRunnable, HIDE_DELAY_MS)
            }
            gridView?.let(root::removeView)
            gridView = null
            return@withLock
        }
        // A pending hide is cancelled so that it cannot undo a reshow.
        steps.removeCallbacks(steps.hideRunnable)
        steps.pillView.text = activity.getString(if (isLocalMaster) R.string.wall_waiting_master else R.string.wall_waiting_follower)
        if (!steps.showing) {
            steps.showing = true
            steps.visibility = View.VISIBLE
            steps.bringToFront()
        }
        // 0 is waiting to pair, 1 is preparing until ready is reported, and 2 is ready and waiting
        // for the start.
        val index = if (syncSessionId == null) 0 else if (!readyReported) 1 else 2
        if (steps.stepIndex != index) {
            steps.stepIndex = index
            steps.showStep(true)
        }
        // The grid is added once, and only on step 2.
        if (index == 2 && gridView == null) {
            gridView = ScanGridView(activity, true).also { root.addView(it, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT)) }
        }
    }

    /** Leaves the wall: nothing armed, the status server closed, normal speed. */
    fun stop() {
        // Clearing syncSessionId makes the next refreshMenu treat even the same session as new and
        // reset its state.
        scheduledSeekTask?.let(handler::removeCallbacks)
        scheduledSeekTask = null
        pendingTask?.let(handler::removeCallbacks)
        pendingTask = null
        lanServer.stop()
        syncSessionId = null
        phase = PlaybackState.IDLE
        if (playbackRate != 1f) resetPlaybackRate()
    }

    private fun schedule(task: PlayingStateTask) {
        // Posting replaces the pending task, so only one start is armed; the delay is
        // task.startPosition minus serverNowMs, and a time already past is clamped to 0 and runs
        // at once.
        scheduledSeekTask?.let(handler::removeCallbacks)
        scheduledSeekTask = task
        handler.postDelayed(task, (task.startPosition - serverNowMs()).coerceAtLeast(0L))
    }

    /** Master: the state the followers' probes read, with the media position of a video item. */
    private fun publish(sessionId: String) {
        // Only a video item publishes its media position; with null, followers fall back to
        // timeline drift in correctDrift. The "Playing" state is what syncTimeline requires.
        val snapshot = renderer.getPlaybackState()
        lanServer.startSession(sessionId, contentKey, content.elapsedPlaybackMs(), true, "Playing", null, content.itemId,
            if (snapshot.hasVideo) snapshot.playbackPositionMs else null)
    }

    /** The wall timeline starts at the first playable item of the chosen playlist ("playlist:<id>"). */
    private fun timelineKey(): String? {
        // Example: source "playlist:7" whose first playable item is 3 gives "playlist:7:item:3".
        // With no manifest or source the result is null; a key naming no playlist, or a playlist
        // with nothing playable, is returned unchanged. Matching ignores case.
        val manifest = content.manifest ?: return null
        val key = content.sourceKey ?: return null
        val playlist = manifest.playlists.firstOrNull { "playlist:${it.id}".equals(key, true) } ?: return key
        val first = ContentSession.filterPlayableItems(manifest, playlist).firstOrNull() ?: return key
        return "playlist:${playlist.id}:item:${first.id}"
    }
}
