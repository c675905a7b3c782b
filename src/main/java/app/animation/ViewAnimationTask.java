/*
 * Starts one animation step on a view by reading "type" from the step JSON and handing the owner a
 * matching per-frame action: fade in, slide in left or right, zoom in, spin, blink, pulse or a
 * motion path. Every type except motion path goes through owner.scheduleFade with the duration
 * from LayoutRenderer.animationDuration, the loop flag and an absolute start time. A motion path
 * first places the view at the path start and then calls animateMotionPath. Unknown types, and a
 * missing type (which defaults to "None"), do nothing.
 */
package app.animation;

import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class ViewAnimationTask extends Lambda implements Function0 {
    public final LayoutRenderer owner;
    public final View view;
    public final JSONObject config;
    public final float originX;
    public final float originY;
    public final double pivotX;
    public final double pivotY;
    public final float startScale;
    public final float endScale;
    public final float startAlpha;
    public final boolean loop;
    public final long startMs;
    public final long durationMs;

    public ViewAnimationTask(LayoutRenderer layoutRenderer, View view, JSONObject config, float originX, float originY, double pivotX, double pivotY, float startScale, float endScale, float startAlpha, boolean loop, long startMs, long durationMs) {
        super(0);
        this.owner = layoutRenderer;
        this.view = view;
        this.config = config;
        this.originX = originX;
        this.originY = originY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.startScale = startScale;
        this.endScale = endScale;
        this.startAlpha = startAlpha;
        this.loop = loop;
        this.startMs = startMs;
        this.durationMs = durationMs;
    }

    @Override
    public final Object invoke() {
        // Absolute time of this step: startMs plus the last constructor argument, which
        // AnimationSequence fills with the step's accumulated offset; e.g. 10000 plus 1500 gives
        // 11500.
        long timeMs = this.durationMs + this.startMs;
        String optString = this.config.optString("type", "None");
        
        Locale locale = Locale.US;
        // A fixed locale keeps matching independent of the device language and makes types
        // case-insensitive, so "FadeIn" and "FADEIN" both match.
        String lowerCase = app.common.Hashing.lowercase(locale, "US", optString, locale, "toLowerCase(...)");

        // Read once and shared by every branch, not only motion paths.
        long motionPathDuration = LayoutRenderer.animationDuration(this.config);
        // The branch is picked by the string's hash and confirmed with equals, so text whose hash
        // matches but whose content differs does nothing.
        switch (lowerCase.hashCode()) {
            case -1282132831:
                if (lowerCase.equals("fadein")) {
                    LayoutRenderer renderer = this.owner;
                    View target = this.view;
                    renderer.scheduleFade(target, motionPathDuration, this.loop, timeMs, new FadeStep(renderer, target, this.startAlpha));
                    break;
                }
                break;
            case -761967290:
                if (lowerCase.equals("slideinright")) {
                    ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
                    int layoutWidth = layoutParams != null ? layoutParams.width : 0;
                    if (layoutWidth < 0) layoutWidth = 0;
                    // The slide distance is the larger of 80 × originX and 35% of the layout
                    // width. A negative width such as MATCH_PARENT or WRAP_CONTENT counts as zero,
                    // and the sign is always positive here. Example: originX 2 and width 400 give
                    // max(160, 140) = 160.
                    float max = Math.max(80.0f * this.originX, layoutWidth * 0.35f) * (lowerCase.equals("slideinleft") ? -1.0f : 1.0f);
                    LayoutRenderer renderer = this.owner;
                    View target = this.view;
                    renderer.scheduleFade(target, motionPathDuration, this.loop, timeMs, new TranslateFadeAction(renderer, target, this.startScale, max, this.endScale, this.startAlpha));
                    break;
                }
                break;
            case -720086821:
                if (lowerCase.equals("motionpath")) {
                    // The start placement is applied synchronously, before animateMotionPath is
                    // called with the same offsets and pivot.
                    LayoutRenderer.applyMotionStart(this.view, this.config, this.originX, this.originY, this.pivotX, this.pivotY);
                    LayoutRenderer renderer = this.owner;
                    View target = this.view;
                    renderer.animateMotionPath(target, this.config, this.originX, this.originY, this.pivotX, this.pivotY, this.loop, timeMs, false);
                    break;
                }
                break;
            case -696285128:
                if (lowerCase.equals("zoomin")) {
                    LayoutRenderer renderer = this.owner;
                    View target = this.view;
                    renderer.scheduleFade(target, motionPathDuration, this.loop, timeMs, new ScaleFadeAction(renderer, target, this.startScale, this.endScale, this.startAlpha));
                    break;
                }
                break;
            case -301856867:
                if (lowerCase.equals("slideinleft")) {
                    ViewGroup.LayoutParams layoutParams = this.view.getLayoutParams();
                    int layoutWidth = layoutParams != null ? layoutParams.width : 0;
                    if (layoutWidth < 0) layoutWidth = 0;
                    // In this branch the sign test is true, so the same inputs give -160.
                    float max = Math.max(80.0f * this.originX, layoutWidth * 0.35f) * (lowerCase.equals("slideinleft") ? -1.0f : 1.0f);
                    LayoutRenderer renderer = this.owner;
                    View target = this.view;
                    renderer.scheduleFade(target, motionPathDuration, this.loop, timeMs, new TranslateFadeAction(renderer, target, this.startScale, max, this.endScale, this.startAlpha));
                    break;
                }
                break;
            case 3536962:
                if (lowerCase.equals("spin")) {
                    LayoutRenderer renderer = this.owner;
                    View target = this.view;
                    // The current rotation is read when the step starts, not when the task was
                    // created.
                    renderer.scheduleFade(target, motionPathDuration, this.loop, timeMs, new RotateAction(target, this.startScale, this.endScale, target.getRotation()));
                    break;
                }
                break;
            case 93826908:
                if (lowerCase.equals("blink")) {
                    LayoutRenderer renderer = this.owner;
                    View target = this.view;
                    // Blink and pulse share AlphaKeyframeAction and differ only in the last
                    // argument: 1 for blink, 0 for pulse.
                    renderer.scheduleFade(target, motionPathDuration, this.loop, timeMs, new AlphaKeyframeAction(target, this.startAlpha, 1));
                    break;
                }
                break;
            case 107027353:
                if (lowerCase.equals("pulse")) {
                    LayoutRenderer renderer = this.owner;
                    View target = this.view;
                    renderer.scheduleFade(target, motionPathDuration, this.loop, timeMs, new AlphaKeyframeAction(target, this.startAlpha, 0));
                    break;
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
