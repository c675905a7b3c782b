// Stand-in for R8's name of kotlin.collections.CollectionsKt (the ___CollectionsKt part).
package g1;

import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class i_2 {
    /** distinct */
    public static <T> List<T> n0(Iterable<? extends T> items) {
        return CollectionsKt.distinct(items);
    }

    /** first */
    public static <T> T o0(List<? extends T> list) {
        return CollectionsKt.first(list);
    }

    /** firstOrNull */
    public static <T> T p0(List<? extends T> list) {
        return CollectionsKt.firstOrNull(list);
    }

    /** joinToString, with R8's pruned form (no limit/truncated; mask of defaulted arguments). */
    public static String t0(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        return CollectionsKt.joinToString(items, separator != null ? separator : ", ", prefix != null ? prefix : "",
                postfix != null ? postfix : "", -1, "...", transform);
    }

    /** last */
    public static <T> T u0(List<? extends T> list) {
        return CollectionsKt.last(list);
    }

    /** sortedWith */
    public static <T> List<T> v0(Iterable<? extends T> items, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(items, comparator);
    }

    /** toList */
    public static <T> List<T> y0(Iterable<? extends T> items) {
        return CollectionsKt.toList(items);
    }
}
