// Stand-in for kotlin.collections.CollectionsKt (listOf, lastIndex, throwIndexOverflow).
package collections;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CollectionIndexUtils {
    public static int lastIndex(List<?> list) {
        return CollectionsKt.getLastIndex(list);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... elements) {
        return CollectionsKt.listOf(elements);
    }

    public static void throwIndexOverflow() {
        CollectionsKt.throwIndexOverflow();
    }
}
