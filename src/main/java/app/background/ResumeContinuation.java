/*
 * Continuation for MainActivity.resumeContent. The activity it calls back into is kept in the
 * field named result, and each resumption re-enters resumeContent after flagging state's sign bit.
 */
package app.background;

import ca.restomenupro.restohive.MainActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public final MainActivity result;
    public int state;
    public Object sender;
    public Object discard;
    public MainActivity savedActivity;

    public ResumeContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.result = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.discard = obj;
        this.state |= Integer.MIN_VALUE;
        return this.result.resumeContent(this);
    }
}
