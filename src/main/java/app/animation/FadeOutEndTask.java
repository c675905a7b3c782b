/*
 * A Runnable that carries everything the fade's end step needs as final fields. When run, it
 * detaches the overlay view from the container before invoking the refresh action, so the overlay
 * is already off the screen when the advance is queued.
 */
package app.animation;

import android.view.View;
import android.view.ViewGroup;

/** End of a fade transition: takes the black overlay off the container, then schedules the advance. */
public final class FadeOutEndTask implements Runnable {
    public final LayoutRenderer renderer;
    public final DelayedRefreshAction refreshAction;
    public final ViewGroup container;
    public final View view;

    public FadeOutEndTask(LayoutRenderer renderer, DelayedRefreshAction refreshAction, ViewGroup container, View view) {
        this.renderer = renderer;
        this.refreshAction = refreshAction;
        this.container = container;
        this.view = view;
    }

    @Override
    public final void run() {
        this.container.removeView(this.view);
        this.refreshAction.invoke();
    }
}
