// Stand-in for R8's name of kotlin.collections.builders.ListBuilder (h = length, i = isReadOnly, f() = checkIsMutable, j = the empty built list).
package h1;

import java.util.ArrayList;

public final class c_2 extends ArrayList<Object> {
    public static final c_2 j;

    static {
        j = new c_2(0);
        j.i = true;
    }

    public int h;
    public boolean i;

    public c_2(int initialCapacity) {
        super(initialCapacity);
    }

    @Override
    public boolean add(Object element) {
        f();
        boolean added = super.add(element);
        h = size();
        return added;
    }

    public void f() {
        if (i) {
            throw new UnsupportedOperationException();
        }
    }
}
