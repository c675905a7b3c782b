package media.core;

import android.os.SystemClock;

import Q.i_2;
import Q.p_2;

public final class StateController {
    public final i_2 playerState;
    public StateController(i_2 playerState) {
        this.playerState = playerState;
    }

    public final void setState(int state){
        i_2 playerState = this.playerState;
        synchronized (playerState) {
            int previousState = playerState.m;
            // A change is accepted only while the stored state is 0 or playerState.d is true.
            // Repeating the current state does nothing.
            if(previousState == 0 || playerState.d) {
                if (previousState == state) {
                    return;
                }
                playerState.m = state;
                // States 0, 1 and 8 only store m. Any other state also stores k, passes the
                // milliseconds elapsed since g to b (0 unless f is positive), zeroes h, j and i,
                // and resets the comparator, all under the playerState lock.
                if (state != 1 && state != 0 && state != 8) {
                    playerState.k = playerState.a(state);
                    long nowMs = SystemClock.elapsedRealtime();
                    playerState.b(playerState.f > 0 ? (int) (nowMs - playerState.g) : 0, playerState.h, playerState.k);
                    playerState.g = nowMs;
                    playerState.h = 0;
                    playerState.j = 0;
                    playerState.i = 0;
                    p_2 sortKeyComparator = playerState.e;
                    sortKeyComparator.b.clear();
                    sortKeyComparator.d = -1;
                    sortKeyComparator.e = 0;
                    sortKeyComparator.f = 0;
                    return;
                }
            }
        }
    }
}
