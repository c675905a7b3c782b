package app.animation;

import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

/** Commits the next item behind the black overlay and waits for the renderer before fading the overlay out. */
public final class DelayedRevealTask implements Runnable {
    public final WallCommitAction animator;
    public final LayoutRenderer owner;
    public final View view;
    public final long startTime;
    public final DelayedRefreshAction listener;
    public final ViewGroup container;

    public DelayedRevealTask(WallCommitAction animator, LayoutRenderer owner, View view, long startTime, DelayedRefreshAction listener, ViewGroup container) {
        this.animator = animator;
        this.owner = owner;
        this.view = view;
        this.startTime = startTime;
        this.listener = listener;
        this.container = container;
    }

    @Override
    public final void run() {
        WallCommitAction animator = this.animator;
        LayoutRenderer owner = this.owner;
        View view = this.view;
        DelayedRefreshAction listener = this.listener;
        // The next item is committed while the screen is black, before the wait begins.
        animator.invoke();
        // Waits up to 2_500 ms, never less than 500. The current elapsedRealtime goes in the token
        // position, and the fade follows.
        long asLong = 2500;
        LayoutRenderer.waitUntilReady(owner, SystemClock.elapsedRealtime(), Math.max(500L, asLong), new FadeOutViewAction(view, this.startTime, owner, listener, this.container));
    }
}
