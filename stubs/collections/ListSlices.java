// Stand-in for kotlin.collections.CollectionsKt (list slices and lookups).
package collections;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class ListSlices {
    /** firstOrNull: "first" as R8 named it, used where the list may be empty */
    public static <T> T first(List<? extends T> list) {
        return CollectionsKt.firstOrNull(list);
    }

    public static <T> T firstOrNull(List<? extends T> list) {
        return CollectionsKt.firstOrNull(list);
    }

    /** getOrNull, with R8's parameter order */
    public static <T> T getOrNull(int index, List<? extends T> list) {
        return CollectionsKt.getOrNull(list, index);
    }

    /** joinToString, with R8's pruned form (no limit/truncated; mask of defaulted arguments). */
    public static String joinToString(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return CollectionsKt.joinToString(items, separator != null ? separator : ", ", prefix != null ? prefix : "",
                postfix != null ? postfix : "", -1, "...", transform);
    }

    public static <T> T last(List<? extends T> list) {
        return CollectionsKt.last(list);
    }

    public static <T> List<T> sortedWith(Iterable<? extends T> items, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }

    public static <T> List<T> take(Iterable<? extends T> items, int n) {
        return CollectionsKt.take(items, n);
    }
}
