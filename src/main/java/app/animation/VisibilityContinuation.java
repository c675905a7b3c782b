/*
 * Carries updateVisibility's saved state, including a Mutex reference, across a suspension.
 * invokeSuspend records the result, sets the sign bit of state and calls updateVisibility again
 * with false and itself.
 */
package app.animation;

import kotlinx.coroutines.sync.Mutex;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VisibilityContinuation extends ContinuationImpl {
    public Object source;
    public Mutex key;
    public boolean visible;
    public Object result;
    public int state;
    public final GarreVelController owner;

    public VisibilityContinuation(GarreVelController owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.updateVisibility(false, this);
    }
}
