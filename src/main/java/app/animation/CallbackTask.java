/*
 * Runs one of two deferred renderer callbacks, chosen by which constructor built the task. In mode
 * 0, `run` first checks that the renderer's `generation` still equals the captured token. It then
 * subtracts the current synced playback time from `delay`, treating a missing time as 0. The
 * action runs at once if no time remains; otherwise it is wrapped in a `SelfRemovingTask`,
 * recorded in `pendingPosts` and posted on the renderer's handler. Mode 1 passes its stored
 * arguments straight to `LayoutRenderer.waitUntilReady`.
 */
package app.animation;

import android.os.Handler;

import kotlin.jvm.functions.Function0;

/** Runnable shared by two delayed renderer callbacks, selected by {@code mode}. */
public final class CallbackTask implements Runnable {
    /**
     * 0 from the first constructor and 1 from the second; `run` treats any value other than 0 as
     * the second kind.
     */
    public final int mode;
    public final long token;
    public final LayoutRenderer owner;
    public final long delay;
    public final Object callback;

    /** Runs the action once the remaining delay has passed, if the renderer generation is unchanged. */
    public CallbackTask(final long playerToken, final LayoutRenderer owner,
                 final long delay, final ActivateLayerAction action) {
        mode = 0;
        this.owner = owner;
        this.token = playerToken;
        this.delay = delay;
        this.callback = action;
    }

    /** Forwards the action to {@link LayoutRenderer#waitUntilReady}. */
    public CallbackTask(final LayoutRenderer owner, final long playerToken,
                 final long delay, final Function0 action) {
        mode = 1;
        this.owner = owner;
        this.token = playerToken;
        this.delay = delay;
        this.callback = action;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                final LayoutRenderer owner = this.owner;
                final ActivateLayerAction callback = (ActivateLayerAction) this.callback;
                // A changed generation means the renderer has moved on since scheduling, so the
                // stale action is dropped.
                if (token != owner.generation) return;
                Long playbackPosition = LayoutRenderer.currentSyncedTime(owner);
                long playbackPosition1 = playbackPosition != null ? playbackPosition : 0L;
                // Example: delay 3000 and synced time 1200 leave 1800 ms to post; a synced time of
                // 3500 gives -500, which is clamped to 0 and invokes at once.
                long remainingDelay = delay - (playbackPosition != null ? playbackPosition1 : 0L);
                if (remainingDelay < 0L) remainingDelay = 0L;
                if (remainingDelay <= 0L) {
                    callback.invoke();
                } else {
                    SelfRemovingTask task = new SelfRemovingTask(owner, token, callback);
                    // The task is recorded in the owner's pending list before it is posted.
                    owner.pendingPosts.add(task);
                    Handler handler = owner.handler;
                    if (remainingDelay <= 0L) {
                        handler.post(task);
                    } else {
                        handler.postDelayed(task, remainingDelay);
                    }
                }
                return;
            }
            default: {
                final LayoutRenderer owner1 = this.owner;
                final Function0 callback1 = (Function0) this.callback;
                LayoutRenderer.waitUntilReady(owner1, token, delay, callback1);
            }
        }
    }
}
