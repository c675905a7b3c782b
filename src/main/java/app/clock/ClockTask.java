/*
 * run ignores $id; target must be the TextView and owner the LayoutRenderer whose handler carries
 * the chain, one post per tick.
 */
package app.clock;

import android.text.format.DateFormat;
import android.widget.TextView;

import app.animation.LayoutRenderer;

import java.util.Date;

/**
 * Posted callbacks chosen by $id; 1, the only one used, ticks a clock element: it writes the time
 * in the device's 12/24-hour format and posts itself again on the renderer's handler, from which
 * reset() removes it.
 */
public final class ClockTask implements Runnable {
    public final Object target;
    public final Object owner;
    public final int $id;

    public ClockTask(Object target, Object owner, int id) {
        this.target = target;
        this.owner = owner;
        this.$id = id;
    }

    @Override
    public final void run() {
        TextView clockView = (TextView) this.target;
        LayoutRenderer renderer = (LayoutRenderer) this.owner;
        long now = System.currentTimeMillis();
        // The format is taken from the view's context, so it follows the device setting at each
        // tick.
        clockView.setText(DateFormat.getTimeFormat(clockView.getContext()).format(new Date(now)));
        // The next tick lands just after the next full second.
        renderer.handler.postDelayed(this, 1000L - now % 1000L);
    }
}
