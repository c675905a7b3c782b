// Stand-in for R8's merged class b_2: kotlin.comparisons.ComparisonsKt (m = compareValues) + kotlin.collections.SetsKt (N = setOf).
package android.support.v4.media.session;

import java.util.Set;

public final class b_2 {
    public static int m(Comparable a, Comparable b) {
        return kotlin.comparisons.ComparisonsKt.compareValues(a, b);
    }

    @SafeVarargs
    public static <T> Set<T> N(T... elements) {
        return kotlin.collections.SetsKt.setOf(elements);
    }
}
