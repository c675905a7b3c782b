/*
 * Carries updateVideoState's saved locals across a suspension, among them metadata JSON, a URL, a
 * label, start and end times, progress and two scales. invokeSuspend records the resumed result,
 * sets the sign bit of state and calls updateVideoState again with false and itself.
 */
package app.animation;

import org.json.JSONObject;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class VideoStateContinuation extends ContinuationImpl {
    public GarreVelController source;
    public Object key;
    public JSONObject metadata;
    public String url;
    public String label;
    public long startTime;
    public long endTime;
    public double progress;
    public float scaleX;
    public float scaleY;
    public Object result;
    public int state;
    public final GarreVelController owner;

    public VideoStateContinuation(GarreVelController owner, ContinuationImpl continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.state |= Integer.MIN_VALUE;
        return this.owner.updateVideoState(false, this);
    }
}
