/*
 * Deferred step holding a renderer, a duration and a refresh action, with no state of its own
 * beyond these captured values.
 */
package app.animation;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Slides the renderer's container back to zero translation over durationMs, then runs the refresh
 * action through SlideEndTask.
 */
public final class SlideViewAction extends Lambda implements Function0 {
    public final long durationMs;
    public final DelayedRefreshAction refreshAction;
    public final LayoutRenderer renderer;

    public SlideViewAction(LayoutRenderer renderer, long durationMs, DelayedRefreshAction refreshAction) {
        super(0);
        this.renderer = renderer;
        this.durationMs = durationMs;
        this.refreshAction = refreshAction;
    }

    @Override
    public final Object invoke() {
        // The refresh action is reached only if the slide ends normally, since withEndAction does
        // not run when the animation is cancelled.
        this.renderer.container.animate().translationX(0.0f).translationY(0.0f).setDuration(this.durationMs).withEndAction(new SlideEndTask(8, this.refreshAction)).start();
        return Unit.INSTANCE;
    }
}
