package app.animation;

import android.view.View;

/**
 * Per-frame alpha: progress is eased through the owner, scaled by maxAlpha and clamped to 0..1. An
 * eased 0.5 with maxAlpha 0.8 gives 0.4.
 */
public final class FadeStep extends r1.i_2 implements q1.l_2 {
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
    public final Object b(Object obj) {
        double easedProgress = LayoutRenderer.easeOutCubic(this.owner, ((Number) obj).doubleValue());
        this.view.setAlpha(M1.d_2.t(this.maxAlpha * (float) easedProgress, 0.0f, 1.0f));
        return f1.g_2.a;
    }
}
