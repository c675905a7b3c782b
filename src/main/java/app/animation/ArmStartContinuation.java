/*
 * Saves armStart's suspended state in public fields: the reply and session id it got, the owning
 * controller and the value its awaited call resumed with. Every resume goes through invokeSuspend
 * back into host.armStart, which continues from these fields.
 */
package app.animation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.json.JSONObject;

/** Coroutine continuation for {@link GarreVelController#armStart}. */
public final class ArmStartContinuation extends ContinuationImpl {
    public GarreVelController owner;

    public JSONObject json;

    public String sessionId;

    public Object result;

    public int labelBits;

    public final GarreVelController host;

    /**
     * The passed continuation is the caller's; it is resumed once armStart finishes.
     */
    public ArmStartContinuation(GarreVelController garreVelController, ContinuationImpl kotlinContinuationImpl) {
        super(kotlinContinuationImpl);
        this.host = garreVelController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Flags the resume through the sign bit of labelBits. The null arguments stand aside,
        // since sessionId and json are restored from the fields.
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.armStart(null, null, this);
    }
}
