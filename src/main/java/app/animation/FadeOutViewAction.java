/*
 * Deferred step that fades one view to fully transparent over the captured duration, then hands
 * the renderer, refresh action, container and view to a FadeOutEndTask. Invoking it only starts
 * the animation; the follow-up runs later.
 */
package app.animation;

import android.view.View;
import android.view.ViewGroup;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FadeOutViewAction extends Lambda implements Function0 {
    public final View view;
    public final long durationMs;
    public final LayoutRenderer renderer;
    public final DelayedRefreshAction refreshAction;
    public final ViewGroup container;

    public FadeOutViewAction(View view, long durationMs, LayoutRenderer renderer, DelayedRefreshAction refreshAction, ViewGroup container) {
        super(0);
        this.view = view;
        this.durationMs = durationMs;
        this.renderer = renderer;
        this.refreshAction = refreshAction;
        this.container = container;
    }

    @Override
    public final Object invoke() {
        View view = this.view;
        // withEndAction runs only if the animation ends normally, so a cancelled fade never
        // reaches FadeOutEndTask.
        view.animate().alpha(0.0f).setDuration(this.durationMs).withEndAction(new FadeOutEndTask(this.renderer, this.refreshAction, this.container, view)).start();
        return Unit.INSTANCE;
    }
}
