/*
 * Per-frame action that pins a view at a fixed translation and rotates it one full turn per unit
 * of progress, starting from baseRotation.
 */
package app.animation;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class RotateAction extends Lambda implements Function1 {

    public final View view;

    public final float offsetX;
    public final float offsetY;
    public final float baseRotation;

    public RotateAction(View view, float offsetX, float offsetY, float baseRotation) {
        super(1);
        this.view = view;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.baseRotation = baseRotation;
    }

    @Override
    public final Object invoke(Object p) {
        double frame = ((Number) p).doubleValue();
        View view = this.view;
        view.setTranslationX(this.offsetX);
        View view2 = this.view;
        view2.setTranslationY(this.offsetY);
        // For example, base 30 and frame 0.25 give 120 degrees. Progress is not clamped, so values
        // past 1 keep turning.
        float degrees = this.baseRotation + (((float) frame) * 360.0f);
        View view3 = this.view;
        view3.setRotation(degrees);
        return Unit.INSTANCE;
    }
}
