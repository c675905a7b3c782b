/*
 * Fires at a scheduled session start and ignores the call if the controller's sync session has
 * changed, comparing ids case-insensitively. It records how late the release was against
 * `startPosition` and starts the content timer. The timer gets the wait until `requestedPosition`,
 * both measured against server time. It then resets the rate, sets a grace window and switches the
 * phase to `PLAYING`. When the device is local master, it publishes the session to the LAN status
 * server. Finally, it replaces any running `LatencyLearner` with one seeded from the position read
 * before the timer started.
 */
package app.animation;

import android.os.Handler;
import android.os.SystemClock;

/** Starts local playback for a scheduled session start and records how late the release was. */
public final class PlayingStateTask implements Runnable {
    public final GarreVelController owner;
    public final String sessionId;
    public final long startPosition;
    public final long requestedPosition;
    public final long latencyOffset;

    public PlayingStateTask(
        GarreVelController owner,
        String sessionId,
        long startPosition,
        long requestedPosition,
        long latencyOffset
    ) {
        this.owner = owner;
        this.sessionId = sessionId;
        this.startPosition = startPosition;
        this.requestedPosition = requestedPosition;
        this.latencyOffset = latencyOffset;
    }

    @Override
    public final void run() {
        GarreVelController owner = this.owner;
        String sessionId = this.sessionId;
        // Cleared before the session check, so the scheduled-task slot is freed even when the call
        // is ignored.
        owner.scheduledSeekTask = null;
        if (!sessionId.equalsIgnoreCase(owner.syncSessionId)) return;
        long currentServerTime = owner.serverNowMs();
        // Example: start at server time 10 000 and now 10 030 gives 30 ms late. An early call
        // gives 0.
        long lateMs = currentServerTime - startPosition;
        if (lateMs < 0L) lateMs = 0L;
        owner.lastScheduledReleaseLatenessMs = lateMs;
        String contentKey;
        long delay;
        LayoutRenderer renderer;
        renderer = owner.renderer; long startedPosition;
        // Sampled before `startTimer`, so the learner can see the position move away from this
        // value.
        startedPosition = renderer.getPlaybackPosition();
        contentKey = owner.contentKey;
        // Example: requested 10 200 and now 10 030 leave a 170 ms wait; a requested time already
        // passed gives 0.
        ContentSession playback = owner.content; delay = requestedPosition - currentServerTime;
        if (delay < 0L) delay = 0L;
        playback.startTimer(latencyOffset, delay, contentKey);
        owner.resetPlaybackRate();
        // The grace window covers the wait plus 2 s more on the elapsed-realtime clock.
        owner.graceUntilMs = SystemClock.elapsedRealtime() + delay + 2_000L;
        owner.playingSessionId = sessionId; owner.phase = PlaybackState.PLAYING; owner.rejoinStartMs = 0L;
        if (owner.isLocalMaster) {
            String masterContentKey = owner.contentKey;
            playback = owner.content;
            // Publishes the current elapsed playback as advancing, in state "Playing", with no
            // visible-start, playlist item or media position.
            owner.lanServer.startSession(sessionId, masterContentKey, playback.elapsedPlaybackMs(), true, "Playing", null, null, null);
        }
        owner.rejoinDueUnixMs = null; owner.rejoinDuePositionMs = 0L;
        LatencyLearner pendingTask;
        pendingTask = owner.pendingTask;
        Handler handler;
        // Any earlier learner is removed so only one polls the handler at a time.
        handler = owner.handler; if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // A learner is started only if the renderer reports it is playing; the lateness becomes
        // its latency offset.
        if (renderer.getPlaybackState().isPlaying) {
            owner.pendingTask = new LatencyLearner(owner, elapsedRealtime, startedPosition, lateMs);
            handler.postDelayed(owner.pendingTask, 8L);
        }
    }
}
