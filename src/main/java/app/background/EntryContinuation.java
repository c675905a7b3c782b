package app.background;

import app.model.ContentManifest;
import ca.restomenupro.restohive.MainActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Holds loadEntry's entry and key across suspension.
 */
public final class EntryContinuation extends ContinuationImpl {
    public final MainActivity activity;
    public int state;
    public ContentManifest entry;
    public Object discard;
    public String key;
    public MainActivity result;

    public EntryContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.discard = obj;
        // The sign bit marks this frame as resumed, not a fresh call.
        this.state |= Integer.MIN_VALUE;
        return MainActivity.loadEntry(this.activity, null, this);
    }
}
