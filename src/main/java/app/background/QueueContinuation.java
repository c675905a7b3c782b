package app.background;

import java.util.Iterator;

import app.model.DeviceCommand;
import ca.restomenupro.restohive.MainActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Continuation for MainActivity.processCommands. When resumed, it stores the incoming value in
 * discard, sets the sign bit of state to mark a resumption, and re-enters processCommands with
 * itself. Its iterator and item fields are typed for walking DeviceCommand values.
 */
public final class QueueContinuation extends ContinuationImpl {
    public final MainActivity activity;
    public int index;
    public int count;
    public int state;
    public Object discard;
    public Object first;
    public Object second;
    public DeviceCommand item;
    public Iterator iterator;
    public MainActivity result;

    public QueueContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.discard = obj;
        this.state |= Integer.MIN_VALUE;
        return this.activity.processCommands(this);
    }
}
