/*
 * Coroutine continuation for MainActivity.applyContent. When resumed, invokeSuspend stores the
 * incoming value in result and calls applyContent again with three false flags, passing itself.
 */
package app.background;

import ca.restomenupro.restohive.MainActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ApplyContinuation extends ContinuationImpl {
    public final MainActivity activity;
    public int index;
    public int count;
    public int state;
    public Object first;
    public Object second;
    public Object third;
    public boolean updateMonitoring;
    public Object result;
    public MainActivity savedActivity;

    public ApplyContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of state lets applyContent tell this resumption apart from a fresh
        // call.
        this.state |= Integer.MIN_VALUE;
        return this.activity.applyContent(false, false, false, this);
    }
}
