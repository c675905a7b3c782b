/*
 * Plays a JSON-described list of animation steps on one view as a timeline and, for a looping
 * sequence, schedules the phases that follow it. invoke walks the steps in order and keeps a
 * running offset from startMs. Each step becomes a ViewAnimationTask, which runs at once when its
 * offset is zero or less and is otherwise handed to LayoutRenderer.scheduleAfter. Offsets and
 * position deltas carry forward, so each step's start time and starting position depend on every
 * step before it. The reverse, fade-out and replay phases are chained on only when the sequence is
 * looping and all steps are used up.
 */
package app.animation;

import android.view.View;

import androidx.media3.exoplayer.ExoPlayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.RangesKt;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class AnimationSequence extends Lambda implements Function0 {
    /**
     * Step objects, each read as a JSONObject; list order is playback order.
     */
    public final ArrayList steps;
    /**
     * When true, per-step loop flags are ignored so every step runs once and the reverse, fade-out
     * and replay phases follow; when false, none of those phases are scheduled.
     */
    public final boolean looping;
    public final LayoutRenderer owner;
    public final long startMs;
    public final View view;
    public final JSONObject config;
    public final String tag;
    public final float scaleX;
    public final float scaleY;
    public final double pivotX;
    public final double pivotY;
    public final float fadeFrom;
    public final float fadeTo;
    public final ExoPlayer player;
    public final JSONObject replayConfig;

    public AnimationSequence(ArrayList steps, boolean looping, LayoutRenderer layoutRenderer, long startMs, View view, JSONObject config, String tag, float scaleX, float scaleY, double pivotX, double pivotY, float fadeFrom, float fadeTo, ExoPlayer player, JSONObject replayConfig) {
        super(0);
        this.steps = steps;
        this.looping = looping;
        this.owner = layoutRenderer;
        this.startMs = startMs;
        this.view = view;
        this.config = config;
        this.tag = tag;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.fadeFrom = fadeFrom;
        this.fadeTo = fadeTo;
        this.player = player;
        this.replayConfig = replayConfig;
    }

    @Override
    public final Object invoke() {
        // Running offset in ms from startMs, grown by each non-looping step's duration; deltaX and
        // deltaY hold the translation left by the latest motion path and are passed to every later
        // step.
        long delayMs = 0;
        float deltaX = 0.0f;
        float deltaY = 0.0f;
        Iterator iterator = steps.iterator();
        while (true) {
            boolean hasNext = iterator.hasNext();
            View anchorView = view;
            boolean isLooping = looping;
            LayoutRenderer owner = this.owner;
            if (hasNext) {
                JSONObject stepJson = (JSONObject) iterator.next();
                // A step's own loop flag counts only when the sequence is not looping; a looping
                // sequence plays every step once instead.
                boolean isLoop = stepJson.optBoolean("loop", false) && !isLooping;
                // The current offset goes in as the last argument and the carried deltas go right
                // after the pivot, so the task knows both when it starts and where earlier motion
                // left the view.
                ViewAnimationTask animationTask = new ViewAnimationTask(
                    owner,
                    anchorView,
                    stepJson,
                    scaleX,
                    scaleY,
                    pivotX,
                    pivotY,
                    deltaX,
                    deltaY,
                    fadeFrom,
                    isLoop,
                    this.startMs,
                    delayMs
                );
                // A zero offset (the first step, or steps after zero-length ones) runs
                // synchronously on the calling thread instead of being scheduled.
                if (delayMs <= 0) {
                    animationTask.invoke();
                } else {
                    LayoutRenderer.scheduleAfter(owner, this.startMs + delayMs, delayMs, animationTask);
                }
                // A motion path moves the view; later steps start from its last point
                if (StringsKt.equals(stepJson.optString("type"), "MotionPath", true)) {
                    List points = LayoutRenderer.parsePoints(stepJson);
                    MotionPoint lastPoint = points.isEmpty() ? null : (MotionPoint) points.get(points.size() - 1);
                    if (lastPoint != null) {
                        // Example: last point (120, 80), pivot (100, 100) and scale 2 give a delta
                        // of (40, -40).
                        deltaX = (float) ((lastPoint.posX - this.pivotX) * this.scaleX);
                        deltaY = (float) ((lastPoint.posY - this.pivotY) * this.scaleY);
                    }
                }
                // A looping step runs forever, so nothing after it is scheduled
                if (!isLoop) {
                    // Example: durations 1000 and 500 put the second step at offset 1000 and leave
                    // delayMs at 1500 for the tail phases.
                    delayMs = LayoutRenderer.animationDuration(stepJson) + delayMs;
                    continue;
                }
            } else if (isLooping) {
                if (delayMs < 0) {
                    delayMs = 0;
                }
                JSONObject config = this.config;
                boolean isMotionPath = StringsKt.equals(config.optString("type"), "MotionPath", true);
                boolean reverseEnabled = config.optBoolean("reverseEnabled", false);
                float scaleX = this.scaleX;
                float scaleY = this.scaleY;
                double pivotX = this.pivotX;
                double pivotY = this.pivotY;
                long baseMs = this.startMs;
                if (reverseEnabled && isMotionPath) {
                    // Each phase's delay counts from the end of the previous phase and is clamped.
                    // With all three phases enabled, default values and steps ending at 1500 ms,
                    // the reverse runs at 21500–23000 ms, the fade-out at 203000–203600 ms and the
                    // replay at 503600 ms.
                    long reverseDelay = RangesKt.coerceIn(config.optLong("reverseDelayMs", 20000), 0L, 86400000L);
                    long reverseDuration = RangesKt.coerceIn(config.optLong("reverseDurationMs", 1500), 50L, 60000L);
                    long reverseAt = reverseDelay + delayMs;
                    long reverseEnd = reverseAt + reverseDuration;
                    // The reverse is added only for a MotionPath config, and its duration is
                    // clamped to at least 50 ms.
                    LayoutRenderer.scheduleAfter(owner, baseMs + reverseAt, reverseAt, new MotionPathBuilder(owner, anchorView, config, scaleX, scaleY, pivotX, pivotY, reverseDuration, baseMs, reverseAt));
                    delayMs = reverseEnd;
                }
                boolean fadeOutEnabled = config.optBoolean("fadeOutEnabled", false);
                float fadeFrom = this.fadeFrom;
                if (fadeOutEnabled) {
                    long fadeOutDelay = RangesKt.coerceIn(config.optLong("fadeOutDelayMs", 180000), 0L, 86400000L);
                    long fadeOutDuration = RangesKt.coerceIn(config.optLong("fadeOutDurationMs", 600), 0L, 10000L);
                    long fadeOutAt = fadeOutDelay + delayMs;
                    long fadeOutEnd = fadeOutAt + fadeOutDuration;
                    LayoutRenderer.scheduleAfter(owner, baseMs + fadeOutAt, fadeOutAt, new FadeViewAction(fadeOutDuration, anchorView, owner, baseMs, fadeOutAt, fadeFrom));
                    delayMs = fadeOutEnd;
                }
                if (config.optBoolean("replayEnabled", false)) {
                    long replayDelay = RangesKt.coerceIn(config.optLong("replayDelayMs", 300000), 0L, 86400000L);
                    long replayAt = replayDelay + delayMs;
                    // Replay is last and does not advance delayMs, so this invocation chains
                    // nothing after it.
                    LayoutRenderer.scheduleAfter(owner, baseMs + replayAt, replayAt, new ShowPlayerAction(anchorView, fadeFrom, this.fadeTo, this.player, owner, this.tag, scaleX, scaleY, pivotX, pivotY, this.replayConfig, baseMs, replayAt));
                }
            }
            // Reached after the tail is scheduled, right after a looping step, or when a
            // non-looping sequence runs out of steps.
            return Unit.INSTANCE;
        }
    }
}
