/*
 * Deferred step that reveals a view with fixed alpha and rotation, rewinds its optional ExoPlayer
 * to a start offset and, when allowed, starts playback, then asks the renderer to start the view's
 * motion animation. Renderer state is only read here: playerOffsets supplies a stored offset,
 * while playerEnabled and suspended gate playback. Everything is skipped when the view is no
 * longer attached to a window.
 */
package app.animation;

import android.view.View;
import androidx.media3.exoplayer.ExoPlayer;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import org.json.JSONObject;
import kotlin.ResultKt;

public final class ShowPlayerAction extends Lambda implements Function0 {
    public final View view;
    public final float alpha;
    public final float rotation;
    public final ExoPlayer player;
    public final LayoutRenderer renderer;
    public final String motionType;
    public final float motionStart;
    public final float motionEnd;
    public final double motionSpeed;
    public final double motionAmount;
    public final JSONObject elementConfig;
    public final long baseTimeMs;
    public final long delayMs;

    public ShowPlayerAction(View view, float alpha, float rotation, ExoPlayer player, LayoutRenderer renderer, String motionType, float motionStart, float motionEnd, double motionSpeed, double motionAmount, JSONObject elementConfig, long baseTimeMs, long delayMs) {
        super(0);
        this.view = view;
        this.alpha = alpha;
        this.rotation = rotation;
        this.player = player;
        this.renderer = renderer;
        this.motionType = motionType;
        this.motionStart = motionStart;
        this.motionEnd = motionEnd;
        this.motionSpeed = motionSpeed;
        this.motionAmount = motionAmount;
        this.elementConfig = elementConfig;
        this.baseTimeMs = baseTimeMs;
        this.delayMs = delayMs;
    }

    @Override
    public final Object invoke() {
        View view = this.view;
        if (view.isAttachedToWindow()) {
            // 0 is View.VISIBLE; translation and scale are reset so the motion animation starts
            // from an untransformed view.
            view.setVisibility(0);
            view.setAlpha(this.alpha);
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
            view.setScaleX(1.0f);
            view.setScaleY(1.0f);
            view.setRotation(this.rotation);
            ExoPlayer exoPlayer = this.player;
            if (exoPlayer != null) {
                LayoutRenderer layoutRenderer = this.renderer;
                // The offset comes from the renderer's stored value, else the config's
                // startOffsetMs, else 0 when there is no config.
                Long storedOffset = (Long) layoutRenderer.playerOffsets.get(exoPlayer);
                JSONObject config = this.elementConfig;
                if (storedOffset == null) {
                    Long configOffset = null;
                    if (config != null) {
                        configOffset = Long.valueOf(config.optLong("startOffsetMs", 0));
                    }
                    storedOffset = configOffset;
                }
                long offsetMs = storedOffset != null ? storedOffset.longValue() : 0;
                // Negative offsets are clamped, e.g. -500 becomes 0.
                long startOffsetMs = offsetMs < 0 ? 0 : offsetMs;
                // Each player call sits in its own try so a failure in pause still lets seekTo
                // run; failures are wrapped by createFailure and the result is dropped.
                try {
                    exoPlayer.pause();
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
                try {
                    exoPlayer.seekTo(startOffsetMs);
                } catch (Throwable e) {
                    ResultKt.createFailure(e);
                }
                // With timedVisibilityEnabled true the player is left paused at the offset here.
                if (config == null || !config.optBoolean("timedVisibilityEnabled", false)) {
                    // Playback is blocked only by an explicit FALSE in playerEnabled, so a player
                    // with no entry plays, or by the renderer being suspended.
                    if (!Intrinsics.areEqual(layoutRenderer.playerEnabled.get(exoPlayer), Boolean.FALSE) && !layoutRenderer.suspended) {
                        try {
                            exoPlayer.setPlayWhenReady(true);
                        } catch (Throwable e) {
                            ResultKt.createFailure(e);
                        }
                        try {
                            exoPlayer.play();
                        } catch (Throwable e) {
                            ResultKt.createFailure(e);
                        }
                    }
                }
            }
            // Motion starts whether or not there is a player, timed from baseTimeMs plus delayMs.
            this.renderer.startMotionAnimation(view, this.motionType, this.motionStart, this.motionEnd, this.motionSpeed, this.motionAmount, this.alpha, this.player, this.elementConfig, this.baseTimeMs + this.delayMs);
        }
        return Unit.INSTANCE;
    }
}
