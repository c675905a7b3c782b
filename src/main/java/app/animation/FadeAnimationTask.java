/*
 * Drives one renderer animation's progress callback by re-posting itself every 16 ms on the
 * renderer's handler, mapping elapsed time to a progress from 0 to 1. Elapsed time is the
 * renderer's synced clock minus an offset when that clock is available, otherwise the time since
 * the local start instant. The task removes itself from pendingPosts and stops when the renderer
 * generation changes, when the view detaches, or when a non-looping run finishes.
 */
package app.animation;

import android.os.SystemClock;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;


public final class FadeAnimationTask implements Runnable {

    public final long $offsetMs;

    public final long $durationMs;

    public final Lambda $onUpdate;

    public final long $startTime;

    public final boolean $loop;

    public final long $startedAt;

    public final LayoutRenderer this$0;

    public final View $target;

    public FadeAnimationTask(long startTime, LayoutRenderer layoutRenderer, View target, long startedAt, Function1<? super Double, Unit> onUpdate, boolean loop, long durationMs, long offsetMs) {
        this.$startTime = startTime;
        this.this$0 = layoutRenderer;
        this.$target = target;
        this.$startedAt = startedAt;
        this.$onUpdate = (Lambda) onUpdate;
        this.$loop = loop;
        this.$durationMs = durationMs;
        this.$offsetMs = offsetMs;
    }

    @Override
    public final void run() {
        if (this.$startTime != this.this$0.generation || !this.$target.isAttachedToWindow()) {
            this.this$0.pendingPosts.remove(this);
            return;
        }
        // While suspended it keeps polling without reporting progress, so it picks up again by
        // itself.
        if (this.this$0.suspended) {
            this.this$0.handler.postDelayed(this, 16L);
            return;
        }
        long now = SystemClock.elapsedRealtime();
        Number syncedNow = this.this$0.getSyncedTime(now);
        long t = syncedNow != null ? syncedNow.longValue() - this.$offsetMs : now - this.$startedAt;
        // Before the start time, progress is pinned to 0 and polling continues.
        if (t < 0) {
            ((Function1) this.$onUpdate).invoke(0.0);
            this.this$0.handler.postDelayed(this, 16L);
            return;
        }
        if (!this.$loop && t >= this.$durationMs) {
            ((Function1) this.$onUpdate).invoke(1.0);
            this.this$0.pendingPosts.remove(this);
            return;
        }
        // Looping wraps time by the duration: with 1000 ms, t = 2500 gives local 500 and progress
        // 0.5.
        long local = this.$loop ? t % this.$durationMs : (t > this.$durationMs ? this.$durationMs : t);
        double progress = RangesKt.coerceIn((double) local / (double) this.$durationMs, 0, 1);
        ((Function1) this.$onUpdate).invoke(progress);
        this.this$0.handler.postDelayed(this, 16L);
    }
}
