// Stand-in for kotlin.collections.ArrayDeque, with its size readable as a field.
package collections;

import java.util.Iterator;

import kotlin.collections.ArrayDeque;

public final class RingDeque implements Iterable<Object> {
    private final ArrayDeque<Object> deque = new ArrayDeque<>();
    public int size;

    public void addLast(Object element) {
        deque.addLast(element);
        size = deque.size();
    }

    public Object removeFirst() {
        Object first = deque.removeFirst();
        size = deque.size();
        return first;
    }

    public void clear() {
        deque.clear();
        size = 0;
    }

    @Override
    public Iterator<Object> iterator() {
        return deque.iterator();
    }
}
