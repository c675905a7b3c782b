/*
 * Continuation for MainActivity.runPlaylist. When resumed, it keeps the incoming value in discard,
 * sets the sign bit of state to mark a resumption, and re-enters runPlaylist with itself.
 */
package app.background;

import ca.restomenupro.restohive.MainActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PlaylistContinuation extends ContinuationImpl {
    public final MainActivity activity;
    public int index;
    public int count;
    public int state;
    public Object discard;
    public long[] first;
    public MainActivity result;

    public PlaylistContinuation(MainActivity mainActivity, ContinuationImpl completion) {
        super(completion);
        this.activity = mainActivity;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.discard = obj;
        this.state |= Integer.MIN_VALUE;
        return MainActivity.runPlaylist(this.activity, this);
    }
}
