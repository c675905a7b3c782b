/*
 * Carries requestRecovery across its suspension: the owning controller, a long and the value the
 * awaited request resumed with. invokeSuspend hands each resume back to host.requestRecovery,
 * which picks up from these fields.
 */
package app.animation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Coroutine continuation for {@link GarreVelController#requestRecovery}. */
public final class RecoveryContinuation extends ContinuationImpl {
    public GarreVelController owner;

    public long time;

    public Object result;

    public int labelBits;

    public final GarreVelController host;

    /**
     * The caller's continuation passed here is resumed once requestRecovery completes.
     */
    public RecoveryContinuation(GarreVelController garreVelController, ContinuationImpl kotlinContinuationImpl) {
        super(kotlinContinuationImpl);
        this.host = garreVelController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The sign bit of labelBits signals a resume. The null and false arguments are
        // placeholders, since the saved time is held in a field.
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.requestRecovery(null, false, this);
    }
}
