/*
 * Deferred step that fades one view toward a target alpha through the renderer's scheduleFade,
 * starting after the delay plus the offset.
 */
package app.animation;

import android.view.View;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FadeViewAction extends Lambda implements Function0 {
    public final long durationMs;
    public final View view;
    public final LayoutRenderer renderer;
    public final long delayMs;
    public final long offsetMs;
    public final float targetAlpha;

    public FadeViewAction(long durationMs, View view, LayoutRenderer renderer, long delayMs, long offsetMs, float targetAlpha) {
        super(0);
        this.durationMs = durationMs;
        this.view = view;
        this.renderer = renderer;
        this.delayMs = delayMs;
        this.offsetMs = offsetMs;
        this.targetAlpha = targetAlpha;
    }

    @Override
    public final Object invoke() {
        View view = this.view;
        long durationMs = this.durationMs;
        // A zero or negative duration skips scheduling and sets alpha to 0 at once; targetAlpha is
        // not used on that path.
        if (durationMs <= 0) {
            view.setAlpha(0.0f);
        } else {
            // The start time is the sum of both delays, e.g. delayMs 200 and offsetMs 300 start
            // the fade at 500.
            long startMs = this.delayMs + this.offsetMs;
            AlphaKeyframeAction alphaKeyframeAction = new AlphaKeyframeAction(view, this.targetAlpha, 2);
            this.renderer.scheduleFade(view, durationMs, false, startMs, alphaKeyframeAction);
        }
        return Unit.INSTANCE;
    }
}
