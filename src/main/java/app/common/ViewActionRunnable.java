/*
 * run ignores id, invokes the update first and then animates the view's alpha to 1 over 160 ms, so
 * the change is already in place as the view reappears.
 */
package app.common;

import android.view.View;

import kotlin.jvm.functions.Function0;

/** End action chosen by id; 11 applies the update once the view has faded out, then fades it back in. */
public final class ViewActionRunnable implements Runnable {
    public final Function0 action;
    public final View view;
    public final int id;

    public ViewActionRunnable(Function0 action, View view, int id) {
        this.action = action;
        this.view = view;
        this.id = id;
    }

    @Override
    public final void run() {
        action.invoke();
        view.animate().alpha(1f).setDuration(160L).start();
    }
}
