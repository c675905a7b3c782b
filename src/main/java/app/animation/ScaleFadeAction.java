/*
 * Per-frame action that grows a view from 75% to full size while fading it in to peakAlpha, both
 * following the eased progress from LayoutRenderer.easeOutCubic. The translation is held fixed at
 * the given offsets.
 */
package app.animation;

import android.view.View;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;


public final class ScaleFadeAction extends Lambda implements Function1 {

    public final LayoutRenderer playback;
    public final View view;

    public final float offsetX;
    public final float offsetY;
    public final float peakAlpha;

    public ScaleFadeAction(LayoutRenderer playback, View view, float offsetX, float offsetY, float peakAlpha) {
        super(1);
        this.playback = playback;
        this.view = view;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.peakAlpha = peakAlpha;
    }

    @Override
    public final Object invoke(Object p) {
        double progress = ((Number) p).doubleValue();
        float eased = (float) LayoutRenderer.easeOutCubic(this.playback, progress);
        View view = this.view;
        view.setTranslationX(this.offsetX);
        View view2 = this.view;
        view2.setTranslationY(this.offsetY);
        // Scale runs from 0.75 at eased 0 to 1.0 at eased 1; for example, eased 0.5 gives 0.875 on
        // both axes.
        float scale = 0.75f + (0.25f * eased);
        View view3 = this.view;
        view3.setScaleX(scale);
        View view4 = this.view;
        view4.setScaleY(scale);
        // Alpha follows the same eased value and is kept within [0,1]; for example, peakAlpha 0.8
        // at eased 0.5 gives 0.4.
        float alpha = RangesKt.coerceIn(this.peakAlpha * eased, 0.0f, 1.0f);
        View view5 = this.view;
        view5.setAlpha(alpha);
        return Unit.INSTANCE;
    }
}
