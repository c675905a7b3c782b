/*
 * Runnable that prepares one ExoPlayer again and decides whether it may play. If renderer.players
 * still holds the player, run pauses it, prepares it and records its start time in
 * playerStartTimes. It then enables playback only when force is set, the renderer is not suspended
 * and the synced time has reached delayMs. A throw from any of these steps is stored in
 * playerErrors for that player instead of escaping run.
 */
package app.animation;

import android.os.SystemClock;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.IdentityHashMap;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class DelayedReleaseTask implements Runnable {
    public final LayoutRenderer renderer;
    public final ExoPlayer player;
    public final PlaybackErrorRetrier handler;
    public final long delayMs;
    public final boolean force;

    public DelayedReleaseTask(LayoutRenderer renderer, ExoPlayer player, PlaybackErrorRetrier handler, long delayMs, boolean force) {
        this.renderer = renderer;
        this.player = player;
        this.handler = handler;
        this.delayMs = delayMs;
        this.force = force;
    }

    @Override
    public final void run() {
        LayoutRenderer layoutRenderer = this.renderer;
        Intrinsics.checkNotNullParameter(layoutRenderer, "this$0");
        ExoPlayer player = this.player;
        Intrinsics.checkNotNullParameter(this.handler, "this$1");
        // A player no longer in the list is skipped entirely: no prepare, no timestamp and no
        // error entry.
        if (layoutRenderer.players.contains(player)) {
            Object outcome;
            boolean resume;
            try {
                player.setPlayWhenReady(false);
                player.prepare();
                layoutRenderer.playerStartTimes.put(player, SystemClock.elapsedRealtime());
                // With no synced time, the target counts as reached only when delayMs is 0 or
                // less. With a time of 1200, a delayMs of 1000 counts as reached and a delayMs of
                // 1500 does not.
                Long positionMs = LayoutRenderer.currentSyncedTime(layoutRenderer);
                long delayMs = this.delayMs;
                // Playback may resume only once the target position is reached.
                boolean reached = positionMs != null ? positionMs >= delayMs : delayMs <= 0L;
                boolean force = this.force;
                if (force && !(layoutRenderer.suspended) && reached) {
                    resume = true;
                } else {
                    resume = false;
                }
                player.setPlayWhenReady(resume);
                outcome = Unit.INSTANCE;
            } catch (Throwable th) {
                outcome = ResultKt.createFailure(th);
            }
            Throwable error = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
            if (error != null) {
                IdentityHashMap<ExoPlayer, String> playerErrors = layoutRenderer.playerErrors;
                String message = error.getMessage();
                // An exception with no message falls back to its simple class name, e.g. "Retry
                // failed: IllegalStateException". A later failure for the same player replaces the
                // earlier entry.
                if (message == null) {
                    message = error.getClass().getSimpleName();
                }
                playerErrors.put(player, "Retry failed: " + message);
            }
        }
    }
}
