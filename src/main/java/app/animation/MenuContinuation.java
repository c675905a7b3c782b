/*
 * Carries refreshMenu's saved locals across a suspension. On resume, invokeSuspend records the
 * result, sets the sign bit of state and calls refreshMenu again with null arguments and itself.
 */
package app.animation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class MenuContinuation extends ContinuationImpl {
    public GarreVelController source;
    public String key;
    public long startTime;
    public Object result;
    public int state;
    public final GarreVelController owner;

    public MenuContinuation(GarreVelController owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.refreshMenu(null, null, null, null, null, this);
    }
}
