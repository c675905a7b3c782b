package app.animation;

import android.os.SystemClock;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.IdentityHashMap;

/**
 * Pauses a player, records when it restarted and resumes it only when all resume conditions hold.
 */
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
        r1.h_2.e(layoutRenderer, "this$0");
        ExoPlayer player = this.player;
        r1.h_2.e(this.handler, "this$1");
        // Does nothing if the player has already been removed from the renderer.
        if (layoutRenderer.players.contains(player)) {
            Object outcome;
            boolean resume;
            try {
                // Playback is stopped first, so the player stays paused unless the check below
                // allows a resume.
                player.setPlayWhenReady(false);
                player.prepare();
                // elapsedRealtime is monotonic, so the recorded start is not affected by
                // wall-clock changes.
                layoutRenderer.playerStartTimes.put(player, SystemClock.elapsedRealtime());
                Long positionMs = LayoutRenderer.currentSyncedTime(layoutRenderer);
                long delayMs = this.delayMs;
                // Playback may resume only once the target position is reached.
                boolean reached = positionMs != null ? positionMs >= delayMs : delayMs <= 0L;
                boolean force = this.force;
                // Resuming needs all three: force set, the renderer not suspended and the position
                // reached.
                if (force && !(layoutRenderer.suspended) && reached) {
                    resume = true;
                } else {
                    resume = false;
                }
                player.setPlayWhenReady(resume);
                outcome = f1.g_2.a;
            } catch (Throwable th) {
                outcome = M1.d_2.C(th);
            }
            Throwable error = f1.d_2.a(outcome);
            if (error != null) {
                // The map is keyed by identity and a later failure replaces the earlier message
                // for the same player.
                IdentityHashMap<ExoPlayer, String> playerErrors = layoutRenderer.playerErrors;
                String message = error.getMessage();
                if (message == null) {
                    // A null message falls back to the simple class name, e.g. "Retry failed:
                    // IllegalStateException".
                    message = error.getClass().getSimpleName();
                }
                playerErrors.put(player, "Retry failed: " + message);
            }
        }
    }
}
