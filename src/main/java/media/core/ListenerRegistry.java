package media.core;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ListenerRegistry {
    public final CopyOnWriteArrayList listeners;

    /**
     * Every mode gets a copy-on-write list, so iterating over listeners sees a snapshot while
     * others are added or removed.
     */
    public ListenerRegistry(int n) {
        switch (n) {
            case 1:
                this.listeners = new CopyOnWriteArrayList();
                new HashMap();
                return;
            default:
                this.listeners = new CopyOnWriteArrayList();
                return;
        }
    }
}
