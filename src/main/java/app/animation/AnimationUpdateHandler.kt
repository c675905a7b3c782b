/*
 * Forwards each animation frame to LayoutRenderer.applyKeyframe along with the fixed start and end
 * values and scales captured at construction.
 */
package app.animation

import android.animation.ValueAnimator
import android.view.View
import kotlin.jvm.internal.Ref

internal class AnimationUpdateHandler(
    private val target: Ref.LongRef,
    private val particles: List<MotionPoint>,
    private val timestamps: LongArray,
    private val parent: LayoutRenderer,
    private val view: View,
    private val fromValue: Double,
    private val fromScale: Float,
    private val toValue: Double,
    private val toScale: Float
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The Float animated value is truncated toward zero to a Long, so 12.9 becomes 12; any
        // other type throws ClassCastException.
        val elapsed = (animator.animatedValue as Float).toLong()
        LayoutRenderer.applyKeyframe(
            target,
            particles,
            timestamps,
            parent,
            view,
            fromValue,
            fromScale,
            toValue,
            toScale,
            elapsed
        )
    }
}
