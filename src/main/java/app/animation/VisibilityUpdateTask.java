/*
 * Ticks every 33 ms on the renderer's handler to switch a layer between visible and hidden phases,
 * and stops once the renderer generation changes or the view detaches. Elapsed time comes from the
 * renderer's running clock when it has one, otherwise from the local resume instant. Without a
 * player, only alpha changes, following a fixed visible/hidden cycle with an edge fade. With a
 * player, the length of the visible phase is derived from the video duration and play count, and
 * the task also seeks, plays and pauses the player. The Ref holders carry the last visibility and
 * play index from tick to tick, which lets transitions be detected.
 */
package app.animation;

import android.os.SystemClock;
import android.view.View;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.Result;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONObject;
import kotlin.ResultKt;
import kotlin.ranges.RangesKt;


public final class VisibilityUpdateTask implements Runnable {

    public final long $startTime;
    public final LayoutRenderer this$0;
    public final View $target;
    public final long $animStart;
    public final long $resumeAt;
    public final ExoPlayer $exo;
    public final long $visibleMs;
    public final long $hiddenMs;
    public final long $fadeMs;
    public final boolean $startVisible;
    public final Ref.ObjectRef<Boolean> $lastVisible;
    public final JSONObject $config;
    public final Ref.IntRef $lastPlayIndex;

    public VisibilityUpdateTask(long startTime, LayoutRenderer layoutRenderer, View target, long animStart,
            long resumeAt, ExoPlayer exo, long visibleMs, long hiddenMs, long fadeMs, boolean startVisible,
            Ref.ObjectRef<Boolean> lastVisible, JSONObject config, Ref.IntRef lastPlayIndex) {
        this.$startTime = startTime;
        this.this$0 = layoutRenderer;
        this.$target = target;
        this.$animStart = animStart;
        this.$resumeAt = resumeAt;
        this.$exo = exo;
        this.$visibleMs = visibleMs;
        this.$hiddenMs = hiddenMs;
        this.$fadeMs = fadeMs;
        this.$startVisible = startVisible;
        this.$lastVisible = lastVisible;
        this.$config = config;
        this.$lastPlayIndex = lastPlayIndex;
    }

