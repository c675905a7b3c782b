// Stand-in for kotlin.collections.CollectionsKt.collectionSizeOrDefault(it, 10).
package collections;

public final class CollectionSizes {
    public static int collectionSizeOrDefault(Iterable<?> items) {
        return kotlin.collections.CollectionsKt.collectionSizeOrDefault(items, 10);
    }
}
