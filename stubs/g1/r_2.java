// Stand-in for R8's name of kotlin.collections.EmptyList (g = INSTANCE).
package g1;

import java.util.AbstractList;
import java.util.RandomAccess;

@SuppressWarnings("rawtypes")
public final class r_2 extends AbstractList implements RandomAccess {
    public static final r_2 g = new r_2();

    private r_2() {
    }

    @Override
    public Object get(int index) {
        return kotlin.collections.CollectionsKt.emptyList().get(index);
    }

    @Override
    public int size() {
        return 0;
    }
}
