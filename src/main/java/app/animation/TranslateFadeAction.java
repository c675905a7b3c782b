/*
 * Per-frame action that slides a view horizontally into place while fading it in. It starts
 * travelX away from startX and settles at startX, holding a fixed vertical offset, with alpha
 * rising to peakAlpha along the eased progress.
 */
package app.animation;

import android.view.View;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;


public final class TranslateFadeAction extends Lambda implements Function1 {

    public final LayoutRenderer playback;
    public final View view;

    public final float startX;
    public final float travelX;
    public final float offsetY;
    public final float peakAlpha;

    public TranslateFadeAction(LayoutRenderer playback, View view, float startX, float travelX, float offsetY, float peakAlpha) {
        super(1);
        this.playback = playback;
        this.view = view;
        this.startX = startX;
        this.travelX = travelX;
        this.offsetY = offsetY;
        this.peakAlpha = peakAlpha;
    }

    @Override
    public final Object invoke(Object p) {
        double progress = ((Number) p).doubleValue();
        float eased = (float) LayoutRenderer.easeOutCubic(this.playback, progress);
        // The remaining distance shrinks as eased rises; for example, startX 0, travelX 100 and
        // eased 0.5 give an offset of 50.
        float currentOffsetX = this.startX + ((1.0f - eased) * this.travelX);
        View view = this.view;
        view.setTranslationX(currentOffsetX);
        View view2 = this.view;
        view2.setTranslationY(this.offsetY);
        // Alpha grows with the same eased value, capped to [0,1], so the view is fully at
        // peakAlpha when it reaches startX.
        float alpha = RangesKt.coerceIn(this.peakAlpha * eased, 0.0f, 1.0f);
        View view3 = this.view;
        view3.setAlpha(alpha);
        return Unit.INSTANCE;
    }
}
