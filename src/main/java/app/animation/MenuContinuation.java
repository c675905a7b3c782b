package app.animation;

/**
 * Resumption record for refreshMenu; each call to k re-enters refreshMenu with this object.
 */
public final class MenuContinuation extends l1.c_2 {
    public GarreVelController source;
    public String key;
    public long startTime;
    public Object result;
    public int state;
    public final GarreVelController owner;

    public MenuContinuation(GarreVelController owner, l1.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object k(Object result) {
        this.result = result;
        // The top bit of state is set before refreshMenu is re-entered with five null arguments.
        this.state |= Integer.MIN_VALUE;
        return this.owner.refreshMenu(null, null, null, null, null, this);
    }
}
