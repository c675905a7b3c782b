/*
 * Stops at once unless the controller is `PLAYING`. While the position has not moved, it reposts
 * itself every 8 ms and gives up after 2 s. A detected move turns elapsed time plus `offset` into
 * a latency sample clamped to 0..1500 ms. The sample is blended into the stored average 3:1 in
 * favour of the old value and written to preferences. Every exit path other than the phase check
 * clears `owner.pendingTask`, so the controller knows no learner is outstanding.
 */
package app.animation;

import android.os.SystemClock;

import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

/**
 * Polls the playback position after a start and, once it has moved away from the start position,
 * folds the observed release latency into the learned average stored in preferences.
 */
public final class LatencyLearner implements Runnable {
    public final GarreVelController owner;
    public final long startTime;
    public final long expectedPosition;
    public final long offset;

    public LatencyLearner(GarreVelController owner, long startTime,
        long expectedPosition, long offset) {
        this.owner = owner;
        this.startTime = startTime;
        this.expectedPosition = expectedPosition;
        this.offset = offset;
    }

    @Override
    public final void run() {
        GarreVelController owner = this.owner;
        if (owner.phase != PlaybackState.PLAYING) return;
        long elapsedRealtime = SystemClock.elapsedRealtime() - startTime;
        long playbackPositionMs = owner.renderer.getPlaybackPosition();
        long expectedPositionMs = expectedPosition;
        long differenceMs = Math.abs(playbackPositionMs - expectedPositionMs);
        // Because the difference must be under 6 ms, a position within 5 ms of the expected start
        // counts as not yet moved.
        if (differenceMs < 6L && (expectedPositionMs <= 100L
            || playbackPositionMs + 100L >= expectedPositionMs)) {
            // Position has not moved yet: keep polling for up to two seconds.
            if (elapsedRealtime >= 2_000L) {
                owner.pendingTask = null;
                return;
            }
            owner.handler.postDelayed(this, 8L);
            return;
        }
        // Example: 40 ms elapsed plus an offset of 25 ms gives a 65 ms sample.
        double latencyMs = RangesKt.coerceIn(elapsedRealtime + offset, 0L, 1_500L);
        owner.lastObservedReleaseLatencyMs = MathKt.roundToLong(latencyMs);
        // The first sample is taken as is; later ones are blended. Example: learned 80 and sample
        // 65 give 0.75·80 + 0.25·65 = 76.25.
        owner.learnedReleaseLatencyMs = RangesKt.coerceIn(owner.learnedReleaseSamples > 0
            ? 0.75 * owner.learnedReleaseLatencyMs + 0.25 * latencyMs
            : latencyMs, 0.0, 1_500.0);
        // The sample count only decides between the first-sample and blended branches, so it is
        // capped at 100 000 rather than left to grow.
        owner.learnedReleaseSamples = Math.min(100_000, owner.learnedReleaseSamples + 1);
        owner.prefs.edit()
            .putFloat("learned_release_latency_ms", (float) owner.learnedReleaseLatencyMs)
            .putInt("learned_release_samples", owner.learnedReleaseSamples)
            .apply();
        owner.pendingTask = null;
    }
}
