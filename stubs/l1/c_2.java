// Stand-in for R8's name of kotlin.coroutines.jvm.internal.ContinuationImpl (k = invokeSuspend).
package l1;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public abstract class c_2 extends ContinuationImpl {
    public c_2(Continuation<Object> completion) {
        super(completion);
    }

    public abstract Object k(Object result);

    @Override
    protected final Object invokeSuspend(Object result) {
        return k(result);
    }
}
