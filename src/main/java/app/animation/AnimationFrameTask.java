/*
 * Runs one frame of a keyframed view animation and reposts itself about every 16 ms until the
 * animation ends or is cancelled. Each run reads the shared synced clock from LayoutRenderer,
 * turns it into a position relative to startTime, and passes that position to
 * LayoutRenderer.applyKeyframe together with the shared timeline length and the captured tracks.
 * The playback's generation counter acts as a cancellation token: bumping it stops every task that
 * holds an older token.
 */
package app.animation;

import android.view.View;

import java.util.List;

import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Ref;

public final class AnimationFrameTask implements Runnable {

    public final long token;
    public final LayoutRenderer playback;
    public final View view;
    public final long startTime;
    public final boolean loop;
    public final Ref.LongRef timeline;
    public final Object tracks;
    public final long[] frameTimes;
    public final double startScale;
    public final float startAlpha;
    public final double endScale;
    public final float endAlpha;

    public AnimationFrameTask(long token, LayoutRenderer playback, View view, long startTime, boolean loop, Ref.LongRef timeline, List tracks, long[] frameTimes, double startScale, float startAlpha, double endScale, float endAlpha) {
        this.token = token;
        this.playback = playback;
        this.view = view;
        this.startTime = startTime;
        this.loop = loop;
        this.timeline = timeline;
        this.tracks = tracks;
        this.frameTimes = frameTimes;
        this.startScale = startScale;
        this.startAlpha = startAlpha;
        this.endScale = endScale;
        this.endAlpha = endAlpha;
    }

    @Override
    public final void run() {
        // A newer generation or a detached view ends this animation loop
        if (this.token != this.playback.generation || !this.view.isAttachedToWindow()) {
            return;
        }
        // While playback is suspended the task keeps polling without applying a frame, so the view
        // stays where it was.
        if (this.playback.suspended) {
            this.playback.handler.postDelayed(this, 16L);
            return;
        }
        // A null synced time ends the loop, because nothing is reposted on this path.
        Long indexOfFirst = LayoutRenderer.currentSyncedTime(this.playback);
        if (indexOfFirst == null) {
            return;
        }
        long position = indexOfFirst.longValue() - this.startTime;
        // Before the start time the first keyframe (position 0) is held, so the view shows its
        // start state while it waits.
        if (position < 0) {
            LayoutRenderer.applyKeyframe(this.timeline, (List) this.tracks, this.frameTimes, this.playback, this.view, this.startScale, this.startAlpha, this.endScale, this.endAlpha, 0);
            this.playback.handler.postDelayed(this, 16L);
        } else if (this.loop || position < this.timeline.element) {
            // Looping wraps the position by the timeline length, so that length must be nonzero;
            // for example, a 1000 ms timeline at position 2350 applies 350.
            LayoutRenderer.applyKeyframe(this.timeline, (List) this.tracks, this.frameTimes, this.playback, this.view, this.startScale, this.startAlpha, this.endScale, this.endAlpha, this.loop ? position % this.timeline.element : position);
            this.playback.handler.postDelayed(this, 16L);
        } else {
            // A non-looping animation past its end applies the final position once and posts
            // nothing more, which ends the loop.
            LayoutRenderer.applyKeyframe(this.timeline, (List) this.tracks, this.frameTimes, this.playback, this.view, this.startScale, this.startAlpha, this.endScale, this.endAlpha, this.timeline.element);
        }
    }
}
