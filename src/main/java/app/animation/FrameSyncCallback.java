/*
 * Advances a MenuGridView's auto-scroll once per Choreographer frame and reposts itself while its
 * generation still equals the view's scrollToken, the view is attached and scrollRange exceeds 1.
 * Each frame moves scrollOffset by gap units per elapsed second, may stop on a snap point and hold
 * there for autoScrollDelayMs, wraps at scrollRange, then calls applyTranslation.
 */
package app.animation;

import android.view.Choreographer;

import java.util.Iterator;

public final class FrameSyncCallback implements Choreographer.FrameCallback {
    /**
     * Compared with the view's scrollToken on every frame; once the token changes, this callback
     * stops reposting.
     */
    public final long generation;
    public final MenuGridView view;

    public FrameSyncCallback(long generation, MenuGridView view) {
        this.generation = generation;
        this.view = view;
    }

    @Override
    public final void doFrame(long frameTimeNanos) {
        MenuGridView menuGridView = this.view;
        if (this.generation == menuGridView.scrollToken && menuGridView.isAttachedToWindow() && !(menuGridView.scrollRange <= 1.0f)) {
            long lastFrame = menuGridView.scrollStartTime;
            // A scrollStartTime of 0 marks the first frame, and frames before scrollStartNanos
            // fall inside a snap pause; both leave the offset alone, but the frame time is still
            // recorded below, so pause time is not counted when motion resumes.
            if (lastFrame != 0L && frameTimeNanos >= menuGridView.scrollStartNanos) {
                long elapsed = frameTimeNanos - lastFrame;
                // Elapsed seconds, capped at 0.1 s per frame
                float seconds = Math.min((elapsed < 0L ? 0L : elapsed) / 1.0E9f, 0.1f);
                // For example, gap 200 and 16.6 ms elapsed give a step of 3.32; a 0.5 s stall is
                // capped to 0.1 s, a step of 20.
                float step = menuGridView.gap * seconds;
                if (menuGridView.autoScrollDelayMs > 0L && !menuGridView.snapPoints.isEmpty()) {
                    float target = menuGridView.scrollOffset + step;
                    Iterator it = menuGridView.snapPoints.iterator();
                    Object candidate;
                    while (true) {
                        if (!it.hasNext()) {
                            candidate = null;
                            break;
                        }
                        candidate = it.next();
                        float value = ((Number) candidate).floatValue();
                        // First snap point reached within this frame's step
                        if (value > menuGridView.scrollOffset + 0.5f && value <= 0.5f + target) {
                            break;
                        }
                    }
                    Float snapPoint = (Float) candidate;
                    if (snapPoint != null) {
                        // With offset 98 and step 3.32 the target is 101.32, so a snap point at
                        // 100 passes both tests (100 > 98.5, 100 <= 101.82) and the step becomes
                        // 2; on the next frame 100 fails the > offset + 0.5 test, so the same
                        // point is not caught twice.
                        step = snapPoint.floatValue() - menuGridView.scrollOffset;
                        if (step < 0.0f) {
                            step = 0.0f;
                        }
                        // Holds the offset until the frame time reaches this frame plus the delay,
                        // converted from ms to ns.
                        menuGridView.scrollStartNanos = menuGridView.autoScrollDelayMs * 1000000L + frameTimeNanos;
                    }
                }
                float offset = menuGridView.scrollOffset + step;
                menuGridView.scrollOffset = offset;
                float range = menuGridView.scrollRange;
                // Wraps into the range, e.g. offset 1005 with range 1000 becomes 5.
                if (offset >= range) {
                    menuGridView.scrollOffset = offset % range;
                }
                float currentOffset = menuGridView.scrollOffset;
                menuGridView.applyTranslation();
            }
            menuGridView.scrollStartTime = frameTimeNanos;
            Choreographer.getInstance().postFrameCallback(this);
        }
    }
}
