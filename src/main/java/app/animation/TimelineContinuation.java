/*
 * Carries syncTimeline's saved state across a suspension. invokeSuspend stores the resumed value
 * in key rather than a result field, then sets the sign bit of state and calls syncTimeline again
 * with null and itself.
 */
package app.animation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TimelineContinuation extends ContinuationImpl {
    public GarreVelController source;
    public Object key;
    public int state;
    public final GarreVelController owner;

    public TimelineContinuation(GarreVelController owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.key = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.syncTimeline(null, this);
    }
}
