/*
 * Packs the thirteen arguments of one layer reveal into a no-argument Function0 so the reveal can
 * run later. The constructor stores each value as given, and invoke passes them in the same order
 * to the static LayoutRenderer.revealElement, then returns Unit. References are kept rather than
 * copied, so the View, JSONObject, ExoPlayer and RenderTransform that revealElement receives are
 * the same objects, in whatever state they have when invoke runs.
 */
package app.animation;

import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import org.json.JSONObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

/** Function reference to the renderer's local activateLayer function. */
public final class ActivateLayerAction extends FunctionReferenceImpl implements Function0 {
    public final View layerView;
    public final float scale;
    public final boolean enabled;
    public final LayoutRenderer renderer;
    public final View surfaceView;
    public final JSONObject comp;
    public final ExoPlayer layoutExo;
    public final long groupId;
    public final String reason;
    public final RenderTransform transform;
    public final double centerX;
    public final double centerY;
    public final boolean animate;

    public ActivateLayerAction(View layerView, float scale, boolean enabled, LayoutRenderer renderer,
            View surfaceView, JSONObject comp, ExoPlayer layoutExo, long groupId, String reason,
            RenderTransform transform, double centerX, double centerY, boolean animate) {
        // The leading 0 is the arity, matching Function0's invoke, which takes no arguments.
        super(0, Intrinsics.Kotlin.class, "activateLayer", "addElement$activateLayer(Landroid/view/View;FZLca/restomenupro/restohive/player/LayoutRenderer;Landroid/view/View;Lorg/json/JSONObject;Landroidx/media3/exoplayer/ExoPlayer;JLjava/lang/String;Lca/restomenupro/restohive/player/LayoutRenderer$RenderTransform;DDZ)V", 0);
        this.layerView = layerView;
        this.scale = scale;
        this.enabled = enabled;
        this.renderer = renderer;
        this.surfaceView = surfaceView;
        this.comp = comp;
        this.layoutExo = layoutExo;
        this.groupId = groupId;
        this.reason = reason;
        this.transform = transform;
        this.centerX = centerX;
        this.centerY = centerY;
        this.animate = animate;
    }

    /**
     * Each call repeats the reveal with the same stored values, and nothing marks the action as
     * used, so invoking it twice reveals twice.
     */
    @Override
    public final Object invoke() {
        double centerY = this.centerY;
        boolean animate = this.animate;
        LayoutRenderer.revealElement(this.layerView, this.scale, this.enabled, this.renderer, this.surfaceView, this.comp, this.layoutExo, this.groupId, this.reason, this.transform, this.centerX, centerY, animate);
        // Unit.INSTANCE is returned as the result of the call.
        return Unit.INSTANCE;
    }
}
