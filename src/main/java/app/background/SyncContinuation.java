package app.background;

import ca.restomenupro.restohive.MainActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlinx.coroutines.sync.Mutex;

/**
 * Continuation for MainActivity.syncContent, which also has a field to hold a kotlinx Mutex. When
 * resumed, it stores the incoming value in result, sets the sign bit of state to mark a
 * resumption, and re-enters syncContent with three false flags.
 */
public final class SyncContinuation extends ContinuationImpl {
    public boolean seen;
    public boolean winner;
    public Mutex fetchMutex;
    public final MainActivity activity;
    public int state;
    public boolean last;
    public Object result;
    public Object result2;

    public SyncContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.state |= Integer.MIN_VALUE;
        return this.activity.syncContent(false, false, false, this);
    }
}
