/*
 * Builds and starts a one-shot motion path for a view that runs through the configured points from
 * last to first. It splits a fixed step duration across the segments in proportion to each point's
 * own duration. The resulting timeline object goes to the renderer's animateMotionPath together
 * with the view's half sizes and value range, with looping off. With fewer than two points nothing
 * is started.
 */
package app.animation;

import android.view.View;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.IntIterator;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.ranges.IntRange;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;


public final class MotionPathBuilder extends Lambda implements Function0 {

    public final float $halfH;

    public final float $halfW;

    public final JSONObject $config;

    public final long $delayMs;

    public final long $generation;

    public final long $stepMs;

    public final double $toValue;

    public final double $fromValue;

    public final View $target;

    public final LayoutRenderer this$0;

    public MotionPathBuilder(LayoutRenderer layoutRenderer, View target, JSONObject config, float halfW, float halfH, double fromValue, double toValue, long stepMs, long delayMs, long generation) {
        super(0);
        this.this$0 = layoutRenderer;
        this.$target = target;
        this.$config = config;
        this.$halfW = halfW;
        this.$halfH = halfH;
        this.$fromValue = fromValue;
        this.$toValue = toValue;
        this.$stepMs = stepMs;
        this.$delayMs = delayMs;
        this.$generation = generation;
    }

    @Override
    public final Object invoke() {
        try {
            long total = this.$delayMs + this.$generation;
            List<MotionPoint> points = LayoutRenderer.parsePoints(this.$config);
            if (points.size() >= 2) {
                IntRange indices = RangesKt.until(1, points.size());
                // Segment weights come from points 1 to last, because each point's duration
                // describes the segment that reaches it. Durations below 1 count as 1, so no
                // segment gets a zero share and the total is never zero.
                List<Long> weights = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(indices, 10));
                IntIterator iterator = indices.iterator();
                while (iterator.hasNext()) {
                    long w = points.get(iterator.nextInt()).durationMs;
                    weights.add(w >= 1 ? w : 1);
                }
                long sum = 0L;
                Iterator<Long> sumItr = weights.iterator();
                while (sumItr.hasNext()) {
                    Long l = sumItr.next();
                    sum += l.longValue();
                }
                long totalAllocated = sum < 1 ? 1 : sum;

                JSONArray normalizedPoints = new JSONArray();
                MotionPoint endPoint = (MotionPoint) CollectionsKt.last(points);
                // The reversed path starts at the final point, which has no duration of its own.
                normalizedPoints.put(new JSONObject().put("x", endPoint.posX).put("y", endPoint.posY).put("durationMs", 0L).put("easing", "linear"));

                long allocatedSoFar = 0L;
                int endIndex = CollectionsKt.getLastIndex(points);

                // Walk the path backwards, splitting the step duration by segment weight.
                for (int i = endIndex; i > 0; i--) {
                    MotionPoint point = points.get(i);
                    long w = point.durationMs;
                    if (w < 1) {
                        w = 1;
                    }
                    // Every segment except the one back to the first point gets stepMs × weight /
                    // total, truncated and at least 1. That last segment takes the remainder, so
                    // the shares add up to stepMs. Example: stepMs 1000 with point durations 200
                    // and 600 gives 750 to the segment back from point 2 and 250 to the one back
                    // from point 1.
                    long allocatedForSegment = (i == 1)
                            ? Math.max(1, this.$stepMs - allocatedSoFar)
                            : Math.max(1, (long) (((double) this.$stepMs * w) / totalAllocated));
                    allocatedSoFar += allocatedForSegment;
                    MotionPoint nextPoint = points.get(i - 1);
                    // Each entry is the destination of a backward segment, but it keeps the easing
                    // of the point it leaves, which is the easing that governed that segment going
                    // forward.
                    normalizedPoints.put(new JSONObject()
                            .put("x", nextPoint.posX)
                            .put("y", nextPoint.posY)
                           .put("durationMs", allocatedForSegment)
                        .put("easing", points.get(i).easing)
                    );
                }
                JSONObject motionPathTimeline = new JSONObject()
                    .put("type", "MotionPath")
                    .put("durationMs", this.$stepMs)
                    .put("loop", false)
                    .put("points", normalizedPoints);


                this.this$0.animateMotionPath(
                    this.$target,
                    motionPathTimeline,
                    this.$halfW,
                    this.$halfH,
                    this.$fromValue,
                    this.$toValue,
                    false,
                    total,
                    true
                );
            }
            // Returning Unit satisfies Function0; the builder runs only for its side effect.
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions (JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
