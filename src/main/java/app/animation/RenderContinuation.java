/*
 * Carries reportReady's saved locals across a suspension. invokeSuspend records the resumed
 * result, sets the sign bit of state, and calls reportReady again with null, 0L and itself.
 */
package app.animation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RenderContinuation extends ContinuationImpl {
    public GarreVelController source;
    public String key;
    public long startTime;
    public Object result;
    public int state;
    public final GarreVelController owner;

    public RenderContinuation(GarreVelController owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.reportReady(null, 0L, this);
    }
}
