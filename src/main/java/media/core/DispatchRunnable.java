package media.core;

import E1.v_2;

import N.z_2;

import U0.G_2;
import U0.q_2;

/**
 * Delivers event 1006, carrying a window index, position and duration, through the holder's
 * dispatcher.
 */
public final class DispatchRunnable implements Runnable {
    public final ListenerHolder holder;
    public final int windowIndex;
    public final long positionMs;
    public final long durationMs;

    public DispatchRunnable(
          ListenerHolder holder, int windowIndex, long positionMs, long durationMs) {
      this.holder = holder;
      this.windowIndex = windowIndex;
      this.positionMs = positionMs;
      this.durationMs = durationMs;
    }

    @Override
    public final void run() {
      H.e_2 eventDispatcher = holder.eventDispatcher;
      v_2 mediaPeriodQueueTracker = eventDispatcher.d;
      H.a_2 eventTime;
      // An empty queue yields an event time built from null. Otherwise one of the queued entries
      // is passed in.
      if (((G_2) mediaPeriodQueueTracker.c).isEmpty()) {
        eventTime = eventDispatcher.H(null);
      } else {
        eventTime = eventDispatcher.H((z_2) q_2.g((G_2) mediaPeriodQueueTracker.c));
      }
      eventDispatcher.L(
              eventTime, 1006, new H.d_2(
                      eventTime,
                      windowIndex,
                      positionMs,
                      durationMs));
    }
  }
