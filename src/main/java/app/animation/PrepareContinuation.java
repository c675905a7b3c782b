/*
 * Carries prepareContent across its suspensions: the session id, the WallPrepareResult read so
 * far, the owning controller and the resumed value. invokeSuspend sends each resume back into
 * host.prepareContent.
 */
package app.animation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

/** Coroutine continuation for {@link GarreVelController#prepareContent}. */
public final class PrepareContinuation extends ContinuationImpl {
    public GarreVelController owner;

    public String sessionId;

    public WallPrepareResult info;

    public Object result;

    public int labelBits;

    public final GarreVelController host;

    /**
     * The given continuation belongs to the caller and receives prepareContent's result.
     */
    public PrepareContinuation(GarreVelController garreVelController, ContinuationImpl kotlinContinuationImpl) {
        super(kotlinContinuationImpl);
        this.host = garreVelController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // The sign bit of labelBits marks a resume. The null argument is unused here, since the
        // fields hold the suspended state.
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.prepareContent(null, this);
    }
}
