package app.animation;

/**
 * Resumption record for reportReady; each call to k re-enters reportReady with this object.
 */
public final class RenderContinuation extends l1.c_2 {
    public GarreVelController source;
    public String key;
    public long startTime;
    public Object result;
    public int state;
    public final GarreVelController owner;

    public RenderContinuation(GarreVelController owner, l1.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object k(Object result) {
        this.result = result;
        // The top bit of state is set before reportReady is re-entered with null and zero
        // arguments.
        this.state |= Integer.MIN_VALUE;
        return this.owner.reportReady(null, 0L, this);
    }
}
