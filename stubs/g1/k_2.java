// Stand-in for R8's name of kotlin.collections.CollectionsKt (the __IterablesKt part).
package g1;

import kotlin.collections.CollectionsKt;

public final class k_2 {
    /** collectionSizeOrDefault(it, 10) */
    public static int l0(Iterable<?> items) {
        return CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
