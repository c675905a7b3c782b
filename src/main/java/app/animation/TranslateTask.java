package app.animation;

import android.os.SystemClock;
import android.view.View;

/** Commits the next item while it is slid out, moves the container and waits for the renderer before sliding. */
public final class TranslateTask implements Runnable {
    public final WallCommitAction animator;
    public final LayoutRenderer owner;
    public final float translationX;
    public final float translationY;
    public final long startTime;
    public final DelayedRefreshAction listener;

    public TranslateTask(WallCommitAction animator, LayoutRenderer owner, float f, float f2, long j, DelayedRefreshAction listener) {
        this.animator = animator;
        this.owner = owner;
        this.translationX = f;
        this.translationY = f2;
        this.startTime = j;
        this.listener = listener;
    }

    @Override
    public final void run() {
        WallCommitAction animator = this.animator;
        LayoutRenderer owner = this.owner;
        DelayedRefreshAction listener = this.listener;
        // The next item is committed before the container is moved.
        animator.invoke();
        View view = owner.container;
        view.setTranslationX(this.translationX);
        view.setTranslationY(this.translationY);
        // The translation is applied before the wait, which is bounded at 2_500 ms and never
        // shorter than 500 ms.
        long asLong = 2500;
        LayoutRenderer.waitUntilReady(owner, SystemClock.elapsedRealtime(), Math.max(500L, asLong), new SlideViewAction(owner, this.startTime, listener));
    }
}
