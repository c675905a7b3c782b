/*
 * A one-shot runnable that first drops itself from the renderer's pendingPosts and then runs the
 * completion callback, but only if the renderer generation still equals the one captured at
 * posting.
 */
package app.animation;

import kotlin.jvm.functions.Function0;

public final class SelfRemovingTask implements Runnable {

    public final Object $onComplete;

    public final long $startTime;

    public final LayoutRenderer this$0;

    public SelfRemovingTask(LayoutRenderer layoutRenderer, long startTime, Function0 onComplete) {
        this.this$0 = layoutRenderer;
        this.$startTime = startTime;
        this.$onComplete = onComplete;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.this$0.pendingPosts.remove(this);
        if (this.$startTime != this.this$0.generation) {
            return;
        }
        ((Function0) this.$onComplete).invoke();
    }
}
