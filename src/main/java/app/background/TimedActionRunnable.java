/*
 * run ignores id and casts target to View, setting it GONE so it drops out of layout rather than
 * only turning invisible.
 */
package app.background;

import android.view.View;

/** Posted action chosen by id; 5 hides the wall set-up walkthrough (its pending hide callback). */
public final class TimedActionRunnable implements Runnable {
    public final int id;
    public final Object target;

    public TimedActionRunnable(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        ((View) target).setVisibility(View.GONE);
    }
}
