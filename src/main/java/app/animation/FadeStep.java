/*
 * Per-frame callback for a fade-in: passes the progress value it receives through the owner's
 * easeOutCubic curve and sets the view's alpha to that fraction of maxAlpha, clamped to 0–1.
 */
package app.animation;

import android.view.View;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;

public final class FadeStep extends Lambda implements Function1 {
    public final LayoutRenderer owner;
    public final View view;
    public final float maxAlpha;

    public FadeStep(LayoutRenderer layoutRenderer, View view, float maxAlpha) {
        super(1);
        this.owner = layoutRenderer;
        this.view = view;
        this.maxAlpha = maxAlpha;
    }

    @Override
    public final Object invoke(Object obj) {
        double easedProgress = LayoutRenderer.easeOutCubic(this.owner, ((Number) obj).doubleValue());
        // Example: maxAlpha 0.8 and an eased value of 0.5 give alpha 0.4.
        this.view.setAlpha(RangesKt.coerceIn(this.maxAlpha * (float) easedProgress, 0.0f, 1.0f));
        return Unit.INSTANCE;
    }
}
