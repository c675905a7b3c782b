package media.core;

import android.os.Handler;

/**
 * Pairs a Handler with the dispatcher that DispatchRunnable reads; released starts false.
 */
public final class ListenerHolder {
    public boolean released;
    public final Handler handler;
    public final H.e_2 eventDispatcher;

    public ListenerHolder(Handler handler, H.e_2 eventDispatcher) {
      this.handler = handler;
      this.eventDispatcher = eventDispatcher;
    }
  }
