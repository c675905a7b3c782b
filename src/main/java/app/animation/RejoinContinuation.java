/*
 * Holds rejoinMasterSession's state while it is suspended: a JSON object, the session id, two
 * longs, the owning controller and the resumed value. invokeSuspend routes each resume back into
 * host.rejoinMasterSession.
 */
package app.animation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.json.JSONObject;

/** Coroutine continuation for {@link GarreVelController#rejoinMasterSession}. */
public final class RejoinContinuation extends ContinuationImpl {
    public GarreVelController owner;

    public JSONObject json;

    public String sessionId;

    public long duration;

    public long position;

    public Object result;

    public int labelBits;

    public final GarreVelController host;

    /**
     * The passed continuation is the caller's and is resumed when rejoinMasterSession finishes.
     */
    public RejoinContinuation(GarreVelController garreVelController, ContinuationImpl kotlinContinuationImpl) {
        super(kotlinContinuationImpl);
        this.host = garreVelController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Sets the sign bit of labelBits to mark a resume. The call passes null arguments because
        // the saved fields carry the state.
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.rejoinMasterSession(null, null, this);
    }
}