    @Override
    public final void run() {
        // Returning without re-posting ends the loop for good.
        if (($startTime != this.this$0.generation) || !this.$target.isAttachedToWindow()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        // The shared clock is used only while it is running and has a nonzero last time; the
        // result never goes below 0.
        Long fTime = (this.this$0.clockRunning && this.this$0.lastTimeMs > 0) ? Long.valueOf(Math.max(0, now - this.this$0.lastTimeMs)) : (Long) null;
        long elapsed;
        if (fTime != null) {
            long t = fTime - $animStart;
            elapsed = (t < 0 ? 0L : t);
        } else {
            long t = now - $resumeAt;
            elapsed = (t < 0 ? 0L : t);
        }
        if ($exo == null) {
            long cycle = $visibleMs + $hiddenMs;
            // A cycle of zero or less means no switching: the layer stays fully opaque.
            if (cycle <= 0) {
                this.$target.setAlpha(1f);
                this.$lastVisible.element = true;
            } else {
                // The double modulo keeps mod between 0 and cycle - 1. With visible 4000, hidden
                // 2000 and startVisible set, elapsed 7000 gives mod 1000, which is visible, 1000
                // ms into the visible phase. With startVisible false the hidden phase comes first,
                // so mod 1000 is hidden and mod 3000 is visible 1000 ms in.
                long mod = ((elapsed % cycle) + cycle) % cycle;
                Boolean visible = ($startVisible ? mod < $visibleMs : mod >= $hiddenMs);
                long seg = !visible ? 0L : ($startVisible ? mod : mod - $hiddenMs);
                long fd = visible ? $fadeMs : 0L;
                // Only the visible phase gets the edge fade; the hidden phase is alpha 0.
                float alpha = visible ? LayoutRenderer.edgeFadeAlpha(seg, $visibleMs, fd) : 0f;
                this.$target.setAlpha(alpha);
                this.$lastVisible.element = visible;
            }
        } else {
            Object durRaw;
            try {
                durRaw = $exo.getDuration();
            } catch (Throwable e) {
                durRaw = ResultKt.createFailure(e);
            }
            // A getDuration that throws counts as an unknown duration, which sends this tick to
            // the fallback branch below.
            long dur = ((Number) (durRaw instanceof Result.Failure ? Long.valueOf(C.TIME_UNSET) : durRaw)).longValue();
            JSONObject cfg = $config;
            TimedVideoState timed;
            if ((dur == C.TIME_UNSET) || (dur <= 0)) {
                timed = null;
            } else {
                Number storedOffset = (Long) this.this$0.playerOffsets.get($exo);
                // An offset recorded for this player takes precedence over the config's
                // startOffsetMs. The offset is clamped inside the video so that at least 1 ms is
                // left to play.
                long base = (storedOffset == null ? Long.valueOf(cfg.optLong("startOffsetMs", 0L)) : storedOffset).longValue();
                long clampedOffset = RangesKt.coerceIn(base, 0, Math.max(0, dur - 1));
                long duration = Math.max(1, dur - clampedOffset);
                int playCount = RangesKt.coerceIn(cfg.optInt("visibilityVideoPlayCount", 1), 1, 100);
                // One visible phase plays the rest of the video playCount times (1 to 100), capped
                // at seven days.
                long visiblePlayMs = (duration * playCount);
                if (visiblePlayMs > 604800000) {
                    visiblePlayMs = 7 * 24 * 60 * 60 * 1000;
                }
                long rawHiddenMs = (long) (cfg.optDouble("visibilityHideMinutes", 1.0) * 60_000.0);
                // The hide time is given in minutes and clamped to 3 s to 24 h; the fade is
                // clamped to 0 to 10 s.
                long hiddenMs = RangesKt.coerceIn(rawHiddenMs, 3000, 86400000);
                long fadeMs = RangesKt.coerceIn(cfg.optLong("visibilityFadeMs", 600), 0, 10000);
                boolean startVisible = cfg.optBoolean("visibilityStartVisible", true);
                long playCycleMs = visiblePlayMs + hiddenMs;
                long cycle = Math.max(1, playCycleMs);
                long layerStartDelayMs = RangesKt.coerceIn(cfg.optLong("_layerStartDelayMs", 0L), 0L, 86400000L);
                // The layer start delay shifts the cycle: until the delay has passed, the layer
                // stays at cycle position 0.
                long adjusted = elapsed - layerStartDelayMs;
                long baseCycleElapsed = Math.max(0, adjusted);
                long mod = ((baseCycleElapsed % cycle) + cycle) % cycle;
                Boolean isVisible = (startVisible ? mod < visiblePlayMs : mod >= hiddenMs);
                long cycleElapsed = !isVisible ? 0L : (startVisible ? mod : mod - hiddenMs);
                // Example: duration 10000 with offset 2000 and 2 plays gives 8000 per play and a
                // 16000 visible phase. A cycle elapsed of 10000 is play index 1 with seek 2000, so
                // the target position is 4000. The target is kept below the end of the video.
                long seek = isVisible ? cycleElapsed % duration : 0L;
                long index = isVisible ? cycleElapsed / duration : 0L;
                timed = new TimedVideoState(
                    isVisible,
                    Math.min(clampedOffset + seek, Math.max(0, dur - 1)),
                    isVisible ? cycleElapsed : 0L,
                    visiblePlayMs,
                    isVisible ? RangesKt.coerceIn((int) index, 0, playCount - 1) : -1,
                    isVisible ? LayoutRenderer.edgeFadeAlpha(cycleElapsed, visiblePlayMs, fadeMs) : 0f
                );
            }
            if (timed != null) {
                TimedVideoState timedState = timed;
                this.this$0.applyPlayerAlpha($target, $exo, timedState.alpha);
                // Video stays muted while visible.
                try {
                    $exo.setVolume(timedState.visible ? timedState.alpha * 0.0F : 0f);
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
                // While suspended, the player is paused whatever the phase, but alpha and the
                // stored state still update.
                if (this.this$0.suspended) {
                    try {
                        $exo.setPlayWhenReady(false);
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                    try {
                        $exo.pause();
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                } else if (timedState.visible) {
                    // A seek is considered on entering the visible phase (lastVisible not yet
                    // TRUE), on moving to a new play index, or when playback has ended.
                    boolean restarted = !Intrinsics.areEqual($lastVisible.element, Boolean.TRUE);
                    boolean cycleChanged = ($lastPlayIndex.element >= 0) && ($lastPlayIndex.element != timedState.playIndex);
                    if (restarted || cycleChanged || $exo.getPlaybackState() == Player.STATE_ENDED) {
                        Object currentRaw;
                        try {
                            currentRaw = $exo.getCurrentPosition();
                        } catch (Throwable e) {
                            currentRaw = ResultKt.createFailure(e);
                        }
                        long current = ((Number) (currentRaw instanceof Result.Failure ? Long.valueOf(0L) : currentRaw)).longValue();
                        boolean ended = $exo.getPlaybackState() == Player.STATE_ENDED;
                        long target = timedState.targetPositionMs;
                        // Drift up to 250 ms is tolerated so the player is not reseeked on every
                        // tick; an ended player is always seeked.
                        if (ended || Math.abs(current - target) > 250) {
                            try {
                                $exo.seekTo(target);
                            } catch (Throwable e) {
                                ResultKt.createFailure(e);
                            }
                        }
                    }
                    try {
                        $exo.setPlayWhenReady(true);
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                    try {
                        $exo.play();
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                } else {
                    // Only the first hidden tick, when the last state is not already FALSE,
                    // rewinds the player to its start offset; later hidden ticks just keep it
                    // paused.
                    boolean reset = Intrinsics.areEqual($lastVisible.element, Boolean.FALSE);
                    try {
                        $exo.setPlayWhenReady(false);
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                    try {
                        $exo.pause();
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                    if (!reset) {
                        Number storedOffset = (Long) this.this$0.playerOffsets.get($exo);
                        long offset = (storedOffset == null ? Long.valueOf(cfg.optLong("startOffsetMs", 0L)) : storedOffset).longValue();
                        try {
                            // A negative offset seeks to 0.
                            $exo.seekTo(offset >= 0 ? offset : 0L);
                        } catch (Throwable e) {
                            ResultKt.createFailure(e);
                        }
                    }
                }
                // These values are stored for the next tick's transition checks.
                $lastVisible.element = timedState.visible;
                $lastPlayIndex.element = timedState.playIndex;
            } else {
                // With no usable duration the layer follows the constructor's startVisible: fully
                // shown and playing unless suspended, or hidden and paused.
                if (this.$startVisible) {
                    this.this$0.applyPlayerAlpha(this.$target, $exo, 1f);
                    if (!this.this$0.suspended) {
                        try {
                            $exo.setPlayWhenReady(true);
                        } catch (Throwable e) {
                            ResultKt.createFailure(e);
                        }
                        try {
                            $exo.play();
                        } catch (Throwable e) {
                            ResultKt.createFailure(e);
                        }
                    }
                } else {
                    this.this$0.applyPlayerAlpha(this.$target, $exo, 0f);
                    try {
                        $exo.setPlayWhenReady(false);
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                    try {
                        $exo.pause();
                    } catch (Throwable e) {
                        ResultKt.createFailure(e);
                    }
                }
            }
        }
        // Re-posting every 33 ms keeps the loop alive, and each player call above swallows its own
        // failure, so a single error does not end the loop.
        this.this$0.handler.postDelayed(this, 33);
    }
}
