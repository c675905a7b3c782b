/*
 * Saves correctDrift's suspended state: two JSON objects, a string, a double, the owning
 * controller and the last resumed value. invokeSuspend re-enters host.correctDrift with this
 * object each time its awaited call completes.
 */
package app.animation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import org.json.JSONObject;

/** Coroutine continuation for {@link GarreVelController#correctDrift}. */
public final class DriftContinuation extends ContinuationImpl {
    public GarreVelController owner;

    public JSONObject json;

    public JSONObject json2;

    public String text;

    public double scale;

    public Object result;

    public int labelBits;

    public final GarreVelController host;

    /**
     * The caller's continuation passed here is resumed once correctDrift returns; host stays the
     * same for every resume.
     */
    public DriftContinuation(GarreVelController garreVelController, ContinuationImpl kotlinContinuationImpl) {
        super(kotlinContinuationImpl);
        this.host = garreVelController;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Flags the resume in the sign bit of labelBits. The null and zero arguments are
        // placeholders, since the suspended state lives in these fields.
        this.result = obj;
        this.labelBits |= Integer.MIN_VALUE;
        return this.host.correctDrift(null, null, null, 0.0d, 0.0f, 0.0f, this);
    }
}
