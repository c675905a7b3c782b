// Stand-in for kotlin.collections.CollectionsKt.addAll(Collection, Iterable).
package collections;

import java.util.Collection;

public final class CollectionAddAll {
    public static <T> boolean addAll(Collection<? super T> target, Iterable<? extends T> elements) {
        return kotlin.collections.CollectionsKt.addAll(target, elements);
    }
}
