package app.animation;

/**
 * Resumption record for syncTimeline; the resumed value is stored in key, not in a separate result
 * field.
 */
public final class TimelineContinuation extends l1.c_2 {
    public GarreVelController source;
    public Object key;
    public int state;
    public final GarreVelController owner;

    public TimelineContinuation(GarreVelController owner, l1.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object k(Object result) {
        this.key = result;
        // The top bit of state is set before syncTimeline is re-entered.
        this.state |= Integer.MIN_VALUE;
        return this.owner.syncTimeline(null, this);
    }
}
