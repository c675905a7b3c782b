// Stand-in for R8's name of kotlin.collections.CollectionsKt (the __CollectionsKt part).
package g1;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class j_2 {
    /** lastIndex */
    public static int i0(List<?> list) {
        return CollectionsKt.getLastIndex(list);
    }

    /** listOf(vararg) */
    @SafeVarargs
    public static <T> List<T> j0(T... elements) {
        return CollectionsKt.listOf(elements);
    }
}
