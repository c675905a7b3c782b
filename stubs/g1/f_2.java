// Stand-in for R8's name of kotlin.collections.ArrayAsCollection (the body of mutableListOf(vararg)).
package g1;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.List;

public final class f_2<T> extends AbstractCollection<T> {
    private final List<T> values;

    public f_2(T[] values, boolean isVarargs) {
        this.values = kotlin.collections.ArraysKt.asList(values);
    }

    @Override
    public Iterator<T> iterator() {
        return values.iterator();
    }

    @Override
    public int size() {
        return values.size();
    }
}
