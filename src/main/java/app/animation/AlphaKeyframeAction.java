/*
 * Sets a view's alpha from an animation progress value using one of three curves picked by mode,
 * each scaled by peakAlpha and kept within [0,1]: a dip in the middle, a hidden window in the
 * middle, or a linear fade out.
 */
package app.animation;

import android.view.View;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;


public final class AlphaKeyframeAction extends Lambda implements Function1 {

    public final int mode;
    public final View view;

    public final float peakAlpha;

    public AlphaKeyframeAction(View view, float peakAlpha, int mode) {
        super(1);
        this.mode = mode;
        this.view = view;
        this.peakAlpha = peakAlpha;
    }

    @Override
    public final Object invoke(Object p) {
        switch (this.mode) {
            case 0:
                double p2 = ((Number) p).doubleValue();
                // Mode 0 weights progress with a half sine that peaks at mid-progress, so the
                // alpha dips by up to 45%; for example, p = 0.5 gives weight 1 and alpha 0.55 ×
                // peakAlpha.
                float weight = (float) Math.sin(RangesKt.coerceIn(p2, 0.0D, 1.0D) * 3.141592653589793D);
                float clamp = RangesKt.coerceIn((1.0f - (0.45f * weight)) * this.peakAlpha, 0.0f, 1.0f);
                View view = this.view;
                view.setAlpha(clamp);
                return Unit.INSTANCE;
            case 1:
                double p3 = ((Number) p).doubleValue();
                double clamp2 = RangesKt.coerceIn(p3, 0.0D, 1.0D);
                // Hidden while progress is inside [0.42, 0.58), visible otherwise
                boolean inPulse = clamp2 >= 0.42d && clamp2 < 0.58d;
                float f = inPulse ? 0.0f : this.peakAlpha;
                View view2 = this.view;
                view2.setAlpha(f);
                return Unit.INSTANCE;
            default:
                // The fallback mode does not clamp progress, only the resulting alpha; for
                // example, frame 0.25 with peakAlpha 0.8 gives 0.6, and frame 1 or above gives 0.
                double frame = ((Number) p).doubleValue();
                float fadeOut = (float) (1.0d - frame);
                float clamp3 = RangesKt.coerceIn(fadeOut * this.peakAlpha, 0.0f, 1.0f);
                View view3 = this.view;
                view3.setAlpha(clamp3);
                return Unit.INSTANCE;
        }
    }
}
